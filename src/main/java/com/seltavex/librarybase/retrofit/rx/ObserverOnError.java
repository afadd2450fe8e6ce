package com.seltavex.librarybase.retrofit.rx;

/**
 * Callback that notify a error.
 */
public interface ObserverOnError<Throwable> {
    /**
     * The type parameter named Throwable hides java.lang.Throwable, hence the fully qualified
     * parameter type; the parameter is not generic.
     */
    void onError(java.lang.Throwable e);
}
