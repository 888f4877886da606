/*
 * Lets a WebView chrome client get a Context and report title changes and loading progress to its
 * host.
 */
package com.lanvevex.paysdk.webviews.callback;

import android.content.Context;
import android.webkit.WebView;

public interface WebChromeCallback {

	public Context getContext();
	
	public void onWebTitleChange(WebView view, String title);
	
	public void onWebProgressChanged(WebView view, int newProgress);
}
