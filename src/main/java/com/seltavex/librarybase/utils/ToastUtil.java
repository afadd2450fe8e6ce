/*
 * Shows msg as a short toast using the context from Util.getContext.
 */
package com.seltavex.librarybase.utils;

import android.widget.Toast;

public class ToastUtil {
    public static void showShort(String msg) {
        Toast.makeText(Util.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
