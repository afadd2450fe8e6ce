/*
 * Wraps the Camera that OpenCameraInterface.open returns, giving callers one type to receive it
 * through.
 */
package com.seltavex.librarybase.fastscan.camera;

import android.hardware.Camera;

/**
 * A camera that OpenCameraInterface opened.
 */
public final class OpenCamera {
    private final Camera camera;

    public OpenCamera(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }
}
