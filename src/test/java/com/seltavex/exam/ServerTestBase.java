package com.seltavex.exam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.seltavex.exam.doexam.DoExamActivity;
import com.seltavex.exam.http.ExamService;
import com.seltavex.librarybase.bean.LoginHelper;
import com.seltavex.librarybase.constant.FinalValue;
import com.seltavex.librarybase.retrofit.RetrofitClient;
import com.seltavex.librarybase.utils.IniUtils;
import com.seltavex.librarybase.webview.X5WebView;
import com.seltavex.stub.ExamServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the stub exam server for each test, points the app at it and clears what the app keeps
 * between runs.
 */
public abstract class ServerTestBase {
    protected ExamServer server;

    @Before
    public void startServer() throws Exception {
        server = new ExamServer(0, "stubs/server/exam-data.txt");
        System.setProperty("exam.base.url", "http://127.0.0.1:" + server.getPort() + "/");
        IniUtils.clear();
        FinalValue.loginBean = null;
        LoginHelper.getInstance().setAutoLoginBean(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Logs in as the login screen does and keeps the user where the exam page reads it.
     */
    public static void login() {
        FinalValue.loginBean = RetrofitClient.getInstance().create(ExamService.class)
                .loginNewC30("lisi", "111111", "3", "1.0.0", 2).blockingFirst();
    }

    /**
     * What the exam page is told: DoExamActivity's call of a page function, for a value that
     * needs no escaping.
     */
    public static String js(String function, String value) {
        return "javascript:window.dispatchEvent(new CustomEvent(" + function + "('" + value + "')));";
    }

    /**
     * The web view that holds the exam page.
     */
    public static WebView examView(DoExamActivity exam) {
        return (WebView) ((X5WebView) ((ViewGroup) exam.findViewById(R.id.contain)).getChildAt(0)).getView();
    }

    /**
     * Sends a message to the exam page's bridge as the page's script does.
     */
    public static void post(DoExamActivity exam, String message) {
        bridge(exam, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the bridge on the calling thread and leaves what it posts to the main looper waiting.
     */
    public static void bridge(DoExamActivity exam, String message) {
        Object bridge = shadowOf(examView(exam)).getJavascriptInterface("messageHandlers");
        try {
            java.lang.reflect.Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
            postMessage.setAccessible(true);
            postMessage.invoke(bridge, message);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Grants every permission of the activity's latest request.
     */
    public static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks and lets ButterKnife's debouncing listener take clicks again, which it does from the
     * main looper.
     */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until done holds, for answers that come from other threads.
     */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
