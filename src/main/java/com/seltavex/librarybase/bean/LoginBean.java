package com.seltavex.librarybase.bean;

/**
 * The login answer; stored through SpUtils, with the password only when remember is set.
 */
public class LoginBean extends BaseBean {
    private String userId;
    private String userName;
    private String displayName;
    private String schoolId;
    private int userType;
    /**
     * The exam page key: majorClass, current or batchList.
     */
    private String url;
    private String password;
    private boolean remember;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public int getUserType() {
        return userType;
    }

    public String getUrl() {
        return url;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isRemember() {
        return remember;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }
}
