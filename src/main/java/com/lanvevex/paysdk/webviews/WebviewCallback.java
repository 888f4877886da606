package com.lanvevex.paysdk.webviews;

/**
 * Told when an SDK web page opens (starts loading) and when the player leaves it (back or
 * close), through SdkCallbackManager.pauseWebView / resumeWebView.
 */
public interface WebviewCallback {
	void onOpen();

	void onClose();
}
