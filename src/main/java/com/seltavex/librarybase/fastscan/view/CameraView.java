/*
 * The constructor builds a CameraManager and gives it this view as the preview callback. The
 * camera is opened and started when the surface is created, and closed when the surface goes or
 * the view leaves its window, which also stops the decoder thread. A preview frame is decoded only
 * when decoding is on, a listener is set and no decode is running; it goes to a single-thread
 * executor. There a result is mapped into view coordinates and posted to the listener on the main
 * thread.
 */
package com.seltavex.librarybase.fastscan.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.seltavex.librarybase.fastscan.manager.CameraManager;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The scanner's camera preview: opens the camera when its surface is ready and, while decoding is
 * enabled, reads QR codes from the preview frames off the main thread, one frame at a time.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = CameraView.class.getSimpleName();

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private final CameraManager cameraManager;
    private final QRToViewPointTransformer transformer = new QRToViewPointTransformer();
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * A single thread, so the shared reader is never used by two decodes at once.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnQRCodeReadListener listener;
    /**
     * volatile because it is written by callers and read on the decoder thread and in the posted
     * callback.
     */
    private volatile boolean qrDecodingEnabled = true;
    /**
     * Set when a frame is handed to the decoder and cleared when its decode ends; while it is
     * true, new frames are dropped rather than queued.
     */
    private volatile boolean decoding;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraManager = new CameraManager(context);
        cameraManager.setPreviewCallback(this);
        // Orientation is taken once, from the configuration at construction.
        cameraManager.setDisplayOrientation(isPortrait() ? 90 : 0);
        getHolder().addCallback(this);
    }

    public void setAutofocusInterval(long autofocusIntervalInMs) {
        cameraManager.setAutofocusInterval(autofocusIntervalInMs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public void setQRDecodingEnabled(boolean qrDecodingEnabled) {
        this.qrDecodingEnabled = qrDecodingEnabled;
    }

    public void setBackCamera() {
        cameraManager.setPreviewCameraId(-1);
    }

    public void startCamera() {
        cameraManager.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            cameraManager.openDriver(holder);
            cameraManager.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Camera did not open", e);
            cameraManager.closeDriver();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraManager.stopPreview();
        cameraManager.closeDriver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cameraManager.stopPreview();
        cameraManager.closeDriver();
        // shutdownNow stops the decoder for good; later frames see isShutdown and are skipped.
        decoder.shutdownNow();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (!qrDecodingEnabled || decoding || listener == null || decoder.isShutdown()) {
            return;
        }
        decoding = true;
        // The sizes are captured on the calling thread, so the task works with the values for this
        // frame.
        final Point previewSize = cameraManager.getPreviewSize();
        final Point viewSize = new Point(getWidth(), getHeight());
        decoder.execute(() -> {
            try {
                Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                        cameraManager.buildLuminanceSource(data, previewSize.x, previewSize.y))));
                // Result points are in preview-frame coordinates; the transformer maps them into
                // the view using camera facing and screen orientation.
                final PointF[] points = transformer.transform(result.getResultPoints(), isFrontCamera(),
                        isPortrait() ? Orientation.PORTRAIT : Orientation.LANDSCAPE, previewSize, viewSize);
                mainHandler.post(() -> {
                    // Checked again on the main thread, since decoding may have been turned off or
                    // the listener cleared while the decode ran.
                    if (qrDecodingEnabled && listener != null) {
                        listener.onQRCodeRead(result.getText(), points);
                    }
                });
            } catch (ReaderException e) {
                // no code in this frame
            } finally {
                // reset clears the reader between frames. Clearing decoding in finally lets the
                // next frame through after any outcome, including an unexpected exception.
                reader.reset();
                decoding = false;
            }
        });
    }

    private boolean isPortrait() {
        // Any orientation other than landscape, including undefined, counts as portrait.
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean isFrontCamera() {
        int id = cameraManager.getPreviewCameraId();
        // A negative id, such as the -1 that setBackCamera sets, is treated as not front-facing.
        if (id < 0) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
}
