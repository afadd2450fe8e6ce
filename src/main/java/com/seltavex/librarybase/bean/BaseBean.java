package com.seltavex.librarybase.bean;

import java.io.Serializable;

/**
 * The server's answer: code 1 is success, msg says why not.
 */
public class BaseBean implements Serializable {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
