package com.seltavex.librarybase.fastscan.camera;

import android.hardware.Camera;
import android.util.Log;

public final class OpenCameraInterface {
    private static final String TAG = OpenCameraInterface.class.getSimpleName();

    /**
     * Opens the camera with that id; -1 means the first back camera, or the first camera when
     * there is no back one. Null when none opens.
     */
    public static OpenCamera open(int cameraId) {
        int count = Camera.getNumberOfCameras();
        int index = cameraId;
        if (index < 0) {
            index = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    index = i;
                    break;
                }
            }
        }
        if (index >= count) {
            return null;
        }
        try {
            return new OpenCamera(Camera.open(index));
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera " + index + " did not open", e);
            return null;
        }
    }
}
