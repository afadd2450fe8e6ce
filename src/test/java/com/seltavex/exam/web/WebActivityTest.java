/*
 * Checks WebActivity opened with exam_url and exam_title extras. The title view shows the title,
 * and the X5WebView's platform WebView loads the URL with JavaScript enabled. The test calls the
 * page callbacks by hand through the shadow's clients: the progress bar appears, follows the
 * progress value and fades out once the page finishes, and the back key walks the web history
 * before the activity takes it.
 */
package com.seltavex.exam.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.seltavex.exam.R;
import com.seltavex.librarybase.webview.X5WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void opensThePageWithItsTitleShowsProgressAndWalksBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("exam_url", "http://127.0.0.1/agreement.html")
                .putExtra("exam_title", "隐私协议");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("隐私协议", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // The page is the first child of mViewParent; getView gives the platform WebView that
        // Robolectric shadows.
        X5WebView page = (X5WebView) activity.mViewParent.getChildAt(0);
        android.webkit.WebView view = (android.webkit.WebView) page.getView();
        ShadowWebView shadow = shadowOf(view);
        assertEquals("http://127.0.0.1/agreement.html", shadow.getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());

        shadow.getWebViewClient().onPageStarted(view, "http://127.0.0.1/agreement.html", null);
        assertEquals(View.VISIBLE, activity.mLoading.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(view, 60);
        assertEquals(60, activity.mLoading.getProgress());
        shadow.getWebViewClient().onPageFinished(view, "http://127.0.0.1/agreement.html");
        // Two seconds of looper time let the fade after onPageFinished run, leaving the bar's
        // alpha at about 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, activity.mLoading.getAlpha(), 0.01f);

        // Two history entries allow exactly one goBack. The first back key returns true, calls
        // goBack once and keeps the activity open. The second finds no history left, so the goBack
        // count stays at 1.
        shadow.pushEntryToHistory("http://127.0.0.1/agreement.html");
        shadow.pushEntryToHistory("http://127.0.0.1/agreement.html#part");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("no history left: the activity takes the key", 1, shadow.getGoBackInvocations());
    }
}
