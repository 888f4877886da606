package com.syvolor.paysdk.webviews.handlers;

import android.content.Context;
import android.webkit.WebView;

public interface Handler_GLCWebChromeClient {

	public void onWebProgressChanged(WebView view, int newProgress);

	public void onWebTitleChange(WebView view, String title);

	Context getContext();

}
