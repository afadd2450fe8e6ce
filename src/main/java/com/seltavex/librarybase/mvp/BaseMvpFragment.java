package com.seltavex.librarybase.mvp;

import android.os.Bundle;

import com.seltavex.librarybase.base.BaseFragment;

public abstract class BaseMvpFragment<T extends BasePresenterImpl> extends BaseFragment implements BaseView{

    protected T mPresenter;

    protected abstract void initPresenter();

    protected boolean autoLoading(){
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading page is set once the activity exists, not in onCreate.
        if (autoLoading()){
            setCurrentPage(PageType.loading);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If initPresenter leaves mPresenter null, no view is attached.
        initPresenter();
        if (mPresenter != null) {
            mPresenter.takeView(this);
            mPresenter.setContext(getContext());
        }
    }

    /**
     * The presenter is released with the fragment, not with its view, since onCreate does not run
     * again when only the view is recreated.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.dropView();
            mPresenter = null;
        }
    }
}
