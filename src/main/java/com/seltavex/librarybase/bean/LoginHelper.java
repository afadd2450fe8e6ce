/*
 * One eagerly created instance holds the current AutoLoginBean; it is null until setAutoLoginBean
 * is called, and each call replaces the previous one.
 */
package com.seltavex.librarybase.bean;

/**
 * Keeps the auto-login credentials handed to the app.
 */
public class LoginHelper {
    private static final LoginHelper INSTANCE = new LoginHelper();
    private AutoLoginBean autoLoginBean;

    public static LoginHelper getInstance() {
        return INSTANCE;
    }

    public AutoLoginBean getAutoLoginBean() {
        return autoLoginBean;
    }

    public void setAutoLoginBean(AutoLoginBean autoLoginBean) {
        this.autoLoginBean = autoLoginBean;
    }
}
