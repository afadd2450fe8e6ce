/*
 * Static accessors over IniUtils, each bound to one fixed key: a login bean, a cookie string, a
 * remember flag and a first-login flag.
 */
package com.seltavex.librarybase.sp;

import com.seltavex.librarybase.utils.IniUtils;

public class SpUtils {
    public static String COOKIE = "zjy_exam_cookie";
    public static String LOGIN = "zjy_exam_login";
    private static String REMEMBER_SERCERT = "zjy_exam_remembersecert";
    private static String isFirstLoginStr="zjy_exam_isfirst_login";

    public static <T> void saveBean2sp(T t) {
        IniUtils.putBean(LOGIN, t);
    }

    /**
     * The cast is unchecked, so the caller's T must match the type given to saveBean2sp, or a
     * ClassCastException appears where the result is used.
     */
    public static <T> T getBeanFromSp() {
        Object bean = IniUtils.getBean(LOGIN);
        return (T) bean;
    }

    public static void saveCookie(String value) {
        IniUtils.putString(COOKIE, value);
    }

    public static String getCookie() {
        // An empty string is passed as the default for a missing cookie.
        return IniUtils.getString(COOKIE, "");
    }

    public static void clearCookie() {
        IniUtils.clear(COOKIE);
    }

    public static void setRememberSecert(boolean value) {
        IniUtils.putBoolean(REMEMBER_SERCERT, value);
    }

    public static boolean getRememberSecert() {
        return IniUtils.getBoolean(REMEMBER_SERCERT, false);
    }

    public static void setIsFirstLogin(boolean value) {
        IniUtils.putBoolean(isFirstLoginStr, value);
    }

    public static boolean getIsFirstLogin() {
        // The default is true, so a flag that was never written reads as a first login.
        return IniUtils.getBoolean(isFirstLoginStr, true);
    }

}
