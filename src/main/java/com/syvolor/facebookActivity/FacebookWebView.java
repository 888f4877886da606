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

    public FacebookWebView(Activity activity2, ResponseListener webResultListener, FacebookJavaInterface facebookJavaInterface) {
        super(activity2.getApplicationContext());
        this.activity = activity2;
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
        public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
            LogUtil.d("WebView shouldOverrideUrlLoading url=" + str);
            return super.shouldOverrideUrlLoading(webView, str);
        }

        @Override
        public final void onPageFinished(WebView webView, final String str) {
            LogUtil.d("WebView onPageFinished url=" + str);
            if (FacebookWebView.this.listener != null) {
                FacebookWebView.this.listener.onResult(str);
            }
            super.onPageFinished(webView, str);
        }

        @Override
        public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
            LogUtil.d("WebView onPageStarted url=" + str);
            FacebookWebView.this.currentUrl = str;
            if (FacebookWebView.this.listener != null) {
                FacebookWebView.this.listener.onLoadStart();
            }
            super.onPageStarted(webView, str, bitmap);
        }

        @Override
        public final void onReceivedError(WebView webView, int i, String str, String str2) {
            super.onReceivedError(webView, i, str, str2);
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
        public final void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String str, String str2) {
            String[] httpAuthUsernamePassword;
            String str3 = null;
            String str4;
            if (httpAuthHandler.useHttpAuthUsernamePassword() && webView != null
                    && (httpAuthUsernamePassword = webView.getHttpAuthUsernamePassword(str, str2)) != null
                    && httpAuthUsernamePassword.length == 2) {
                str4 = httpAuthUsernamePassword[0];
                str3 = httpAuthUsernamePassword[1];
            } else {
                str4 = null;
            }
            httpAuthHandler.proceed(str4, str3);
        }
    }
}
