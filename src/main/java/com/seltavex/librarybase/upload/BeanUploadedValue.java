package com.seltavex.librarybase.upload;

/**
 * The upload callback's answer: where the stored file is, its md5, or why it failed.
 */
public class BeanUploadedValue {
    private String url;
    private String md5;
    private String msg;

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getMsg() {
        return msg;
    }
}
