/*
 * Callback interface notified when the progress dialog goes away.
 */
package com.seltavex.librarybase.retrofit;

public interface ProgressCancelListener {

    /**
     * 进度对话框关闭时的回调
     */
    void onCancelProgress();


}
