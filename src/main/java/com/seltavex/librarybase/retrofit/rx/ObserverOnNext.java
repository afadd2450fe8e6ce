package com.seltavex.librarybase.retrofit.rx;

/**
 * Callback that notify a success.
 */
public interface ObserverOnNext<T> {
    /**
     * Notify the data.
     */
    void onNext(T t);
}
