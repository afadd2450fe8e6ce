/*
 * Static helpers for files and external storage: deleting files, creating folders, reading free
 * and total space, formatting sizes, and listing a folder in sorted order. The space methods share
 * getAvailableExternalMemorySize and getTotalExternalMemorySize, which report -1 when storage is
 * not mounted.
 */
package com.seltavex.librarybase.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FileUtil_Voc {
    /**
     * Returns 1 when the file was deleted, 0 when it exists but the delete failed, and -1 when it
     * did not exist.
     */
    public static int deleteFile(File path) {
        if (path.exists()) {
            return (path.delete() ? 1 : 0);
        } else {
            return -1;
        }
    }

    public static boolean deleteFileByPath(String path, String fileName) {
        // True only for result code 1, so a missing file also gives false.
        return (1 == FileUtil_Voc.deleteFile(new File(path + File.separator + fileName)));
    }

    public static void createDir(String dir) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // mkdir creates only the last level; if the parent is missing the folder is not made.
            // createDirReturnPath uses mkdirs for that.
            folder.mkdir();
        }
    }

    /**
     * 创建文件夹，如果不存在
     *
     * @return 文件夹目录
     */
    public static String createDirReturnPath(String dir) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Free bytes are the available block count times the block size, both as long.
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }

    public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return -1;
        }
    }

    public static boolean externalMemoryAvailable() {

        // Space is read only when the state is exactly MEDIA_MOUNTED; read-only media counts as
        // unavailable.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

    }

    public static String formatSize(Context ctx, long size) {
        return Formatter.formatFileSize(ctx, size);
    }

    public static int countSizePercent() {
        int progress = 0;
        /* 获取可用内存和总内存 */
        long availableSize = getAvailableExternalMemorySize() / 1024;
        long totalSize = getTotalExternalMemorySize() / 1024;
        /* 设置可用内存进度条进度 */
        float proportion = (float) availableSize / totalSize;
        // Gives the used percentage: 250 KB available of 1000 KB total gives 0.25, so 100 - 25 =
        // 75.
        progress = 100 - (int) (proportion * 100);
        return progress;
    }

    public static String fileSizeDescription(Context ctx) {
        String message = "";
        // 机器上可用内存和总内存
        String availableSpaceSize = formatSize(ctx, getAvailableExternalMemorySize());
        String totalSpaceSize = formatSize(ctx, getTotalExternalMemorySize());
        message = "总空间:   " + totalSpaceSize + "/" + "可用空间:   " + availableSpaceSize;

        return message;
    }

    public static float returnSize(int size) {

        // Bytes to megabytes, rounded to two decimals via text with a '.' whatever the locale; for
        // example, 1572864 gives 1.5.
        float number = (float) size / 1048576;
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String s = decimalFormat.format(number);

        return Float.parseFloat(s);
    }

    /**
     * 列出给定路径下面的所有文件, 由小到大排序
     */
    public static File[] returnDirFileList(String path) {
        File dir = new File(path);
        // A missing path, or one that cannot be listed, returns null.
        if (!dir.exists()) return null;
        List<File> listFile = new ArrayList<File>();
        File[] files = dir.listFiles();
        if (files == null) return null;
        for (int i = 0; i < files.length; i++) {
            listFile.add(files[i]);
        }
        // File's natural order compares pathnames, so entries are sorted by name, not by size.
        Collections.sort(listFile);
        for (int i = 0; i < files.length; i++) {
            // The sorted entries are written back into the array listFiles returned.
            files[i] = listFile.get(i);
        }
        return files;
    }

    /**
     * Deletes files recursively. A directory is removed only when it is empty when reached, so one
     * that had children stays after they are deleted.
     */
    public static void deleteAllFiles(File dir) {
        if (dir.isFile()) {
            dir.delete();
            return;
        }
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                dir.delete();
                return;
            }
            for (File file : files) {
                deleteAllFiles(file);
            }
        }
    }
}
