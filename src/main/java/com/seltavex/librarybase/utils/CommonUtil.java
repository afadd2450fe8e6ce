package com.seltavex.librarybase.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CommonUtil {
    /**
     * The installed app's package info; an empty one if the package manager does not know it.
     */
    public static PackageInfo getPackageInfo() {
        Context context = Util.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }
}
