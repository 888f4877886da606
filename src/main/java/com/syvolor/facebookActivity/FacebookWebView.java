package com.syvolor.facebookActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.callback.ResponseListener;

public final class FacebookWebView extends WebView {
    Activity activity;
    String currentUrl;
    ResponseListener listener;

    public FacebookWebView(Activity activity, ResponseListener webResultListener, FacebookJavaInterface facebookJavaInterface) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.listener = webResultListener;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(false);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT > 7) {
            settings.setPluginState(WebSettings.PluginState.valueOf(WebSettings.PluginState.ON_DEMAND.toString()));
        }
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(true);
        setLongClickable(false);
        setScrollbarFadingEnabled(true);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setDrawingCacheEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebPageClient());
        setMinimumHeight(200);
        setBackgroundColor(Color.WHITE);
        addJavascriptInterface(facebookJavaInterface, "myAndroid");
        if (Build.VERSION.SDK_INT >= 11) {
            if (isHardwareAccelerated()) {
                LogUtil.d("webview.isHardwareAccelerated");
            }
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    final class WebPageClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogUtil.d("WebView shouldOverrideUrlLoading url=" + url);
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public final void onPageFinished(WebView webView, final String url) {
            LogUtil.d("WebView onPageFinished url=" + url);
            if (FacebookWebView.this.listener != null) {
                FacebookWebView.this.listener.onResult(url);
            }
            super.onPageFinished(webView, url);
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
            LogUtil.d("WebView onPageStarted url=" + url);
            FacebookWebView.this.currentUrl = url;
            if (FacebookWebView.this.listener != null) {
                FacebookWebView.this.listener.onLoadStart();
            }
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            LogUtil.d("WebView onReceivedError");
            if (!StringUtil.isBlank(FacebookWebView.this.currentUrl)) {
                webView.loadUrl(FacebookWebView.this.currentUrl);
            }
        }

        @Override
        public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            sslErrorHandler.cancel();
            LogUtil.d("WebView onReceivedSslError");
        }

        @Override
        public final void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
            String[] httpAuthUsernamePassword;
            String password = null;
            String username;
            if (httpAuthHandler.useHttpAuthUsernamePassword() && webView != null
                    && (httpAuthUsernamePassword = webView.getHttpAuthUsernamePassword(host, realm)) != null
                    && httpAuthUsernamePassword.length == 2) {
                username = httpAuthUsernamePassword[0];
                password = httpAuthUsernamePassword[1];
            } else {
                username = null;
            }
            httpAuthHandler.proceed(username, password);
        }
    }
}
