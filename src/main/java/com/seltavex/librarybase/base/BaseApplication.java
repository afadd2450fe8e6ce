/*
 * At start, keeps the running application in a static field, initialises Util and creates an
 * IniUtils file named exam; getInstance returns null until onCreate has run.
 */
package com.seltavex.librarybase.base;

import android.app.Application;

import com.seltavex.librarybase.utils.IniUtils;
import com.seltavex.librarybase.utils.Util;

public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Util.init(this);
        IniUtils.createFile("exam", this);
    }
}
