package com.seltavex.librarybase.face;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The front camera's preview (the first camera when there is no front one), opened when the
 * surface is ready: it says when it runs, keeps the latest frame for takePicture and passes on the
 * faces the camera detects.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback,
        Camera.FaceDetectionListener {
    private static final String TAG = CameraView.class.getSimpleName();

    public interface Listener {
        void onCameraOpened();

        void onCameraFailed();

        void onFaces(Camera.Face[] faces);
    }

    private Listener listener;
    private Camera camera;
    private volatile byte[] lastFrame;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (Camera.getNumberOfCameras() == 0) {
                throw new IOException("no camera");
            }
            camera = Camera.open(frontCameraId());
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.setFaceDetectionListener(this);
            camera.startPreview();
            if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
                camera.startFaceDetection();
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Camera did not open", e);
            release();
            listener.onCameraFailed();
            return;
        }
        listener.onCameraOpened();
    }

    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    /**
     * Stops the preview and releases the camera.
     */
    public void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        lastFrame = data;
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        listener.onFaces(faces);
    }

    /**
     * Writes the latest preview frame to file as a JPEG; false when there is none yet.
     */
    public boolean takePicture(File file) {
        byte[] frame = lastFrame;
        if (frame == null || camera == null) {
            return false;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return new YuvImage(frame, ImageFormat.NV21, size.width, size.height, null)
                    .compressToJpeg(new Rect(0, 0, size.width, size.height), 90, out);
        } catch (IOException e) {
            Log.e(TAG, "Picture not saved", e);
            return false;
        }
    }
}
