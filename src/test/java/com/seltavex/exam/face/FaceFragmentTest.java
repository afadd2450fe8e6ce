/*
 * Checks the face-camera fragment inside the exam activity the way the exam page drives it:
 * messages posted to the activity open the camera, ask whether it is showing, or ask for a random
 * photo, and the test reads the JavaScript the activity then loads into the page's web view.
 * Camera hardware is faked through ShadowCamera, which every test starts empty and fills with one
 * front camera only when it needs one. Robolectric creates no real surface, so each test readies
 * the camera surface by hand. One test hosts the fragment in a bare activity to hear its listener
 * as simulated time passes, and another reads the camera out of CameraView by reflection to see it
 * released.
 */
package com.seltavex.exam.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.seltavex.exam.R;
import com.seltavex.exam.ServerTestBase;
import com.seltavex.exam.doexam.DoExamActivity;
import com.seltavex.exam.doexam.JsBean;
import com.seltavex.librarybase.face.CameraView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FaceFragmentTest extends ServerTestBase {
    private DoExamActivity activity;
    private ShadowWebView page;

    /**
     * Runs before every test so each starts with no camera at all; noCameraClosesTheFrame depends
     * on this, and the other tests add their camera themselves.
     */
    @Before
    public void noCameras() {
        ShadowCamera.clearCameraInfo();
    }

    /**
     * Registers a single front-facing camera under id 0, enough for the fragment to find and open
     * one.
     */
    private static void addFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * Logs in first, then builds DoExamActivity through setup. It keeps the shadow of the page's
     * web view so tests can compare the last loaded URL with the JavaScript expected from js(...).
     */
    private void startExam() {
        login();
        activity = Robolectric.buildActivity(DoExamActivity.class).setup().get();
        page = shadowOf(examView(activity));
    }

    /**
     * Opens the face camera as the page does, grants what it asks and readies its surface.
     */
    private FaceFragment openFace(String message) {
        post(activity, message);
        grantRequestedPermissions(activity);
        // The fragment is looked up in the fr_video container only after the camera message is
        // posted and the requested permissions are granted.
        FaceFragment fragment = (FaceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fr_video);
        surfaceReady(fragment.cameraView);
        return fragment;
    }

    private static void surfaceReady(CameraView view) {
        // The fake holder keeps the callbacks CameraView registered, so calling surfaceCreated on
        // each of them stands in for the system creating the surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(view)).getFakeSurfaceHolder();
        // The loop runs over a copy of the callback list, so a callback that adds or removes
        // callbacks while the loop runs does not disturb the iteration.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Idling the main looper runs whatever surfaceCreated posted before the caller goes on, so
        // the camera is in its settled state when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingCameraIsToldToThePage() {
        addFrontCamera();
        startExam();
        openFace("{\"type\":5,\"json\":{\"isUseCamera\":true}}");
        // A type 7 message asks the fragment's state; with a front camera present the page is
        // answered with showCamera true.
        post(activity, "{\"type\":7}");
        assertEquals(js("showCamera", "true"), page.getLastLoadedUrl());
    }

    @Test
    public void noCameraClosesTheFrame() {
        startExam();
        openFace("{\"type\":5,\"json\":{\"isUseCamera\":true}}");
        // With no camera registered, opening leaves the fr_video frame GONE and no fragment in it,
        // and the later type 7 query answers showCamera false.
        assertEquals(View.GONE, activity.findViewById(R.id.fr_video).getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fr_video));
        post(activity, "{\"type\":7}");
        assertEquals(js("showCamera", "false"), page.getLastLoadedUrl());
    }

    /**
     * A 640x480 NV21 frame, the camera shadow's default preview size.
     */
    private static byte[] frame() {
        // NV21 stores a full-size Y plane followed by interleaved chroma at a quarter of the
        // resolution, so the buffer holds 640 * 480 * 3 / 2 = 460800 bytes.
        int width = 640, height = 480;
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int i = 0; i < width * height; i++) {
            // Each luma byte is a left-to-right gradient by column, for example column 320 gives
            // 320 * 255 / 640 = 127 and column 639 gives 254.
            nv21[i] = (byte) ((i % width) * 255 / width);
        }
        for (int i = width * height; i < nv21.length; i++) {
            // A chroma value of 128 is neutral, so the frame decodes as a grey gradient with no
            // colour.
            nv21[i] = (byte) 128;
        }
        return nv21;
    }

    @Test
    public void randomPhotoIsUploadedCheckedAndPassedToThePage() throws Exception {
        addFrontCamera();
        startExam();
        FaceFragment fragment = openFace("{\"type\":5,\"json\":{\"isUseCamera\":true}}");
        // A preview frame is fed in before the photo request so the fragment has a picture to
        // save; no camera object is passed with it.
        fragment.cameraView.onPreviewFrame(frame(), null);
        post(activity, "{\"type\":2,\"json\":{\"workExamStuId\":\"s1\",\"workExamId\":\"e1\",\"isFirst\":true}}");
        // The test waits until the page gets faceContrastResult true, which happens only after the
        // upload and the check have finished.
        idleUntil(() -> js("faceContrastResult", "true").equals(page.getLastLoadedUrl()));

        // The first server record reads "randomSaveCameraPage s1 e1 <url>", so the fourth
        // space-separated field is the uploaded picture's URL on the local server. It must end in
        // .jpg and fetch as a bitmap that BitmapFactory can decode.
        String record = server.records.get(0);
        assertTrue(record, record.startsWith("randomSaveCameraPage s1 e1 http://127.0.0.1:"));
        String url = record.split(" ")[3];
        assertTrue(url, url.endsWith(".jpg"));
        try (InputStream in = new URL(url).openStream()) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void randomPhotoIsStillUploadedOnceTheViewIsRebuilt() {
        addFrontCamera();
        startExam();
        FaceFragment fragment = openFace("{\"type\":5,\"json\":{\"isUseCamera\":true}}");
        // Detaching and attaching the fragment destroys and rebuilds its view, so the new
        // cameraView needs its surface readied again. The photo must still be uploaded and checked
        // from the rebuilt view.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        surfaceReady(fragment.cameraView);
        fragment.cameraView.onPreviewFrame(frame(), null);
        post(activity, "{\"type\":2,\"json\":{\"workExamStuId\":\"s1\",\"workExamId\":\"e1\",\"isFirst\":true}}");
        idleUntil(() -> js("faceContrastResult", "true").equals(page.getLastLoadedUrl()));
    }

    @Test
    public void leaveTestForcesSubmitOnceTooManyChecksSeeNoFace() {
        addFrontCamera();
        // The fragment is built directly from a JsonBean with checkFaceTime 2 and
        // cameraChangeCount 1, and the exam page is left out.
        JsBean.JsonBean json = new JsBean.JsonBean();
        json.setCheckFaceTime(2);
        json.setCameraChangeCount(1);
        FaceFragment fragment = FaceFragment.newInstance(json, true);
        List<String> heard = new ArrayList<>();
        fragment.setStateListener(new FaceFragment.StateListener() {
            @Override
            public void cameraCreateSuccess() {
                heard.add("created");
            }

            @Override
            public void saveRandomFaceSuccess(String fileName) {
            }

            @Override
            public void faceContrastResult(String checkResult) {
            }

            @Override
            public void forceSubmit() {
                heard.add("forceSubmit");
            }
        });
        // A bare FragmentActivity hosts the fragment so that only the listener's callbacks are
        // observed.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        surfaceReady(fragment.cameraView);
        Camera.Face face = new Camera.Face();
        // Camera.Face rectangles use driver coordinates from -1000 to 1000, so this box sits in
        // the centre of the view.
        face.rect = new Rect(-100, -100, 100, 100);
        fragment.cameraView.onFaceDetection(new Camera.Face[]{face}, null);

        // The assertions fix the timing. While a face is seen, six seconds pass with no
        // forceSubmit. After an empty detection, nothing comes within two seconds, forceSubmit
        // comes within four, and no further callback comes in the ten seconds after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(List.of("created"), heard);
        fragment.cameraView.onFaceDetection(new Camera.Face[0], null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("created"), heard);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("created", "forceSubmit"), heard);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, heard.size());
    }

    @Test
    public void closingReleasesTheCamera() throws Exception {
        addFrontCamera();
        startExam();
        FaceFragment fragment = openFace("{\"type\":5,\"json\":{\"isUseCamera\":true}}");
        // CameraView keeps its Camera in a private field, which is read by reflection so the
        // shadow can report previewing and released states.
        Field field = CameraView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(fragment.cameraView);
        assertTrue(shadowOf(camera).isPreviewing());

        // commitNow removes the fragment synchronously, so the camera must already be released
        // when the next assertion runs.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertTrue(shadowOf(camera).isReleased());
    }
}
