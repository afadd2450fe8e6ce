/*
 * Shows a web page in an X5WebView built at runtime inside a container frame, with a progress bar
 * that tracks each page load and then fades out. The URL and the optional toolbar title come from
 * the launching intent's exam_url and exam_title extras. initView builds and configures the view
 * and loads the page with FinalValue.extraHeaders. The back key steps through the page history
 * before leaving, and onDestroy tears the view down.
 */
package com.seltavex.exam.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.seltavex.exam.R;
import com.seltavex.librarybase.base.BaseActivity;
import com.seltavex.librarybase.constant.FinalValue;
import com.seltavex.librarybase.webview.X5WebView;

public class WebActivity extends BaseActivity {
   @BindView(R.id.fl_content)
   FrameLayout mViewParent;
   @BindView(R.id.loading)
   ProgressBar mLoading;

   private X5WebView mX5WebView;

   private String mUrl;
   private String mTitle;

   @Override
   public int getLayoutId() {
      return R.layout.activity_webview;
   }


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // The extras are read before super.onCreate, so they are already set if the base class's
      // onCreate reaches initTopView or initView.
      mUrl = getIntent().getStringExtra("exam_url");
      mTitle = getIntent().getStringExtra("exam_title");
      super.onCreate(savedInstanceState);

   }


   @Override
   protected void initTopView() {
      super.initTopView();
      // With no title extra, the toolbar keeps its existing text.
      if (!TextUtils.isEmpty(mTitle)) {
         mToolTitle.setText(mTitle);
      }
   }


   @Override
   public void initView() {
      initWebView();
   }

   @SuppressLint("SetJavaScriptEnabled")
   private void initWebView() {
      // Creation and settings run only on the first call; the clients and the page load below run
      // on every call.
      if (mX5WebView == null) {
         mX5WebView = new X5WebView(this, null);
         mViewParent.addView(mX5WebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
         X5WebView.setWebContentsDebuggingEnabled(FinalValue.h5SupportDebug);
         WebSettings settings = mX5WebView.getSettings();
         settings.setAllowFileAccess(true);
         settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
         // 支持缩放
         settings.setSupportZoom(true);
         // 启用内置缩放装置
         settings.setBuiltInZoomControls(true);
         settings.setUseWideViewPort(true);
         settings.setSupportMultipleWindows(false);
         // 缓存机制
         settings.setAppCacheEnabled(false);
         settings.setDomStorageEnabled(true);
         settings.setJavaScriptEnabled(true);
         settings.setGeolocationEnabled(false);

         settings.setAppCacheMaxSize(Long.MAX_VALUE);
         // getDir creates the directory if it is missing.
         settings.setAppCachePath(this.getDir("appcache", MODE_PRIVATE).getPath());
         settings.setDatabasePath(this.getDir("databases", MODE_PRIVATE).getPath());
         settings.setGeolocationDatabasePath(this.getDir("geolocation", MODE_PRIVATE).getPath());
         settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
      }
      // 禁用越界滚动效果
      mX5WebView.getView().setOverScrollMode(View.OVER_SCROLL_NEVER);
      mX5WebView.setWebViewClient(new WebViewClient() {

         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mLoading.setVisibility(View.VISIBLE);
            // The alpha is reset because onPageFinished fades the bar to 0 but leaves it VISIBLE;
            // without this reset the bar would stay invisible on the next page.
            mLoading.setAlpha(1.0F);
         }


         @Override
         public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mLoading.animate().setDuration(1000).alpha(0).start();
         }
      });

      mX5WebView.setWebChromeClient(new WebChromeClient() {
         @Override
         public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress is a percentage from 0 to 100 and is passed to the bar unchanged.
            mLoading.setProgress(newProgress);
         }
      });
      // 加载网页
      mX5WebView.loadUrl(mUrl,FinalValue.extraHeaders);
   }


   /**
    * 点击返回上一级
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // 是否按下返回键
      if (keyCode == KeyEvent.KEYCODE_BACK && mX5WebView.canGoBack()) {
         mX5WebView.goBack();
         return true;
      }
      // With no web history left, the back key falls through to the default handling.
      return super.onKeyDown(keyCode, event);
   }


   @Override
   protected void onDestroy() {
      // Teardown is wrapped so that a failure in any step still reaches super.onDestroy in the
      // finally block; the error is only printed.
      try {
         if (mX5WebView != null) {
            mX5WebView.stopLoading();
            mX5WebView.removeAllViewsInLayout();
            mX5WebView.removeAllViews();
            // Detaching the client stops the page callbacks that touch mLoading.
            mX5WebView.setWebViewClient(null);
            CookieSyncManager.getInstance().stopSync();
            // The container is emptied before the view is destroyed.
            mViewParent.removeAllViews();
            mX5WebView.destroy();
            mX5WebView = null;
         }
      } catch (Throwable e) {
         e.printStackTrace();
      } finally {
         super.onDestroy();
      }
   }
}
