/*
 * Service base that attaches itself as the presenter's view in onCreate and releases the presenter
 * in onDestroy.
 */
package com.seltavex.librarybase.mvp;

import android.app.Service;

public abstract class BaseMvpService<T extends  BasePresenterImpl>  extends Service implements BaseView{
    protected T mPresenter;

    protected abstract void initPresenter();

    @Override
    public void onCreate() {
        super.onCreate();
        // initPresenter must assign mPresenter before takeView runs.
        initPresenter();
        mPresenter.takeView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.dropView();
        }
        mPresenter = null;
    }
}
