package com.seltavex.librarybase.constant;

public class HttpConstant {
    /**
     * The exam server, lowercase with a trailing slash; the system property exam.base.url points a
     * run or a test at another one.
     */
    public static String getBaseExamUrl() {
        String url = System.getProperty("exam.base.url", "https://exam.platform.example/").toLowerCase();
        return url.endsWith("/") ? url : url + "/";
    }
}
