package com.air.jsbridge;

import android.content.Context;
import android.webkit.WebView;

/**
 * A web page shown by the SDK, as the JS bridge sees it through its host.
 */
public interface IWebPageView {
	WebView getWebView();

	String getCurrentUrl();

	void setUserShowLoadingView(boolean visible);

	/** Goes back in the page's history; false when there is nothing to go back to. */
	boolean onKeyBack();

	Context getContext();
}
