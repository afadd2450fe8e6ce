/*
 * MVP contract for uploads: the presenter takes a type and a file, and the view hears of the
 * start, the progress, success with the returned value and type, or failure.
 */
package com.seltavex.librarybase.upload;

import com.seltavex.librarybase.mvp.BasePresenter;
import com.seltavex.librarybase.mvp.BaseView;

import java.io.File;

public interface OssUploadContract {

    interface IView extends BaseView {
        void uploadError(String msg);
        void uploadSuccess(BeanUploadedValue beanUploadedValue, int type);
        void uploading(int progress);
        void uploadStart();
    }
    interface IPresenter  extends BasePresenter<IView> {
        void simpleUploadFile(int type,File file);
    }
}
