/*
 * RxJava Observer that shows a progress dialog on subscribe and closes it on the first item, on
 * error or on completion. The dialog's dismissal calls back into onCancelProgress, which is where
 * the stored last item is handed to the ObserverOnNext listener and the subscription is disposed;
 * onNext itself never calls the listener. The BaseView receives an error message and the page
 * state.
 */
package com.seltavex.librarybase.retrofit;

import android.content.Context;

import com.google.gson.Gson;
import com.seltavex.librarybase.mvp.BaseView;
import com.seltavex.librarybase.mvp.PageType;
import com.seltavex.librarybase.retrofit.rx.ObserverOnNext;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressObserver<T> implements Observer<T>, ProgressCancelListener {

    private ObserverOnNext<T> listener;
    private BaseView mView;
    private Context mContext;

    private ProgressDialogHandler mProgressDialogHandler;

    private Disposable disposable;

    //最后结果
    T lastItem;

    public ProgressObserver(Context context, BaseView mView, ObserverOnNext<T> listener) {
        this.listener = listener;
        this.mView = mView;
        this.mContext = context;

        mProgressDialogHandler = new ProgressDialogHandler(mContext, this, true);
    }

    private void showProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        }
    }

    /**
     * The handler is dropped after the first DISMISS message, so later calls from onNext, onError
     * or onComplete are no-ops.
     */
    private void dismissProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
            mProgressDialogHandler = null;
            mContext = null;
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        this.disposable = disposable;
        showProgressDialog();
    }

    @Override
    public void onNext(T t) {
        lastItem = t;

        // When listener or view is null the item is only stored and the dialog stays until onError
        // or onComplete.
        if (listener != null && mView != null) {
            Gson gson = new Gson();
            String json = gson.toJson(t);
            //得到错误码
            try {
                // The item is round-tripped through Gson to JSON to read an integer code; the
                // value is discarded and a missing or non-integer code only throws JSONException,
                // so both paths dismiss the dialog.
                JSONObject jo = new JSONObject(json);
                jo.getInt("code");
                dismissProgressDialog();
            } catch (JSONException e) {
                e.printStackTrace();
                dismissProgressDialog();
            }
        }
    }


    @Override
    public void onError(Throwable throwable) {
        if (mView != null) {
            if (throwable instanceof ResponseThrowable)
                mView.showMessage(((ResponseThrowable) throwable).message);
            else
                mView.showMessage(throwable.toString());


            mView.setCurrentPage(PageType.error);
        }
        dismissProgressDialog();
    }

    @Override
    public void onComplete() {
        dismissProgressDialog();
        if (mView != null) {
            mView.setCurrentPage(PageType.normal);
        }
    }


    @Override
    public void onCancelProgress() {
        if (lastItem != null) {
            listener.onNext(lastItem);
        }

        if (disposable != null) {
            disposable.dispose();
            lastItem = null;
        }

    }


}
