/*
 * Owns one Android Camera for barcode scanning: it opens and configures the camera through
 * CameraConfigurationManager, runs preview with an AutoFocusManager that lives only while preview
 * runs, and sizes a centred square scan frame. The preview callback, display orientation and
 * autofocus interval are kept in fields. Each is applied at once if a camera is open, and
 * otherwise when openDriver or startPreview runs. The expected order of calls is openDriver,
 * startPreview, stopPreview, closeDriver. A shared instance is also kept through init and get.
 */
package com.seltavex.librarybase.fastscan.manager;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.seltavex.librarybase.fastscan.camera.OpenCamera;
import com.seltavex.librarybase.fastscan.camera.OpenCameraInterface;
import com.seltavex.librarybase.utils.KLog;

import java.io.IOException;

public final class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    /**
     * Shared instance set by init; get returns null until init has run, and each init call
     * replaces it.
     */
    private static CameraManager cameraManager;

    /**
     * 相机屏幕方向 0~360
     */
    private int displayOrientation = 0;

    /**
     * Null while no camera is open; closeDriver clears it after release, and isOpen relies on
     * that.
     */
    private OpenCamera openCamera;
    /**
     * Camera id passed to OpenCameraInterface.open; changing it only matters for the next
     * openDriver call that finds no camera open.
     */
    private int requestedCameraId = -1;
    /**
     * Exists only from startPreview until stopPreview, so every use of it is null-guarded.
     */
    private AutoFocusManager autoFocusManager;
    /**
     * Set by the first openDriver call, so initFromCameraParameters runs only once in this
     * object's life, even across close and reopen.
     */
    private boolean initialized;
    /**
     * Guards against starting or stopping preview twice.
     */
    private boolean previewing;

    private Context context;

    /**
     * 屏幕密度
     */
    private float density;
    private final CameraConfigurationManager configManager;

    /**
     * 扫码取景区
     */
    private Rect framingRect;

    /**
     * Kept in a field so openDriver can attach it to a newly opened camera.
     */
    private Camera.PreviewCallback previewCallback;

    /**
     * 自动对焦时间间隔ms
     */
    private long autofocusIntervalInMs = 3000L;

    public CameraManager(Context context) {
        this.context = context;
        this.configManager = new CameraConfigurationManager(context);
        // Used by getFramingRect to convert dp sizes to pixels.
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Stored for openDriver to reapply, and pushed to the camera now only if one is open.
     */
    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
        if (isOpen()) {
            openCamera.getCamera().setPreviewCallback(previewCallback);
        }
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
        if (isOpen()) {
            openCamera.getCamera().setDisplayOrientation(displayOrientation);
        }
    }

    /**
     * Applies to the running AutoFocusManager if there is one, and startPreview hands it to the
     * next one it creates.
     */
    public void setAutofocusInterval(long autofocusIntervalInMs) {
        this.autofocusIntervalInMs = autofocusIntervalInMs;
        if (autoFocusManager != null) {
            autoFocusManager.setAutofocusInterval(autofocusIntervalInMs);
        }
    }

    /**
     * Does nothing outside preview, because autoFocusManager only exists then.
     */
    public void forceAutoFocus() {
        if (autoFocusManager != null) {
            autoFocusManager.start();
        }
    }

    public static void init(Context context) {
        cameraManager = new CameraManager(context);
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * 获取相机预览尺寸x*y
     *
     * @return Point
     */
    public Point getPreviewSize() {
        return configManager.getCameraResolution();
    }


    /**
     * 打开相机驱动
     *
     * @throws IOException 相机开启失败异常
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // Reuses the open camera if there is one; otherwise it opens requestedCameraId and throws
        // IOException when no usable camera comes back.
        OpenCamera theOpenCamera = openCamera;
        if (!isOpen()) {
            theOpenCamera = OpenCameraInterface.open(requestedCameraId);
            if (theOpenCamera == null || theOpenCamera.getCamera() == null) {
                throw new IOException("Camera.open() failed to return object from driver");
            }
            openCamera = theOpenCamera;
        }

        // Surface, callback and orientation are set on every call, so a new holder or settings
        // stored while closed take effect.
        theOpenCamera.getCamera().setPreviewDisplay(holder);
        theOpenCamera.getCamera().setPreviewCallback(previewCallback);
        theOpenCamera.getCamera().setDisplayOrientation(displayOrientation);
        if (!initialized) {
            initialized = true;
            configManager.initFromCameraParameters(theOpenCamera.getCamera());
        }

        Camera camera = theOpenCamera.getCamera();
        Camera.Parameters currentParameters = camera.getParameters();
        // Snapshot of the current parameters as a flattened string, kept so they can be restored
        // if the desired settings are rejected.
        String parametersFlattened = currentParameters == null ? null : currentParameters.flatten();
        try {
            configManager.setDesiredCameraParameters(theOpenCamera.getCamera());
        } catch (RuntimeException re) {
            // Reset:
            Log.e(TAG, "Camera rejected parameters. Setting only minimal safe-mode parameters");
            Log.e(TAG, "Resetting to saved camera params: " + parametersFlattened);
            // With a snapshot, the saved parameters are restored and the desired settings are
            // tried once more; a second rejection is only logged and the camera stays open.
            if (parametersFlattened != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.unflatten(parametersFlattened);
                try {
                    camera.setParameters(parameters);
                    configManager.setDesiredCameraParameters(theOpenCamera.getCamera());
                } catch (RuntimeException re2) {
                    Log.e(TAG, "Camera rejected even safe-mode parameters! No configuration");
                }
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized void setPreviewCameraId(int purposedCameraId) {
        this.requestedCameraId = purposedCameraId;
    }

    public int getPreviewCameraId() {
        return requestedCameraId;
    }

    /**
     * 闪光灯开关
     *
     * @param newSetting boolean true open,false close
     */
    public synchronized void setTorchEnabled(boolean newSetting) {
        OpenCamera theOpenCamera = openCamera;
        // Acts only when a camera is open and the requested torch state differs from the current
        // one.
        if (theOpenCamera != null && newSetting != configManager.getTorchState(theOpenCamera.getCamera())) {
            // If autofocus is running, it is stopped before the torch changes and a fresh manager
            // is started afterwards.
            boolean wasAutoFocusManager = autoFocusManager != null;
            if (wasAutoFocusManager) {
                autoFocusManager.stop();
                autoFocusManager = null;
            }
            configManager.setTorchEnabled(theOpenCamera.getCamera(), newSetting);
            if (wasAutoFocusManager) {
                autoFocusManager = new AutoFocusManager(theOpenCamera.getCamera());
                autoFocusManager.start();
            }
        }
    }

    /**
     * 判断相机是否打开
     *
     * @return boolean true 打开相机，false 关闭相机
     */
    public synchronized boolean isOpen() {
        return openCamera != null && openCamera.getCamera() != null;
    }

    /**
     * 关闭相机驱动
     */
    public synchronized void closeDriver() {
        // Releases the camera and drops the reference, so isOpen turns false and the next
        // openDriver call opens a camera again.
        if (isOpen()) {
            openCamera.getCamera().release();
            openCamera = null;
        }
    }

    /**
     * 开始预览
     */
    public synchronized void startPreview() {
        OpenCamera theOpenCamera = openCamera;
        // Skipped when no camera is open or preview already runs, so repeated calls don't create a
        // second AutoFocusManager.
        if (theOpenCamera != null && !previewing) {
            try {
                theOpenCamera.getCamera().startPreview();
            } catch (RuntimeException e) {
                // A start failure is logged and leaves previewing unset, with no autofocus.
                e.printStackTrace();
                KLog.e(e.getMessage());
                return;
            }

            previewing = true;
            autoFocusManager = new AutoFocusManager(theOpenCamera.getCamera());
            autoFocusManager.setAutofocusInterval(autofocusIntervalInMs);
        }
    }

    /**
     * 停止预览
     */
    public synchronized void stopPreview() {
        // Autofocus is stopped first, whether or not preview is running.
        if (autoFocusManager != null) {
            autoFocusManager.stop();
            autoFocusManager = null;
        }
        if (openCamera != null && previewing) {
            openCamera.getCamera().stopPreview();
            previewing = false;
        }
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Wraps the whole frame: the crop starts at 0,0 and spans the full width and height, with
        // no horizontal flip.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    /**
     * 得到扫描区域
     *
     * @return Rect
     */
    public Rect getFramingRect() {
        Point screenResolution = configManager.getScreenResolution();
        // Computed once and then cached; null is returned while no camera is open.
        if (this.framingRect == null) {
            if (openCamera == null || openCamera.getCamera() == null) {
                return null;
            }

            // The side is 200dp when the shorter screen side is under 600dp, otherwise 400dp.
            // Example: a 1080x1920 screen at density 3 is 360dp wide, so the side is (int)600.5 =
            // 600px, left is 240, top is 660, and the rect is (240,660,840,1260).
            float frameSize = Math.min(screenResolution.x, screenResolution.y);
            float dp = (frameSize / density) < 600 ? 200 : 400;
            int width = (int) (dp * density + 0.5);
            int height = (int) (dp * density + 0.5);
            int leftOffset = (screenResolution.x - width) / 2;
            int topOffset = (screenResolution.y - height) / 2;
            framingRect = new Rect(leftOffset, topOffset, leftOffset
                    + width, topOffset + height);
            Log.d(TAG, "Calculated framing rect: " + framingRect);
        }
        return framingRect;
    }
}
