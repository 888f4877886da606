package com.lanvevex.paysdk.webviews;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvolor.paysdk.webviews.GLC_WebViewSetting;
import com.syvolor.paysdk.webviews.PayWebView;
import com.syvolor.paysdk.webviews.handlers.Handler_GLCWebChromeClient;

import java.util.Map;

/**
 * Web view settings of the SDK's pages; the work is done by GLC_WebViewSetting.
 */
public final class SdkInfo {

	private SdkInfo() {
	}

	public static int getSdkVersion() {
		return GLC_WebViewSetting.getSDKLevel();
	}

	public static void applySettings(Context context, WebSettings settings) {
		GLC_WebViewSetting.initWebSettings_compatibility(context, settings);
	}

	public static WebViewClient createWebViewClient(PayWebView webView) {
		return new PayWebViewClient(webView);
	}

	public static WebChromeClient createWebChromeClient(final PayWebView webView) {
		return GLC_WebViewSetting.createWebChromeClient(new Handler_GLCWebChromeClient() {
			@Override
			public void onWebProgressChanged(WebView view, int newProgress) {
				webView.onWebProgressChanged(view, newProgress);
			}

			@Override
			public void onWebTitleChange(WebView view, String title) {
				webView.onWebTitleChange(view, title);
			}

			@Override
			public Context getContext() {
				return webView.getContext();
			}
		});
	}

	/** Only the SDK's own hosts get the common headers. */
	public static boolean needsCommonHeaders(String url) {
		return url != null && GLC_WebViewSetting.checkIfUrlIsMine(url);
	}

	public static Map<String, String> buildCommonHeaders(Context context) {
		return GLC_WebViewSetting.getHeaderMap(context, null);
	}
}
