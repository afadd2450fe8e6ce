/*
 * Keeps the application Context in a static field for app-wide access, and offers helpers that
 * list storage volumes and read the app's version name. init must run first, typically from the
 * Application; without it, getContext fails fast with a NullPointerException.
 */
package com.seltavex.librarybase.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class Util {
    private static Context context;

    /**
     * Throwing here blocks instantiation even when the constructor is reached through reflection.
     */
    private Util() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Utils init
     */
    public static void init(final Context context) {
        // Stores the application context rather than the one passed in, so an Activity given here
        // is not held by the static field.
        Util.context = context.getApplicationContext();
    }

    public static Context getContext() {
        Objects.requireNonNull(context, "should be initialized in application");
        return context;
    }


    /**
     * 获取所有的SDCard路径，内置，外置
     */
    public static ArrayList<String> getSdcards(Context context) {
        ArrayList<String> paths =
                new ArrayList<>();
        ArrayList<Long> sizeOfSdcards = new ArrayList<>();
        int nowSdcardsCount = 0;
        try {
            //内置SDCard
            String sdPath =
                    Environment.getExternalStorageDirectory().getPath();
            StatFs sdStat = new StatFs(sdPath);
            sizeOfSdcards.add(Long.valueOf(sdStat.getBlockCount()));
            paths.add(sdPath);

            //外置存储
            File[] files = new File("storage").listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.canWrite()) {
                        continue;
                    }

                    final StatFs stat = new StatFs(file.getPath());
                    final long size = stat.getBlockCount();
                    // Volumes are de-duplicated by total block count, so a writable entry whose
                    // size matches one already listed is skipped; this covers another mount of
                    // internal storage, and also any different volume of the same size.
                    if (size > 0 && !sizeOfSdcards.contains(size)) {
                        sizeOfSdcards.add(size);
                        paths.add(file.getAbsolutePath());
                    }
                }
            }
            nowSdcardsCount = paths.size();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while probing returns the paths collected so far and skips the
            // cache-directory fallback.
            return paths;
        }
        //只找到一个存储时，补充第二个外部缓存目录所在的存储
        try {
            if (nowSdcardsCount == 1 && Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.KITKAT) {
                File[] cacheDirs = context.getExternalCacheDirs();
                // With two entries, index 1 is the app's cache directory on a secondary volume, so
                // the added path points inside that volume rather than at its root.
                if (cacheDirs.length == 2) {
                    paths.add(cacheDirs[1].getAbsolutePath());
                }
            }
        } catch (Exception e) {
        }
        return paths;
    }

    // 获取应用版本名
    public static String getAppVersionName() {

        String versionName;
        try {
            // Uses the static context, so without init this throws; the exception is caught and
            // "Unknown" is returned.
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            versionName = "Unknown";
        }
        return versionName;
    }
}
