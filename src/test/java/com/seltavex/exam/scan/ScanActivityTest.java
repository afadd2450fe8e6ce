/*
 * Checks the QR scanner activity with one back camera faked through ShadowCamera. QR codes drawn
 * with ZXing's QRCodeWriter reach the scanner either as camera preview frames or as PNG files
 * returned from the album picker. A code starting with HttpConstant.getBaseExamUrl() is passed to
 * an open DoExamActivity as a scantext JavaScript call and finishes the scanner. Other codes show
 * a refusal toast and scanning continues, and an album picture with no code shows its own toast.
 */
package com.seltavex.exam.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.seltavex.exam.R;
import com.seltavex.exam.ServerTestBase;
import com.seltavex.exam.doexam.DoExamActivity;
import com.seltavex.librarybase.constant.HttpConstant;
import com.seltavex.librarybase.fastscan.manager.CameraManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest extends ServerTestBase {
    private ScanActivity activity;

    /**
     * Each test starts with exactly one back-facing camera under id 0.
     */
    @Before
    public void backCamera() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    private void startScan() {
        activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Robolectric creates no real surface, so surfaceCreated is called on every callback the
        // camera view registered with its fake holder.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(activity.mCameraView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private static BitMatrix qr(String text) throws WriterException {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
    }

    /**
     * A preview frame (NV21) of the camera's preview size showing the code.
     */
    private byte[] frame(String text) throws Exception {
        // The preview size is read from the view's private cameraManager so the frame has exactly
        // the size the decoder expects.
        Field field = activity.mCameraView.getClass().getDeclaredField("cameraManager");
        field.setAccessible(true);
        Point size = ((CameraManager) field.get(activity.mCameraView)).getPreviewSize();
        byte[] nv21 = new byte[size.x * size.y * 3 / 2];
        // The luma plane starts white (255) and the chroma bytes neutral (128), so only the code's
        // modules are dark.
        java.util.Arrays.fill(nv21, (byte) 255);
        java.util.Arrays.fill(nv21, size.x * size.y, nv21.length, (byte) 128);
        BitMatrix code = qr(text);
        for (int y = 0; y < Math.min(code.getHeight(), size.y); y++) {
            for (int x = 0; x < Math.min(code.getWidth(), size.x); x++) {
                // The 200x200 code is copied into the top-left corner, clipped to the preview
                // size. For a 640-wide preview, code pixel (x, y) lands at index y * 640 + x, set
                // to 0 for a dark module and 255 otherwise.
                nv21[y * size.x + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    private Uri picture(String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A null text gives an empty 200x200 BitMatrix, so the picture is plain white with no code
        // in it.
        BitMatrix code = text == null ? new BitMatrix(200) : qr(text);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                bitmap.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The nanoTime suffix keeps each picture in its own file when one test picks several.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Clicking the album row must start an ACTION_PICK intent. Its result is returned with the
     * picture as data, or with no intent at all when the picture is null.
     */
    private void pick(int resultCode, Uri picture) {
        click(activity.findViewById(R.id.ll_album));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, resultCode, picture == null ? null : new Intent().setData(picture));
    }

    @Test
    public void examCodeGoesToTheExamPageAndCloses() throws Exception {
        login();
        DoExamActivity exam = Robolectric.buildActivity(DoExamActivity.class).setup().get();
        startScan();
        // Only the exam URL prefix matters; the trailing scan1 must come back unchanged at the end
        // of the page call.
        activity.mCameraView.onPreviewFrame(frame(HttpConstant.getBaseExamUrl() + "scan1"), null);
        idleUntil(() -> activity.isFinishing());

        String url = shadowOf(examView(exam)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:window.dispatchEvent(new CustomEvent(scantext('http\\u003a"));
        assertTrue(url, url.endsWith("scan1')));"));
    }

    @Test
    public void otherCodeIsRefusedAfterTheCountDownAndScanningGoesOn() throws Exception {
        startScan();
        activity.mCameraView.onPreviewFrame(frame("hello"), null);
        // A code without the exam prefix shows its refusal toast and leaves the activity open. A
        // valid code fed afterwards still finishes it, which shows scanning resumed.
        idleUntil(() -> "非支持二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        activity.mCameraView.onPreviewFrame(frame(HttpConstant.getBaseExamUrl() + "scan2"), null);
        idleUntil(() -> activity.isFinishing());
    }

    @Test
    public void albumPictureIsDecoded() throws Exception {
        startScan();
        // A cancelled pick shows no toast at all.
        pick(Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        pick(Activity.RESULT_OK, picture(null));
        idleUntil(() -> "未发现二维码".equals(ShadowToast.getTextOfLatestToast()));

        pick(Activity.RESULT_OK, picture(HttpConstant.getBaseExamUrl() + "scan3"));
        idleUntil(() -> activity.isFinishing());
    }

    @Test
    public void backRowCloses() {
        startScan();
        click(activity.llBack);
        assertTrue(activity.isFinishing());
    }
}
