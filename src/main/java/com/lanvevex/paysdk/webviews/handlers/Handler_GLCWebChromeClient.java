/*
 * Declares the same three methods as WebChromeCallback: a Context getter plus title and progress
 * notifications.
 */
package com.lanvevex.paysdk.webviews.handlers;

import android.content.Context;
import android.webkit.WebView;

public interface Handler_GLCWebChromeClient {

	public Context getContext();
	
	public void onWebTitleChange(WebView view, String title);
	
	public void onWebProgressChanged(WebView view, int newProgress);
}
