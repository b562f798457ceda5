/*
 * Shows a web authorization page from the "url" intent extra and reports the outcome through the
 * static p.a before the activity closes. finish always wakes a thread waiting on the AuthTask.a_4
 * monitor, so whoever waits there reads p.a afterwards. AuthWebViewClient sends each navigation
 * one of three ways: app-scheme links go to an external app after a signature check, quit links
 * set p.a and close, and any other link loads in the same WebView. Page start and finish show or
 * dismiss the loading dialog and arm or cancel a 30-second timeout on the shared main-thread
 * handler. The loadError flag set by the client changes what the back button does.
 */
package com.alipay.sdk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.alipay.sdk.util.i;
import com.alipay.sdk.widget.a;

import java.lang.reflect.Method;
import java.net.URLDecoder;

@SuppressLint("DefaultLocale")
public class H5AuthActivity extends Activity {

    private WebView webView;
    private Handler handler;
    /*所在webview是否加载出错*/
    private boolean loadError;
    /**
     * When true, the next SSL error proceeds once and the flag is reset, so each grant covers a
     * single error.
     */
    boolean sslProceedAllowed;

    /**
     * Created lazily by showLoading and set back to null by dismissLoading, so each page load gets
     * a fresh dialog.
     */
    a loadingDialog;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle saveArgos) {
        super.onCreate(saveArgos);

        String url;
        // A missing extras bundle, or any exception while reading it, closes the activity at once;
        // finish still wakes the waiter on AuthTask.a_4.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                finish();
                return;
            }
            url = bundle.getString("url");
        } catch (Exception e) {
            finish();
            return;
        }
        // The activity closes without building any views unless i.b accepts the url.
        if (!i.b(url)) {
            finish();
            return;
        }

        // Must run before setContentView below, because Android rejects window features requested
        // after content is added.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);

        handler = new Handler(getMainLooper());

        // The container and the WebView are built on the application context, not the activity.
        LinearLayout container = new LinearLayout(this.getApplicationContext());
        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setOrientation(LinearLayout.VERTICAL);
        setContentView(container, layout);

        webView = new WebView(getApplicationContext());
        // The same LayoutParams object is reused for the WebView, with weight 1 so it fills the
        // vertical container.
        layout.weight = 1;
        webView.setVisibility(View.VISIBLE);
        container.addView(webView, layout);

        WebSettings webSetting = webView.getSettings();
        String userAgent = webSetting.getUserAgentString();

        webSetting.setUserAgentString(userAgent + i.c(this.getApplicationContext()));
        webSetting.setRenderPriority(RenderPriority.HIGH);
        webSetting.setSupportMultipleWindows(true);

        webSetting.setJavaScriptEnabled(true); // 与js交互
        webSetting.setSavePassword(false); // 不保存密码
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口

        // Raises the minimum font size by 8 over the WebView's default.
        webSetting.setMinimumFontSize(webSetting.getMinimumFontSize() + 8);

        webSetting.setAllowFileAccess(false);
        webSetting.setTextSize(TextSize.NORMAL);

        webView.setVerticalScrollbarOverlay(true); // 设置在滚动时滚动条应该叠加

        // The client is set before loadUrl so the first page's start, finish and error callbacks
        // already run through AuthWebViewClient.
        webView.setWebViewClient(new AuthWebViewClient());

        webView.setDownloadListener(new b(this));

        webView.loadUrl(url);

        webView.setDownloadListener(new c(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) { // 设置WebView提供Dom存储API
            try {
                // Looked up by reflection, and any failure is ignored, so the page still loads
                // without DOM storage.
                Method getSetting = webView.getSettings().getClass().getMethod("setDomStorageEnabled",
                                                                               Boolean.TYPE);
                if (getSetting != null) {
                    getSetting.invoke(webView.getSettings(), true);
                }
            } catch (Exception e) {
            }
        }

        // 移除系统注入的js接口，直接调用失败时改用反射
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable e) {
            try {
                Method removeInterface = webView.getClass().getMethod("removeJavascriptInterface", String.class);
                if (removeInterface != null) {
                    removeInterface.invoke(webView, "searchBoxJavaBridge_");
                    removeInterface.invoke(webView, "accessibility");
                    removeInterface.invoke(webView, "accessibilityTraversal");
                }
            } catch (Throwable ex) {
            }
        }

        // From KitKat on, cached resources are used when present, even if stale, before going to
        // the network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

    }

    @Override
    public void onBackPressed() {
        // Back with history after a load error stores a network-error result and closes; with no
        // error it just steps back a page.
        if (webView.canGoBack()) {
            if (loadError) {
                q errorCode = q.a(q.NETWORK_ERROR.a());
                p.a = p.a(errorCode.a(), errorCode.b(), "");
                finish();
            } else {
                webView.goBack();
            }

        } else {
            // With no history left, p.a gets the value of p.a() before closing.
            p.a = p.a();
            finish();
        }
    }

    @Override
    public void finish() {
        notifyAuthTask();
        super.finish();
    }

    private static void notifyAuthTask() {
        // The thread waiting on this object must already hold its monitor in a wait call; notify
        // wakes at most one such thread, and if none is waiting the call has no effect.
        Object obj = AuthTask.a_4;
        synchronized (obj) {
            try {
                obj.notify();
            } catch (Exception e) {
            }

        }
    }

    final class AuthWebViewClient extends WebViewClient {

        private AuthWebViewClient() {
        }

        @Override
        public final void onReceivedError(WebView webview, int errorCode, String description,
                String failingUrl) {
            loadError = true;
            super.onReceivedError(webview, errorCode, description, failingUrl);
        }

        @Override
        public final void onReceivedSslError(WebView webview, SslErrorHandler handler,
                SslError error) {
            // Every SSL error is logged to statistics before it is handled.
            com.alipay.sdk.app.statistic.a.a("net", "SSLAUTHError", "证书错误");
            // 已允许时只继续加载一次，否则在主线程处理证书错误
            if (sslProceedAllowed) {
                handler.proceed();
                sslProceedAllowed = false;
            } else {
                runOnUiThread(new e(this, handler));
            }

        }

        /**
         * Returns true on every path, so the WebView never navigates by itself; plain links are
         * loaded explicitly at the end.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
            // An empty url is swallowed without loading anything.
            if (TextUtils.isEmpty(url)) {
                return true;
            }
            // The prefix checks lowercase both strings, so they match in any letter case.
            if (url.toLowerCase().startsWith("alipays://platformapi/startApp?".toLowerCase()) ||
                url.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase())) {
                try {
                    i.a clientInfo = i.a(H5AuthActivity.this, "com.eg.android.AlipayGphone");
                    // The external app is launched only when i.a returns client info and its
                    // signature is either null or equal to the fixed string; a different signature
                    // is only logged, and nothing opens.
                    if (clientInfo != null) {
                        String signature = i.a(clientInfo.a);
                        if (signature != null
                            && !TextUtils.equals(
                                signature,
                                "b6cbad6cbd5ed0d209afc69ad3b7a617efaae9b3c47eabe0be42d924936fa78c8001b1fd74b079e5ff9690061dacfa4768e981a526b9ca77156ca36251cf2f906d105481374998a7e6e6e18f75ca98b8ed2eaf86ff402c874cca0a263053f22237858206867d210020daa38c48b20cc9dfd82b44a51aeb5db459b22794e2d649")) {
                            com.alipay.sdk.app.statistic.a
                                .a("biz", "ClientSignError", signature);
                        } else {
                            // Turns an intent-scheme link into the alipays form so the VIEW intent
                            // gets a uri the external app handles.
                            if (url.startsWith("intent://platformapi/startapp")) {
                                url = url.replaceFirst("intent://platformapi/startapp\\?",
                                    "alipays://platformapi/startApp?");
                            }

                            Intent actionIntent = new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                            H5AuthActivity.this.startActivity(actionIntent);
                        }
                    }
                } catch (Throwable e) {
                }
                // Any failure while checking or launching is ignored, and the link is still
                // consumed.
                return true;
            }
            // The two bare quit links close the page with the result from p.a(), the same one used
            // when back is pressed with no history.
            if (TextUtils.equals(url, "sdklite://h5quit")
                || TextUtils.equals(url, "http://m.alipay.com/?action=h5quit")) {
                p.a = p.a();
                H5AuthActivity.this.finish();
                return true;
            }

            if (url.startsWith("sdklite://h5quit?result=")) {
                try {
                    String resultStr = url.substring(url.indexOf("sdklite://h5quit?result=")
                                                    + "sdklite://h5quit?result=".length());
                    int resultCode = Integer.parseInt(resultStr.substring(resultStr
                            .lastIndexOf("&end_code=")
                                                                      + "&end_code=".length()));
                    if (resultCode == q.SUCCEEDED.a()) {
                        // Only on success is the url decoded and the text between the prefix and
                        // the last "&end_code=" kept; in the example the result is "x=1". Any
                        // other code is stored as a failure with an empty result.
                        url = URLDecoder.decode(url);
                        resultStr = url.substring(url.indexOf("sdklite://h5quit?result=")
                                                  + "sdklite://h5quit?result=".length(),
                            url.lastIndexOf("&end_code="));

                        q errorCode = q.a(resultCode);
                        p.a = p.a(errorCode.a(), errorCode.b(), resultStr);
                    } else {
                        q errorCode = q.a(q.FAILED.a());
                        p.a = p.a(errorCode.a(), errorCode.b(), "");
                    }
                } catch (Exception e) {
                    p.a = p.b();
                }

                // Finishing is posted to the UI thread after p.a has been set.
                h finishAuthActivity = new h(this);
                H5AuthActivity.this.runOnUiThread(finishAuthActivity);
                return true;
            }

            webview.loadUrl(url);
            return true;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            showLoading();
            // The timeout runs 30000 ms (30 s) after a page starts; each start posts another copy,
            // and onPageFinished removes every pending copy at once.
            handler.postDelayed(timeoutRunnable, 30000);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            dismissLoading();
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new a(this, "正在加载");
        }
        try {
            // If showing the dialog throws, the reference is dropped so the next page start builds
            // a new one.
            loadingDialog.a();
        } catch (Exception e) {
            loadingDialog = null;
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.b();
        }
        // Cleared even when no dialog was open, so the next showLoading always creates a new one.
        loadingDialog = null;
    }

    /**
     * A field initializer, so it exists before onCreate and before any page can start and post it.
     */
    private Runnable timeoutRunnable = new d(this);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Child views are removed before destroy, and any error from destroy is ignored so the
            // activity still closes.
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable e) {
            }
            webView = null;
            webView = null;
        }
    }
}
