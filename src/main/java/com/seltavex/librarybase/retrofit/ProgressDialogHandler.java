/*
 * Shows and dismisses a single LoadingProgressDialog in response to SHOW_PROGRESS_DIALOG and
 * DISMISS_PROGRESS_DIALOG messages, so callers can post requests and the dialog work runs in send
 * order on the looper of the thread that created the handler. The context is held weakly, and a
 * cancelable dialog reports its dismissal to the given ProgressCancelListener.
 */
package com.seltavex.librarybase.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class ProgressDialogHandler extends Handler {

    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    private WeakReference<Context> context;
    private ProgressCancelListener mProgressCancelListener;
    private LoadingProgressDialog mProgressDialog;
    private boolean cancelable;

    public ProgressDialogHandler(Context context, ProgressCancelListener mProgressCancelListener, boolean cancelable) {

        this.context = new WeakReference<Context>(context);
        this.mProgressCancelListener = mProgressCancelListener;
        this.cancelable = cancelable;
    }

    private void initProgressDialog() {
        // A second SHOW while a dialog exists is ignored, and nothing is shown once the context
        // has been collected.
        if (mProgressDialog == null && context.get() != null) {

            mProgressDialog = new LoadingProgressDialog(context.get(), cancelable);

            if (cancelable) { //如果可以取消
                mProgressDialog.setDismissListener(() -> mProgressCancelListener.onCancelProgress());
            }

            try {
                mProgressDialog.getDialog().show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
                // Clearing the field after a failed show lets a later SHOW message try again.
                mProgressDialog = null;
            }

        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                initProgressDialog();
                break;
            case DISMISS_PROGRESS_DIALOG:
                dismissProgressDialog();
                break;
        }
    }

}
