/*
 * Forwards a web view's close result to an optional listener; with no listener set, notifyClosed
 * does nothing.
 */
package com.syvolor.activity.webview.callback;

import com.lanvevex.paysdk.interfaces.EventWebViewListener;

public class WebViewEventDispatcher {

	EventWebViewListener listener = null;

	public WebViewEventDispatcher() {
	}

	public WebViewEventDispatcher(EventWebViewListener listener) {
		this.listener = listener;
	}



	public void notifyClosed(boolean isSuccess) {
		if (this.listener != null)
			this.listener.onEventWebViewClosed(isSuccess);
	}

}
