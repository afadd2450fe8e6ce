/*
 * An immutable set of login values, all given to the constructor; LoginHelper holds the current
 * one. Nothing checks the values, so a null field reaches whoever reads it.
 */
package com.seltavex.librarybase.bean;

/**
 * Credentials the login screen uses at once, without the form, when autoLogin is set.
 */
public class AutoLoginBean {
    private final String userName;
    private final String password;
    private final String schoolId;
    private final boolean autoLogin;

    public AutoLoginBean(String userName, String password, String schoolId, boolean autoLogin) {
        this.userName = userName;
        this.password = password;
        this.schoolId = schoolId;
        this.autoLogin = autoLogin;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }
}
