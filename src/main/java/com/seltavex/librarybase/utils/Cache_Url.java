/*
 * Holds static paths to an "exam" directory on internal or external storage, plus a photo folder
 * and a camera image file beneath it. setBasePath swaps in storage roots from a list, picks the
 * current root and creates the directories.
 */
package com.seltavex.librarybase.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * 缓存路径
 */

public class Cache_Url {


    private static String BASE_PATH = Util.getContext().getFilesDir().getAbsolutePath() + File.separator + "exam";


    private static String BASE1_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "exam";

    private static String SDCARDNAME = "sdcard";

    private static String SDCARD1NAME = "sdcard1";

    /**
     * 当前切换到的基础目录
     */
    public static String currentBasePath = Environment.getExternalStorageDirectory().getAbsolutePath();


    public static void setBasePath(ArrayList<String> sdPath, int currentIndex) {
        // Returns with nothing changed when the list is null or the index is not below its size.
        if (sdPath == null || sdPath.size() <= currentIndex) return;
        if (sdPath.size() > 0) {
            SDCARDNAME = sdPath.get(0);
            BASE_PATH = sdPath.get(0) + File.separator + "exam";
        }
        if (sdPath.size() > 1) {
            SDCARD1NAME = sdPath.get(1);
            BASE1_PATH = sdPath.get(1) + File.separator + "exam";
        }
        currentBasePath = sdPath.get(currentIndex);
        // createDir uses mkdir, so this works only when currentBasePath already exists.
        FileUtil_Voc.createDir(currentBasePath + File.separator + "exam");
        FileUtil_Voc.createDir(PHOTO_PATH);
    }


    /**
     * Set once at class load from the initial app-files BASE_PATH; setBasePath does not recompute
     * it.
     */
    public static String PHOTO_PATH = BASE_PATH + File.separator + "photo";

    public static String CAMERA_PHOTO_PATH = BASE_PATH + File.separator + "photo/temp_camera.jpg";

}
