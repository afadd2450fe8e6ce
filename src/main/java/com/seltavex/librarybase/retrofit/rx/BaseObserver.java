/*
 * Adapts an RxJava Observer to a BaseView. Each item goes to the ObserverOnNext callback while a
 * view is attached. An error switches the view to its error page and shows the ErrorHint text.
 * Completion switches it back to the normal page.
 */
package com.seltavex.librarybase.retrofit.rx;

import com.seltavex.librarybase.mvp.BaseView;
import com.seltavex.librarybase.mvp.PageType;
import com.seltavex.librarybase.retrofit.ErrorHint;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class BaseObserver<T> implements Observer<T> {

    private String TAG = BaseObserver.class.getSimpleName();
    private ObserverOnNext<T> mNext;
    private BaseView mView;

    public BaseObserver(BaseView mView, ObserverOnNext<T> mNext) {
        this.mNext = mNext;
        this.mView = mView;
    }


    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        // Both must be non-null; with no view the item is dropped silently.
        if (mNext != null && mView != null) {
            mNext.onNext(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (mView != null) {
            mView.setCurrentPage(PageType.error);
            mView.showMessage(ErrorHint.NetError(e));
        }
    }

    @Override
    public void onComplete() {
        if (mView != null) {
            mView.setCurrentPage(PageType.normal);
        }
    }
}
