/*
 * Fetches a script through HttpRequestBuilder with caching and async mode on, and runs it in the
 * WebView as a javascript: URL. A cached response runs at once on the main thread, posted there
 * when called from another thread. The callback runs a network response only when no cached script
 * existed, so the two paths never both run the script.
 */
package com.lanvevex.paysdk.webviews.inject;

import android.content.Context;
import android.webkit.WebView;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;

public final class JsLoader {
	
	public static void injectJsFromUrl(final Context cxt, final WebView view, final String url) {
		// A null view is allowed and only skips the loadUrl calls.
		if (cxt == null || url == null) {
			return;
		}

		try {
			HttpRequestBuilder builder = HttpRequestBuilder.create(cxt, url).setCacheEnabled(true).setAsync(true);
			final String script = builder.getCachedResponse();
			builder.setCallback(new HttpRequestBuilder.Callback() {

				@Override
				public void onResponse(String resp) {
					if(StringUtil.isBlank(script)){
						if(resp != null && resp.length() > 0 && view != null){
							
							final String js = "javascript:" + resp ;
							view.loadUrl(js);
						}
					}
				}
			});

			if (!StringUtil.isBlank(script)) {
				if (ThreadUtil2.isMainThread()) {
					if (view != null) {
						view.loadUrl("javascript:" + script);
					}
				} else {
					ThreadUtil2.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (view != null) {
									view.loadUrl("javascript:" + script);
								}
							} catch (Exception e) {
							}
						}
					});
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
