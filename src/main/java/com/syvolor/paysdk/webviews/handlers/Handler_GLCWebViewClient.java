package com.syvolor.paysdk.webviews.handlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

public interface Handler_GLCWebViewClient {

	public void onWebPageStarted(WebView view, String url, Bitmap favicon);

	public void onWebPageFinished(WebView view, String url);

	public void onWebReceivedError(WebView view, int errorCode,
			String description, String failingUrl);

	Context getContext();

}
