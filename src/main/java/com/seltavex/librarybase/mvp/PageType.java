/*
 * States a view can be put in through setCurrentPage.
 */
package com.seltavex.librarybase.mvp;

public enum  PageType {
    noInternet,loading,normal,noData,empty,error;
}
