/*
 * Launches the system file picker, gallery picker and camera through startActivityForResult, each
 * with its own request code, and then turns the returned result into a filesystem path. The caller
 * must pass its onActivityResult arguments to getImage, which uses the request code to decide how
 * to find the path. Gallery and file results are resolved by querying the content resolver for the
 * DATA column. Camera results are not read from the intent; they come from the fixed file that
 * openCameraSave prepared, so both calls depend on the same Cache_Url constant.
 */
package com.seltavex.librarybase.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;

/**
 * Description: 获取系统应用
 */
public class GetPhotoBySys {
    /**
     * Request codes handed to startActivityForResult and matched again in getImage, so they must
     * not clash with other request codes used by the host screen.
     */
    public static final int OPEN_PHOTO_LIB_SUCCESS = 1000;// 打开相册成功
    public static final int OPEN_CAMERA_SUCCESS = 2000;// 照相
    public static final int OPEN_File_SUCCESS = 3000;// 打开文件选择器

    /**
     * 打开文件
     *
     * @param context
     */

    public static void openFileSelect(Activity context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Accept any MIME type.
        intent.setType("*/*");
        try {
            // If no app handles ACTION_GET_CONTENT, the exception is swallowed, so the caller gets
            // neither a result nor an error.
            context.startActivityForResult(intent, OPEN_File_SUCCESS);
        } catch (ActivityNotFoundException ex) {
        }
    }

    /************************************
     * 打开系统相册
     **********************************/
    public static void openSysPhotoLibSelectSingle(Activity context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            context.startActivityForResult(intent, OPEN_PHOTO_LIB_SUCCESS);
        } catch (ActivityNotFoundException ex) {
        }

    }

    /************************************
     * 打开系统相册
     **********************************/
    public static void openSysPhotoLibSelectSingle(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            // Launching through the fragment sends the result to the fragment's onActivityResult
            // rather than the hosting activity's.
            fragment.startActivityForResult(intent, OPEN_PHOTO_LIB_SUCCESS);
        } catch (ActivityNotFoundException ex) {
        }

    }

    /***********************************
     * 打开照相
     ********************************/
    public static void openCameraSave(Activity context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The parent directory is created first because createNewFile below throws IOException
        // when its directory does not exist.
        File file = new File(Cache_Url.PHOTO_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        final File photoFile = new File(Cache_Url.CAMERA_PHOTO_PATH);
        try {
            // An existing file is kept and handed to the camera again, so every capture targets
            // the same path.
            if (photoFile.exists()) {
            } else {
                photoFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri photoUri = FileProvider.getUriForFile(context, "com.seltavex.exam.fileprovider", photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        }
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        // Unlike the picker methods, this launch has no catch, so an ActivityNotFoundException
        // reaches the caller when no camera app is installed.
        context.startActivityForResult(intent, OPEN_CAMERA_SUCCESS);
    }

    /***********************************
     * 打开照相
     ********************************/
    public static void openCameraSave(Fragment fragment) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Cache_Url.PHOTO_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        final File photoFile = new File(Cache_Url.CAMERA_PHOTO_PATH);
        try {
            if (photoFile.exists()) {
            } else {
                photoFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri photoUri = FileProvider.getUriForFile(fragment.getContext(), "com.seltavex.exam.fileprovider", photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        }
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        fragment.startActivityForResult(intent, OPEN_CAMERA_SUCCESS);
    }

    /************************************
     * 获取照片路径
     ***********************************/
    public static String getImage(Context context, int requestCode, int resultCode, Intent intent) {
        // Stays null when no branch matches, for example a cancelled request whose resultCode is
        // not RESULT_OK, or an unrelated request code.
        String path = null;
        // 打开系统相册返回结果
        if (requestCode == OPEN_PHOTO_LIB_SUCCESS && resultCode == Activity.RESULT_OK && null != intent) {
            Uri selectedImage = intent.getData();
            String[] projection = {MediaStore.Images.Media.DATA};
            // Any failure here, such as a null cursor or a missing DATA column, falls through
            // to the raw URI path, which may not be a filesystem path. The cursor is closed
            // either way.
            try (Cursor cursor = context.getContentResolver().query(selectedImage, projection, null, null, null)) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(projection[0]);
                path = cursor.getString(columnIndex);
            } catch (Exception e) {
                path = selectedImage.getPath();
            }
        }
        // 拍照返回结果
        if (requestCode == OPEN_CAMERA_SUCCESS && resultCode == Activity.RESULT_OK) {
            // The result intent is ignored here; the path is the file prepared by openCameraSave,
            // and it is returned only while external storage is mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                path = Cache_Url.CAMERA_PHOTO_PATH;
            }
        }

        // File-picker results use the same DATA-column lookup as gallery results, and fall back to
        // the raw URI path when the query throws.
        if (requestCode == OPEN_File_SUCCESS && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = intent.getData();
            String[] projection = {MediaStore.Images.Media.DATA};
            try (Cursor cursor = context.getContentResolver().query(selectedImage, projection, null, null, null)) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(projection[0]);
                path = cursor.getString(columnIndex);
            } catch (Exception e) {
                path = selectedImage.getPath();
            }
        }
        return path;
    }

}
