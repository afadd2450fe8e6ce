package com.seltavex.librarybase.constant;

import com.seltavex.librarybase.bean.LoginBean;

import java.util.HashMap;
import java.util.Map;

public class FinalValue {
    /**
     * The logged-in user, set by the login screen before the exam opens.
     */
    public static LoginBean loginBean;
    public static Map<String, String> extraHeaders = new HashMap<>();
    public static boolean h5SupportDebug = false;
    public static String browser = "Android";

    // EventBus keys
    public static final String RandomSaveFace = "RandomSaveFace";
    public static final String CloseFace = "CloseFace";
    public static final String scantext = "scantext";
}
