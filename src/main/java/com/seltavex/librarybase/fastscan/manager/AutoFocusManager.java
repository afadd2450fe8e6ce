/*
 * The constructor starts the cycle. A runnable on a main-looper handler cancels any focus in
 * progress, asks for a new one and reposts itself after the interval, until stop removes it. The
 * started flag keeps repeated start calls from posting a second loop.
 */
package com.seltavex.librarybase.fastscan.manager;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Focuses the camera at once and again every interval while started.
 */
public final class AutoFocusManager {
    private static final String TAG = AutoFocusManager.class.getSimpleName();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Camera camera;
    private long autofocusIntervalInMs = 3000L;
    private boolean started;

    private final Runnable focus = new Runnable() {
        @Override
        public void run() {
            try {
                camera.cancelAutoFocus();
                camera.autoFocus((success, theCamera) -> {
                });
            } catch (RuntimeException e) {
                Log.w(TAG, "Autofocus failed", e);
            }
            // Reposted even after a failure, so one failed focus does not end the loop.
            handler.postDelayed(this, autofocusIntervalInMs);
        }
    };

    public AutoFocusManager(Camera camera) {
        this.camera = camera;
        start();
    }

    /**
     * Read at each repost, so a new interval takes effect from the next round.
     */
    public void setAutofocusInterval(long autofocusIntervalInMs) {
        this.autofocusIntervalInMs = autofocusIntervalInMs;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            handler.post(focus);
        }
    }

    public synchronized void stop() {
        started = false;
        // Removes the pending round, then cancels any focus in progress; a failed cancel is only
        // logged.
        handler.removeCallbacks(focus);
        try {
            camera.cancelAutoFocus();
        } catch (RuntimeException e) {
            Log.w(TAG, "Cancel autofocus failed", e);
        }
    }
}
