/*
 * Keeps the attached view and a context in fields. dropView clears both, so getView and
 * getLifeCycle return null afterwards.
 */
package com.seltavex.librarybase.mvp;

import android.content.Context;

public class BasePresenterImpl<T extends BaseView> implements BasePresenter<T> {

    protected T mView;
    protected Context mContext;


    @Override
    public T getView() {
        return mView;
    }

    @Override
    public void takeView(T view) {
        this.mView = view;
    }


    public void setContext(Context context){
        this.mContext = context;
    }

    @Override
    public void dropView() {
        mView = null;
        mContext = null;
    }

    /**
     * Returns the context that setContext stored.
     */
    protected Context getLifeCycle() {
        return mContext;
    }
}
