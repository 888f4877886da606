/*
 * Configures a JavaScript-enabled WebView that acts as its own page and progress callback: the
 * clients built by SdkInfo call back into onWebPageStarted, onWebPageFinished, onWebReceivedError
 * and the progress and title methods, which forward to the two listeners given at construction. On
 * page start it records the URL and runs an optional script. On finish it first runs the cached
 * and pay injections when they are enabled, then the finish script and the URL-based injection,
 * and only after those does it notify the listener. When no headers are passed, loads of http URLs
 * get the client's common headers. Each callback step has its own try, so one failure is printed
 * and the rest still run.
 */
package com.syvolor.paysdk.webviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvevex.paysdk.webviews.PayWebViewClient;
import com.lanvevex.paysdk.webviews.SdkInfo;
import com.lanvevex.paysdk.webviews.callback.WebChromeCallback;
import com.lanvevex.paysdk.webviews.callback.WebViewCallback;
import com.lanvevex.paysdk.webviews.inject.JsCodeCache;
import com.lanvevex.paysdk.webviews.inject.JsInjector;
import com.lanvevex.paysdk.webviews.inject.JsLoader;
import com.lanvevex.paysdk.webviews.js.Js_Interface;

import java.util.Map;

/**
 * WebView that injects scripts on page events and forwards those events to the given callbacks.
 */
public final class PayWebView extends WebView implements WebChromeCallback, WebViewCallback {

	/**
	 * Set by enableTracking; when true, onWebPageFinished injects cached JS for the finished URL.
	 */
	private boolean trackingEnabled;
	/**
	 * Set by enablePayTracking; when true, onWebPageFinished runs JsInjector for the finished URL.
	 */
	private boolean payTrackingEnabled;
	/**
	 * Last URL reported to onWebPageStarted; WebViewPage.getCurrentUrl reads it.
	 */
	String currentUrl;
	/**
	 * Client from SdkInfo.createWebViewClient; only a PayWebViewClient supplies common headers in
	 * loadUrl.
	 */
	private WebViewClient webViewClient;
	private WebChromeClient webChromeClient;
	private WebViewCallback clientListener;
	private WebChromeCallback progressListener;
	Js_Interface jsInterface;
	Context context;
	private String pageStartScript = null;
	private String pageStartInjection = null;
	/**
	 * Script text from the constructor, run as a javascript: URL after each page finishes; null
	 * skips it.
	 */
	private String pageFinishScript;
	/**
	 * Passed to JsLoader.injectJsFromUrl after each page finishes; null skips it.
	 */
	private String pageFinishInjection;

	@Override
	public final WebChromeClient getWebChromeClient() {
		return webChromeClient;
	}

	final void enableTracking() {
		trackingEnabled = true;
	}

	final void enablePayTracking() {
		payTrackingEnabled = true;
	}

