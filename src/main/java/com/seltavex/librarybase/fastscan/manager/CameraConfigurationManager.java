/*
 * initFromCameraParameters must run before setDesiredCameraParameters, which applies the size it
 * chose. It records the screen size and picks the supported preview size whose pixel count is
 * closest to the screen's. setDesiredCameraParameters prefers continuous-picture focus, then auto,
 * and leaves the focus mode unchanged when neither is listed. The torch methods read and change
 * the flash mode of the camera passed to them.
 */
package com.seltavex.librarybase.fastscan.manager;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.WindowManager;

import java.util.List;

/**
 * Chooses the preview size nearest the screen's and the focus mode, and switches the torch.
 */
public final class CameraConfigurationManager {
    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;

    public CameraConfigurationManager(Context context) {
        this.context = context;
    }

    public void initFromCameraParameters(Camera camera) {
        screenResolution = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenResolution);
        // Preview sizes are given in the sensor's landscape orientation.
        int wanted = Math.max(screenResolution.x, screenResolution.y) * Math.min(screenResolution.x, screenResolution.y);
        Camera.Parameters parameters = camera.getParameters();
        // Starts from the current preview size, so that size is kept when the camera lists none.
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Only the area counts, so a size of a different shape can win, and strict
                // less-than keeps the earlier size on a tie. A 1080x1920 screen wants 2073600
                // pixels, so 1920x1080 (difference 0) beats 1280x720 (difference 1152000).
                if (best == null || Math.abs(size.width * size.height - wanted) < Math.abs(best.width * best.height - wanted)) {
                    best = size;
                }
            }
        }
        cameraResolution = new Point(best.width, best.height);
    }

    public void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        // cameraResolution is null until initFromCameraParameters has run.
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        camera.setParameters(parameters);
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    public Point getScreenResolution() {
        return screenResolution;
    }

    public boolean getTorchState(Camera camera) {
        String flashMode = camera.getParameters().getFlashMode();
        // FLASH_MODE_ON also counts as lit.
        return Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode) || Camera.Parameters.FLASH_MODE_ON.equals(flashMode);
    }

    public void setTorchEnabled(Camera camera, boolean enabled) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        String mode = enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // A mode the camera does not list is skipped without notice, so the flash stays as it was.
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
