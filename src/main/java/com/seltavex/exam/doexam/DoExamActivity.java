/*
 * Hosts the online exam web page in an X5 WebView and connects it to native features. initView
 * picks a route from the login data, builds examUrl and calls initWebView. initWebView registers
 * the messageHandlers bridge, syncs the stored cookies and loads the page. Page messages arrive in
 * JavaScriptInterface.postMessage, which by type opens the face camera fragment, returns to login,
 * opens the scanner or answers with window events built by getJsString. cameraOpen, canLeave and
 * valueCallback are shared by those callbacks, the file chooser, onActivityResult and the Back
 * key, and onDestroy wipes cache, storage and cookies.
 */
package com.seltavex.exam.doexam;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.smtt.sdk.CacheManager;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.seltavex.exam.R;
import com.seltavex.exam.face.FaceFragment;
import com.seltavex.exam.face.FileUpload;
import com.seltavex.exam.login.LoginActivity;
import com.seltavex.exam.scan.ScanActivity;
import com.seltavex.librarybase.constant.FinalValue;
import com.seltavex.librarybase.constant.HttpConstant;
import com.seltavex.librarybase.event.MessageEvent;
import com.seltavex.librarybase.mvp.BaseMvpActivity;
import com.seltavex.librarybase.mvp.PageType;
import com.seltavex.librarybase.sp.SpUtils;
import com.seltavex.librarybase.utils.GetPhotoBySys;
import com.seltavex.librarybase.utils.JSONUtils;
import com.seltavex.librarybase.utils.KLog;
import com.seltavex.librarybase.webview.X5WebView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class DoExamActivity extends BaseMvpActivity<DoExamPresenter> implements DoExamContract.View {
    /**
     * Base exam address plus the hash-route prefix; initView appends one route to it, e.g. a login
     * url of "current" gives base + "mobile/#/zpage/current".
     */
    private String examUrl = HttpConstant.getBaseExamUrl() + "mobile/#/";
    @BindView(R.id.contain)
    FrameLayout contain;
    @BindView(R.id.fr_video)
    FrameLayout frVideo;
    @BindView(R.id.loading)
    ProgressBar loading;
    private X5WebView mX5WebView;
    private FaceFragment faceFragment;
    private FragmentManager manager;
    private FragmentTransaction transaction;


    /**
     * Set true when the face fragment reports its camera started, if showFace was asked to listen;
     * set false after removal or refused permissions. Message type 7 reports it to the page.
     */
    private boolean cameraOpen = false;

    /**
     * File-chooser callback handed over by onShowFileChooser, held until onActivityResult or the
     * photo popup's dismiss handler answers it.
     */
    ValueCallback<Uri[]> valueCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the old X5 cache folder and WebView databases are gone
        // before any base-class setup runs.
        clearWebView();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPresenter() {
        mPresenter = new DoExamPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {

        String url = FinalValue.loginBean.getUrl();
        // The switch needs a non-null url. Only the three known keys have their own routes and
        // anything else falls back to majorList, so "majorClass" and an unknown value both load
        // majorList.
        switch (url) {
            case "majorClass":
                url = "majorList";
                break;
            case "current":
                url = "zpage/current";
                break;
            case "batchList":
                url = "zpage/batchList";
                break;
            default:
                url = "majorList";
                break;

        }
        // concat appends the route to the current field value, giving the full page address that
        // initWebView loads.
        examUrl = examUrl.concat(url);
        initWebView();
    }

    private void clearWebView() {
        File appCacheDir = CacheManager.getCacheFileBaseDir();
        if (appCacheDir != null && appCacheDir.exists() && appCacheDir.isDirectory()) {
            // Deletes the folder's direct entries first, because File.delete cannot remove a
            // directory that still has entries.
            for (File item : appCacheDir.listFiles()) {
                //noinspection ResultOfMethodCallIgnored
                item.delete();
            }
            //noinspection ResultOfMethodCallIgnored
            appCacheDir.delete();
        }
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
    }

    private boolean needFaceLeaveTest = false;

    private void showFace(boolean needListener, JsBean.JsonBean jsonBean, boolean needFaceLeaveTest) {
        // Only random-photo exams request an upload token through FileUpload before the camera is
        // shown.
        if (jsonBean.isIsRandomPhoto()) {
            FileUpload.uploadToken();
        }

        String[] permission = {Manifest.permission.CAMERA
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.RECORD_AUDIO};
        // The fragment is built before permissions are asked, so the grant handler only has to
        // attach it.
        faceFragment = FaceFragment.newInstance(jsonBean, needFaceLeaveTest);
        faceFragment.setStateListener(new FaceFragment.StateListener() {
            @Override
            public void cameraCreateSuccess() {
                // Only callers that pass needListener mark the camera as open; both calls in
                // postMessage pass true.
                if (needListener) {
                    cameraOpen = true;
                }
            }

            @Override
            public void saveRandomFaceSuccess(String fileName) {
                KLog.e(getJsString("saveCameraCutPage", fileName));
                // Reports the saved photo's file name to the page as a saveCameraCutPage event.
                mX5WebView.loadUrl(getJsString("saveCameraCutPage", fileName));
            }

            @Override
            public void faceContrastResult(String checkResult) {
                KLog.e(getJsString("faceContrastResult", checkResult));
                mX5WebView.loadUrl(getJsString("faceContrastResult", checkResult));
            }

            @Override
            public void forceSubmit() {

            }
        });
        // manager is kept in a field because removeFace reuses it, so removeFace must only run
        // after showFace has set it.
        manager = getSupportFragmentManager();
        RxPermissions rxPermissions = new RxPermissions(this);
        // The fragment is attached only when every requested permission is granted; a refusal
        // shows a toast and leaves the camera marked closed.
        rxPermissions.request(permission)
                .subscribe(granted -> {
                    if (granted) {
                        frVideo.setVisibility(View.VISIBLE);
                        transaction = manager.beginTransaction();
                        transaction.replace(R.id.fr_video, faceFragment);
                        transaction.commit();
                    } else {
                        showToast("您拒绝了相关权限");
                        cameraOpen = false;
                    }
                });
    }


    /**
     * 生成js字符串
     *
     * @param key   要执行的函数名称
     * @param value 传递的参数
     * @return 返回字符串
     */
    private String getJsString(String key, String value) {
        // Builds a javascript: URL that dispatches a window event with the escaped value in single
        // quotes, e.g. key showCamera and value true give javascript:window.dispatchEvent(new
        // CustomEvent(showCamera('true')));.
        return String.format("javascript:window.dispatchEvent(%s);", "new CustomEvent(" + key + "('" + escapeJsString(value) + "'))");
    }

    /**
     * Keeps ASCII letters and digits and rewrites every other char as a backslash-u escape of four
     * hex digits, so quotes or script text in the value cannot end the literal. For example, the
     * '-' in "a-1" (0x2d) becomes backslash u002d, and a null value becomes the text null.
     */
    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }


    private void removeFace() {
        // Needs manager and faceFragment from an earlier showFace. After removal the video frame
        // is hidden and the camera is reported closed.
        transaction = manager.beginTransaction();
        transaction.remove(faceFragment).commit();
        frVideo.setVisibility(View.GONE);
        cameraOpen = false;
    }

    private void initWebView() {
        // The view and its settings are created only once; the bridge, clients, cookies and page
        // load below run on each call.
        if (mX5WebView == null) {
            mX5WebView = new X5WebView(this, null);
            contain.addView(mX5WebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // Consuming every long press keeps the web view's default long-press handling from
            // starting.
            mX5WebView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            WebSettings websetting = mX5WebView.getSettings();
            websetting.setAllowFileAccess(true);
            websetting.setAllowContentAccess(true);
            websetting.setLoadWithOverviewMode(true);
            websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // 缩放操作
            websetting.setSupportZoom(true);
            websetting.setBuiltInZoomControls(true);
            // 设置此属性，可任意比例缩放。大视图模式
            websetting.setUseWideViewPort(true);
            websetting.setSupportMultipleWindows(false);
            // With no HTTP cache and no app cache, each load comes from the server. DOM storage
            // stays on for the page's localStorage, which onDestroy clears.
            websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
            websetting.setAppCacheEnabled(false);
            websetting.setDomStorageEnabled(true);
            websetting.setGeolocationEnabled(false);
            websetting.setAppCacheMaxSize(Long.MAX_VALUE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Where the API exists (Lollipop and up), http resources are refused on an https
                // page.
                websetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            //开发调试的时候用，上线的时候建议关闭
            X5WebView.setWebContentsDebuggingEnabled(FinalValue.h5SupportDebug);

        }
        mX5WebView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        // Exposed as window.messageHandlers, so the page calls
        // messageHandlers.postMessage(jsonText) to reach postMessage below.
        mX5WebView.addJavascriptInterface(new JavaScriptInterface(), "messageHandlers");

        mX5WebView.setWebChromeClient(new MyWebChromeClient());
        mX5WebView.setWebViewClient(new MyWebViewClient());
        KLog.e(examUrl);
        // Cookies are written before loadUrl, so the first request already carries the stored
        // session.
        syncCookie();
        mX5WebView.loadUrl(examUrl, FinalValue.extraHeaders);
    }


    /**
     * Receives the page's JSON messages: the parsed type picks the native action and json carries
     * its parameters.
     */
    class JavaScriptInterface {
        @JavascriptInterface
        public void postMessage(final String messages) {
            KLog.e("postMessage" + " =" + messages);
            // Unparseable text yields null and is ignored. Types 1 and 5 read json without a null
            // check, so their messages must include the json object.
            JsBean data = JSONUtils.fromJson(messages, JsBean.class);
            if (data == null) {
                return;
            }
            final JsBean.JsonBean json = data.getJson();
            MessageEvent messageEvent;
            // Types not listed here, e.g. 8 or 9, fall through and do nothing.
            switch (data.getType()) {
                case 1:
                    // Type 1 locks the Back key; only the photo chooser flow sets canLeave back to
                    // true in this class.
                    canLeave = false;
                    boolean isOpenCamera = json.isIsUseCamera();
                    if (isOpenCamera) {
                        //打开关闭弹框，在主线程进行
                        Observable.just(1)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) throws Exception {
                                        // Type 1 passes needFaceLeaveTest true; type 5 below
                                        // passes false and leaves canLeave untouched.
                                        showFace(true, json, true);

                                    }
                                });
                    }
                    break;
                case 2:
                    messageEvent = new MessageEvent();
                    messageEvent.setKey(FinalValue.RandomSaveFace);
                    messageEvent.setObj(json);
                    // Type 2 forwards json over EventBus under the RandomSaveFace key for a
                    // subscriber of that key.
                    EventBus.getDefault().post(messageEvent);
                    break;
                case 3:
                case 4:
                case 6:
                    // back to the login screen
                    Observable.just(1)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Exception {
                                    // Types 3, 4 and 6 open LoginActivity and finish this screen,
                                    // which leads to onDestroy's cleanup.
                                    startActivity(LoginActivity.class);
                                    finish();
                                }
                            });
                    break;
                case 5:
                    if (json.isIsUseCamera()) {

                        Observable.just(1)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) throws Exception {
                                        showFace(true, json, false);
                                    }
                                });
                    }
                    break;
                case 7:
                    Observable.just(1)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Exception {
                                    // Type 7 answers with a showCamera event carrying "true" or
                                    // "false" from cameraOpen.
                                    String cameraOpen_string = cameraOpen ? "true" : "false";
                                    KLog.e(getJsString("showCamera", cameraOpen_string));
                                    mX5WebView.loadUrl(getJsString("showCamera", cameraOpen_string));

                                }
                            });
                    break;
                case 10:
                    // 启动app原生的扫一扫页面
                    startActivity(ScanActivity.class);
                    break;
                case 11:
                    //告诉答题页面当前是Android端
                    Observable.just(1)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe(integer -> mX5WebView.loadUrl("javascript:appType('Android')"));
                    break;
            }
        }
    }

    /**
     * 设置HTML5回调
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Guards against the view binding having already cleared loading.
            if (loading != null) {
                loading.setProgress(newProgress);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true takes ownership of filePathCallback, so it must later receive a value
            // through openFileChooserImpl's flow.
            openFileChooserImpl(filePathCallback);
            return true;
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (loading != null) {
                loading.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onPageFinished(WebView webview, String url) {
            super.onPageFinished(webview, url);
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }

        }
    }


    //控制是否不让页面跳出此app
    private boolean canLeave = true;

    private void openFileChooserImpl(ValueCallback<Uri[]> filePathCallback) {
        // Locks Back while the photo popup is open and stores the callback. Closing the popup
        // answers any still-pending callback with null and unlocks Back.
        canLeave = false;
        valueCallback = filePathCallback;
        PpwSelectPhoto popSelectPhoto = new PpwSelectPhoto(this);
        popSelectPhoto.showAsDropDown(loading);
        popSelectPhoto.setPopDismissListener(() -> {
            KLog.e("dismiss");
            // release a still pending callback
            if (valueCallback != null) {
                valueCallback.onReceiveValue(null);
                valueCallback = null;
            }
            canLeave = true;
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri[] results = null;  //获取到图片的Uri[]

        switch (requestCode) {

            case GetPhotoBySys.OPEN_PHOTO_LIB_SUCCESS:
            case GetPhotoBySys.OPEN_CAMERA_SUCCESS:
                String picPath = GetPhotoBySys.getImage(this, requestCode, resultCode, data);   //获取图片的路径

                // Back is unlocked as soon as a photo result arrives, even when no callback is
                // waiting.
                canLeave = true;
                if (valueCallback == null) {
                    return;
                }
                // OK answers with one Uri: for the camera, data is null and the file at picPath is
                // used; for the album, it is data's Uri.
                if (resultCode == RESULT_OK) {
                    if (data == null) {  //Camera
                        results = new Uri[]{Uri.fromFile(new File(picPath))};
                        valueCallback.onReceiveValue(results);
                    } else {  //Album
                        Uri imageUri = data.getData();
                        if (imageUri != null) {
                            results = new Uri[]{imageUri};
                            for (Uri uri : results) {
                                Log.e("TAG", "系统返回URI：" + uri.toString());
                            }
                            valueCallback.onReceiveValue(results);
                        } else {
                            valueCallback.onReceiveValue(null);
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    KLog.e("RESULT_CANCELED");
                    // An empty array, not null, reports the cancel to the page.
                    valueCallback.onReceiveValue(new Uri[]{});
                }
                break;
            case GetPhotoBySys.OPEN_File_SUCCESS:
                KLog.e("OPEN_File_SUCCESS");
                if (valueCallback == null) {
                    break;
                }
                // A successful pick sends its Uri if there is one, and valueCallback is then
                // dropped so a later result cannot answer it again.
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        valueCallback.onReceiveValue(new Uri[]{uri});

                    }
                    valueCallback = null;
                } else {
                    valueCallback.onReceiveValue(new Uri[]{});
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void initTopView() {
        super.initTopView();
    }

    @Override
    public void setCurrentPage(PageType pageType) {

    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //返回true 手机不会继续拦截返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while canLeave is false. Otherwise it first walks back through web
        // history and only leaves the activity when there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (!canLeave) {
                return true;
            }
            if (mX5WebView.canGoBack()) {
                mX5WebView.goBack();//返回上一个页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 将cookie同步到WebView
     */
    private void syncCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Old session cookies are cleared before the stored ones are written. The newer API
            // flushes; older versions sync through CookieSyncManager.
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }
        String cookie = SpUtils.getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            // The stored string is split on ';' and each piece is set for the exam base URL, e.g.
            // "a=1;b=2" gives two setCookie calls.
            String[] cookies = cookie.split(";");
            cookieManager.setAcceptCookie(true);
            for (String item : cookies) {
                cookieManager.setCookie(HttpConstant.getBaseExamUrl(), item);
            }
        }
    }

    @Override
    public void onEventMainThread(MessageEvent event) {
        super.onEventMainThread(event);
        // CloseFace removes the camera fragment; scantext passes the scanned text to the page
        // through getJsString's escaping.
        if (FinalValue.CloseFace.equals(event.getKey())) {
            removeFace();
        } else if (FinalValue.scantext.equals(event.getKey())) {
            String text = (String) event.getObj();

            KLog.e(text);
            if (mX5WebView != null) {
                mX5WebView.loadUrl(getJsString("scantext", text));

            }
        }
    }

    @Override
    protected void onDestroy() {

        // Deletes the X5 cache folder itself, without first emptying it as clearWebView does.
        File appCacheDir = CacheManager.getCacheFileBaseDir();
        if (appCacheDir != null && appCacheDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            appCacheDir.delete();
        }
        //清空
        KLog.e("onDestroy");
        if (mX5WebView != null) {
            mX5WebView.clearCache(true);
            mX5WebView.clearHistory();
            mX5WebView.clearFormData();
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
            // Asks the page to clear its localStorage through script.
            mX5WebView.loadUrl("javascript:localStorage.clear()");
        }

        //叫自己的清理掉cookie
        SpUtils.clearCookie();
        // Cookies and web storage are wiped after super.onDestroy, through the engine's global
        // CookieManager and WebStorage instead of the view.
        super.onDestroy();

        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // Both branches remove session and all cookies; they differ only in flushing through
        // CookieManager or syncing through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }

        WebStorage.getInstance().deleteAllData();
    }

}