	@Override
	public final void loadUrl(String url) {
		if (SdkInfo.getSdkVersion() >= 8 && webViewClient != null && webViewClient instanceof PayWebViewClient && url != null && url.startsWith("http")) {
			loadUrl(url, ((PayWebViewClient) webViewClient).getCommonHeaders(url));
		} else {
			super.loadUrl(url);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public final void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		// Caller headers are used as a whole. Headers from the client are used only when the
		// caller gave null or an empty map, so the two sets are never merged.
		if (additionalHttpHeaders != null && additionalHttpHeaders.size() > 0) {
			super.loadUrl(url, additionalHttpHeaders);
		} else {	
			if (url != null && url.startsWith("http") && webViewClient != null && webViewClient instanceof PayWebViewClient) {			
				super.loadUrl(url, ((PayWebViewClient) webViewClient).getCommonHeaders(url));
			} else {
				super.loadUrl(url, additionalHttpHeaders);
			}
		}
	}

	@Override
	public final void onWebReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		try {
			if (clientListener != null) {
				clientListener.onWebReceivedError(webView, errorCode, description, failingUrl);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public final void onWebPageStarted(WebView webView, String url, Bitmap favicon) {
		// Stored before the listener runs, so the listener already sees the new URL through
		// getCurrentUrl.
		this.currentUrl = url;
		try {
			if (clientListener != null) {
				clientListener.onWebPageStarted(webView, url, favicon);
			}
			
			// Each injection has its own try, so a failing script still lets the URL injection
			// run.
			try {
				if (pageStartScript != null) {
					webView.loadUrl("javascript:" + pageStartScript);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			
			try {
				if (pageStartInjection != null) {
					JsLoader.injectJsFromUrl(this.context, webView, pageStartInjection);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public final void onWebPageFinished(WebView webView, String url) {
		// Order is cached tracking JS, pay JS, finish script, URL injection, and the listener
		// last, so the listener runs after all injections are queued.
		try {
			if (trackingEnabled) {
				JsCodeCache.getInstance().injectCachedJs(this, url);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		try {
			if (payTrackingEnabled) {
				JsInjector.getInstance().injectJs(context, this, url);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		try {
			if (pageFinishScript != null) {
				webView.loadUrl("javascript:" + pageFinishScript);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		try {
			if (pageFinishInjection != null) {
				JsLoader.injectJsFromUrl(this.context, webView, pageFinishInjection);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		try {
			if (clientListener != null) {
				clientListener.onWebPageFinished(webView, url);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public final void onWebProgressChanged(WebView webView, int newProgress) {
		try {
			if (progressListener != null) {
				progressListener.onWebProgressChanged(webView, newProgress);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public final void onWebTitleChange(WebView webView, String title) {
		try {
			if (progressListener != null) {
				progressListener.onWebTitleChange(webView, title);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public PayWebView(Context context, WebViewCallback wvCallback, WebChromeCallback wvcCallback, Js_Interface jsInterface, int flags, String pageFinishScript, String pageFinishInjection) {
		super(context);
		try {
			this.context = context;
			
			this.pageFinishScript = pageFinishScript;
			this.pageFinishInjection = pageFinishInjection;
			
			this.progressListener = wvcCallback;
			this.clientListener = wvCallback;
			this.jsInterface = jsInterface;
						
			this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

			try {
				WebSettings settings = this.getSettings();
				settings.setCacheMode(WebSettings.LOAD_DEFAULT);	// 缓存模式
				settings.setAllowFileAccess(true);
				settings.setJavaScriptEnabled(true);
				settings.setJavaScriptCanOpenWindowsAutomatically(true);

				// support zoom
				boolean flagSupportZoom = ((flags & 2) != 0);
				settings.setSupportZoom(flagSupportZoom);
				settings.setBuiltInZoomControls(flagSupportZoom);
				settings.setSavePassword(false);
				settings.setSaveFormData(true);
				settings.setDomStorageEnabled(true);

				// Applied after the defaults above, so SdkInfo may override any of them.
				SdkInfo.applySettings(this.context, settings);
			} catch (Throwable t) {
				t.printStackTrace();
			}

			try {
				setDownloadListener(new DownloadListener() {
					@Override
					public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
						try {
							// Downloads are not stored in the WebView; the URL goes to whatever
							// app handles ACTION_VIEW. It opens in a new task because the context
							// need not be an Activity.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							PayWebView.this.getContext().startActivity(intent);
							overrideEnterAnim();
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				});
			} catch (Throwable t) {
				t.printStackTrace();
			}

			try {
				// The client and chrome client get this view as their callback, which is how the
				// page events above reach this class.
				webViewClient = SdkInfo.createWebViewClient(this);
				if (webViewClient != null) {
					this.setWebViewClient(webViewClient);
				}
			} catch (Throwable t) {
			}

			try {
				webChromeClient = SdkInfo.createWebChromeClient(this);
				if (webChromeClient != null) {
					this.setWebChromeClient(webChromeClient);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}

			// add interface
			Js_Interface listener = this.jsInterface;
			String name = "sharesdk";
			// Bit value 1 of flags, with a non-null listener, exposes the listener to page scripts
			// under the name sharesdk.
			if ((flags & 1) != 0 && listener != null) {
				try {
					addJavascriptInterface(listener, name);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Lets the JS interface react after an external activity is started for a download; a null
	 * interface does nothing.
	 */
	private void overrideEnterAnim() {
		try {
			if (jsInterface != null) {
				jsInterface.callbackOverrideEnterAnim();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
		
}
