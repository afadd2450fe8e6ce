/*
 * Robolectric tests that log in to the stub server, start DoExamActivity and drive its exam web
 * view. They check the page it loads with its settings and cookie, the clearing on destroy,
 * messages through the page's bridge and the EventBus events they cause, the face camera frame,
 * the file chooser's answers, the back key, and one presenter request. startExam fills the
 * controller, activity, view and page fields that the tests and helpers then share; picked gathers
 * what the file chooser hands back.
 */
package com.seltavex.exam.doexam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.seltavex.exam.R;
import com.seltavex.exam.ServerTestBase;
import com.seltavex.exam.face.FaceFragment;
import com.seltavex.exam.login.LoginActivity;
import com.seltavex.exam.scan.ScanActivity;
import com.seltavex.librarybase.constant.FinalValue;
import com.seltavex.librarybase.constant.HttpConstant;
import com.seltavex.librarybase.event.MessageEvent;
import com.seltavex.librarybase.sp.SpUtils;
import com.seltavex.librarybase.upload.oss.OSSWrapper;
import com.seltavex.librarybase.utils.Cache_Url;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class DoExamActivityTest extends ServerTestBase {
    private ActivityController<DoExamActivity> controller;
    private DoExamActivity activity;
    private android.webkit.WebView view;
    /**
     * Robolectric's shadow of view, which records loaded URLs, history and go-back calls.
     */
    private ShadowWebView page;
    /**
     * Each chooser answer is appended here; null stands for a cancel and an empty array for a
     * cancelled pick.
     */
    private final List<Uri[]> picked = new ArrayList<>();

    /**
     * Logs in, then opens the exam.
     */
    private void startExam() {
        // Logs in first so the user is in place before the activity is created.
        login();
        // setup takes the activity through create, start and resume before the tests look at it.
        controller = Robolectric.buildActivity(DoExamActivity.class).setup();
        activity = controller.get();
        view = examView(activity);
        page = shadowOf(view);
    }

    private static void postEvent(String key, Object obj) {
        MessageEvent event = new MessageEvent();
        event.setKey(key);
        event.setObj(obj);
        EventBus.getDefault().post(event);
        // Idles the main looper so that whatever the post queued there has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsTheExamPageWithTheLoginSession() {
        startExam();
        assertEquals(HttpConstant.getBaseExamUrl() + "mobile/#/zpage/batchList", page.getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        String cookie = CookieManager.getInstance().getCookie(HttpConstant.getBaseExamUrl());
        // The web view's cookie store holds the same string that SpUtils kept from the login
        // response.
        assertEquals(SpUtils.getCookie(), cookie);
        assertTrue(cookie.startsWith("JSESSIONID="));
    }

    @Test
    public void leavingClearsTheSession() {
        startExam();
        // Follows the real lifecycle order down to destroy.
        controller.pause().stop().destroy();
        assertEquals("javascript:localStorage.clear()", page.getLastLoadedUrl());
        assertEquals("", SpUtils.getCookie());
        assertNull(CookieManager.getInstance().getCookie(HttpConstant.getBaseExamUrl()));
    }

    public static class Events {
        final List<MessageEvent> received = new ArrayList<>();

        @Subscribe
        public void on(MessageEvent event) {
            received.add(event);
        }
    }

    @Test
    public void bridgeMessagesReachTheApp() throws InterruptedException {
        startExam();
        // Text that is not JSON loads nothing, so the last URL is still the exam page.
        post(activity, "not json");
        assertEquals(HttpConstant.getBaseExamUrl() + "mobile/#/zpage/batchList", page.getLastLoadedUrl());

        // The page's bridge calls come on a thread of their own; the web view is used on the main one.
        Thread bridgeThread = new Thread(() -> bridge(activity, "{\"type\":11}"));
        bridgeThread.start();
        // join only waits for the bridge call itself; what the call hands to the main thread has
        // not run yet, as the next assert shows.
        bridgeThread.join();
        assertEquals(HttpConstant.getBaseExamUrl() + "mobile/#/zpage/batchList", page.getLastLoadedUrl());
        // Running the main looper now loads the script that the bridge queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:appType('Android')", page.getLastLoadedUrl());
        post(activity, "{\"type\":7}");
        // Type 7 is answered with showCamera('false'), wrapped the way js builds it.
        assertEquals(js("showCamera", "false"), page.getLastLoadedUrl());

        Events events = new Events();
        // Registered only around this one post, so received holds just the event that the post
        // causes.
        EventBus.getDefault().register(events);
        post(activity, "{\"type\":2,\"json\":{\"workExamStuId\":\"s1\",\"workExamId\":\"e1\",\"isFirst\":true}}");
        EventBus.getDefault().unregister(events);
        assertEquals(FinalValue.RandomSaveFace, events.received.get(0).getKey());
        // The event carries the message's json object, parsed into a JsBean.JsonBean.
        assertEquals("s1", ((JsBean.JsonBean) events.received.get(0).getObj()).getWorkExamStuId());

        postEvent(FinalValue.scantext, "abc123");
        // A scantext event is passed on to the page together with its text.
        assertEquals(js("scantext", "abc123"), page.getLastLoadedUrl());

        post(activity, "{\"type\":10}");
        // getNextStartedActivity takes the oldest intent not yet read, so each check sees the one
        // its own message caused.
        assertEquals(ScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        post(activity, "{\"type\":4}");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Type 4 both opens the login screen and finishes the exam screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void faceCameraOpensInItsFrameAndCloses() {
        startExam();
        // Type 1 with isUseCamera true leads to a permission request, which the next line answers.
        post(activity, "{\"type\":1,\"json\":{\"isUseCamera\":true,\"isRandomPhoto\":true,\"checkFaceTime\":5,\"cameraChangeCount\":2}}");
        grantRequestedPermissions(activity);
        // The OSS client is made off the main thread, so the main looper is idled until the client
        // exists or 15 seconds pass.
        idleUntil(() -> OSSWrapper.getInstance().getClient() != null);
        assertEquals(View.VISIBLE, activity.frVideo.getVisibility());
        // While the camera is open, the frame is visible and hosts a FaceFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fr_video) instanceof FaceFragment);

        postEvent(FinalValue.CloseFace, null);
        assertEquals(View.GONE, activity.frVideo.getVisibility());
        // CloseFace hides the frame and removes the fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fr_video));
    }

    private View openPicker() {
        // Calls the chrome client as the page would, with picked::add as the answer callback and
        // no chooser parameters.
        page.getWebChromeClient().onShowFileChooser(view, picked::add, null);
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews();
        // The picker is the newest window added through the window manager.
        return windows.get(windows.size() - 1);
    }

    private Uri[] last() {
        return picked.get(picked.size() - 1);
    }

    @Test
    public void filePickerHandsBackWhatWasChosen() {
        startExam();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Cache_Url keeps the files folder of the first test in this JVM; the FileProvider takes
        // this test's.
        Cache_Url.PHOTO_PATH = activity.getFilesDir() + "/exam/photo";
        Cache_Url.CAMERA_PHOTO_PATH = Cache_Url.PHOTO_PATH + "/temp_camera.jpg";
        // Camera permission is granted up front, because the next click is expected to start the
        // capture directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(openPicker().findViewById(R.id.tvSelectPhotoCamera));
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output file is shared through the app's FileProvider rather than as a file URI.
        assertEquals("com.seltavex.exam.fileprovider", output.getAuthority());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // With no result data, the answer is the camera file itself, given as a file URI.
        assertArrayEquals(new Uri[]{Uri.fromFile(new java.io.File(Cache_Url.CAMERA_PHOTO_PATH))}, last());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        click(openPicker().findViewById(R.id.tvSelectPhotoSelect));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        // A picked photo comes back as the Uri that the gallery returned.
        assertArrayEquals(new Uri[]{photo}, last());

        click(openPicker().findViewById(R.id.tvSelectPhotoSelect));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A cancelled pick answers with an empty array rather than null.
        assertEquals(0, last().length);

        Uri file = Uri.parse("content://downloads/document/3");
        click(openPicker().findViewById(R.id.tvSelectFileSelect));
        Intent get = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(activity).receiveResult(get, Activity.RESULT_OK, new Intent().setData(file));
        // Choosing a file goes through ACTION_GET_CONTENT and hands back the chosen file's Uri.
        assertArrayEquals(new Uri[]{file}, last());

        click(openPicker().findViewById(R.id.tvSelectPhotoCancel));
        // The cancel button answers null.
        assertNull(last());
        // Five openings give five answers, so the callback is called exactly once each time.
        assertEquals(5, picked.size());
    }

    @Test
    public void backIsRefusedWhileThePickerIsOpen() {
        startExam();
        page.pushEntryToHistory("a");
        // Two history entries give the web view somewhere to go back to.
        page.pushEntryToHistory("b");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        View picker = openPicker();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // While the picker is open, the key is consumed without going back.
        assertEquals(0, page.getGoBackInvocations());

        click(picker.findViewById(R.id.tvSelectPhotoCancel));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // Once the picker is closed, back goes one page back in the web view.
        assertEquals(1, page.getGoBackInvocations());
    }

    @Test
    public void saveCutPageIsRecorded() {
        login();
        // Called on a bare presenter, with only the login done.
        new DoExamPresenter().saveCutPage("s1", "e1");
        // The request runs on another thread, so this waits until the stub server has logged it.
        idleUntil(() -> !server.records.isEmpty());
        // The stub's record names the call, both ids and the platform.
        assertEquals("saveCutPage s1 e1 Android", server.records.get(0));
    }
}
