/*
 * Checked exception wrapping a cause with a numeric code; the message field starts null.
 */
package com.seltavex.librarybase.retrofit;

public class ResponseThrowable extends Exception {
    public int code;
    public String message;
    public ResponseThrowable(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
    }
}
