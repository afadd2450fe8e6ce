/*
 * When the surface is created, the view opens a camera and shows its preview on the surface. It
 * starts face detection where the hardware supports it and tells the listener whether this worked.
 * surfaceDestroyed and release undo the opening. Preview frames are kept in lastFrame, and
 * takePicture turns the latest one into a JPEG with its own NV21 to RGB conversion. A listener
 * must be set before the surface is created, because both the open path and the face callback call
 * it directly.
 */
package com.seltavex.librarybase.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
    /**
     * Replaced by every preview callback; volatile so that a reader on another thread sees the
     * latest array.
     */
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
            // No camera at all is turned into an exception so that it takes the same failure path
            // as a failed open.
            if (Camera.getNumberOfCameras() == 0) {
                throw new IOException("no camera");
            }
            camera = Camera.open(frontCameraId());
            // Turns the landscape sensor image upright for a portrait screen.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.setFaceDetectionListener(this);
            camera.startPreview();
            // Detection starts only when the camera reports it can find at least one face;
            // otherwise onFaces is never called.
            if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
                camera.startFaceDetection();
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Camera did not open", e);
            // Frees a camera that was opened before a later step failed, before the listener hears
            // of the failure.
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
            // Clearing the callback first stops new frames during teardown. Setting camera to null
            // makes a second release do nothing and makes takePicture return false.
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
     * Writes the latest preview frame (NV21) to file as a JPEG; false when there is none yet.
     */
    public boolean takePicture(File file) {
        // Copied to a local so that a single frame is used throughout, even if the callback
        // replaces it meanwhile.
        byte[] frame = lastFrame;
        if (frame == null || camera == null) {
            return false;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        // NV21 holds width*height luma bytes plus half as many chroma bytes; a 640x480 frame
        // therefore needs 460800 bytes.
        if (frame.length < width * height * 3 / 2) {
            return false;
        }
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = frame[y * width + x] & 0xff;
                // Chroma is interleaved V then U, one pair per 2x2 block. In a 640x480 frame,
                // pixel (3,5) uses the pair at 307200 + 2*640 + 2 = 308482.
                int chroma = width * height + (y >> 1) * width + (x & ~1);
                int v = (frame[chroma] & 0xff) - 128;
                int u = (frame[chroma + 1] & 0xff) - 128;
                // BT.601 coefficients; clamp rounds each channel and holds it in 0..255.
                argb[y * width + x] = Color.rgb(clamp(luma + 1.402f * v), clamp(luma - 0.344f * u - 0.714f * v),
                        clamp(luma + 1.772f * u));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        // The result of mkdirs is not checked; a directory that still does not exist shows up as
        // the IOException below.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Writes at quality 90 and returns compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "Picture not saved", e);
            return false;
        }
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
