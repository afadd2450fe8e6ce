/*
 * Callbacks a presenter uses to show a message or switch page state.
 */
package com.seltavex.librarybase.mvp;

public interface BaseView {

    void showMessage(String msg);
    void setCurrentPage(PageType page);


}
