/*
 * Presenter contract: attach a view, read it back, detach it.
 */
package com.seltavex.librarybase.mvp;

public interface BasePresenter<T extends BaseView>  {

    T getView();

    void takeView(T view);

    void dropView();

}
