package com.seltavex.librarybase.mvp;

import android.os.Bundle;

import com.seltavex.librarybase.base.BaseActivity;

/**
 * Activity base that creates and attaches a presenter, then detaches it when the activity is
 * destroyed.
 */
public abstract class BaseMvpActivity<T extends BasePresenterImpl> extends BaseActivity implements BaseView {
    protected T mPresenter;


    protected abstract void initPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter exists before BaseActivity's onCreate runs; the loading page is requested
        // once it has set the layout and bound the views.
        initPresenter();
        if (mPresenter != null) {
            mPresenter.takeView(this);
            mPresenter.setContext(this);
        }
        super.onCreate(savedInstanceState);
        if (autoLoading()) {
            setCurrentPage(PageType.loading);
        }
    }


    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            // Detached before super.onDestroy so the presenter keeps no reference to the activity.
            mPresenter.dropView();
            mPresenter = null;
        }
        super.onDestroy();
    }


    /**
     * Override to return false to skip the initial loading page.
     */
    protected boolean autoLoading() {
        return true;
    }

}
