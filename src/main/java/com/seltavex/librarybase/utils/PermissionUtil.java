/*
 * Checks an array of runtime permissions through ContextCompat, logs the outcome, and returns true
 * as soon as the first denied one is found; an empty array yields false.
 */
package com.seltavex.librarybase.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 描述：系统权限获取工具类
 **/
public class PermissionUtil {

    public static boolean lacksPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                KLog.i("TAG", "-------没有开启权限");
                return true;
            }
        }
        KLog.i("TAG", "-------权限已开启");
        return false;
    }

    //判断是否缺少权限
    private static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }
}
