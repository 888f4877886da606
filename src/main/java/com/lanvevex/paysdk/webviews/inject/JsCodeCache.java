/*
 * Runs cached JavaScript source in a WebView. The URL is trimmed and mapped to a key by
 * GLC_JSCode_Loader, and the matching script from the in-memory table runs as a javascript: URL. A
 * null view or url, a missing entry or any thrown error ends the call with only a log line or a
 * stack trace.
 */
package com.lanvevex.paysdk.webviews.inject;

import android.webkit.WebView;

import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.webviews.manager.GLC_JSCode_Loader;

import java.util.Hashtable;

public final class JsCodeCache {

    public final void injectCachedJs(WebView view, String url) {
        if (view == null || url == null) {
            return;
        }

        try {
            // A null table is recreated and the lookup is skipped for this call, so nothing runs
            // until a later call.
            if (jsCache == null) {
                jsCache = new Hashtable<String, String>();
            } else {
                LogUtil.d(String.format("loadJsForCurrentUrl:[%s]", url));
                String key = GLC_JSCode_Loader.getInstance().getKeyByURL(url.trim());
                String js = jsCache.get(key);
                if (js != null) {
                    view.loadUrl("javascript:" + js);
                    LogUtil.d(String.format("loadJsForCurrentUrl:[%s],Found Js Code", url));
                } else {
                    LogUtil.d(String.format("loadJsForCurrentUrl:[%s],js Not Found", url));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private Hashtable<String, String> jsCache = new Hashtable<String, String>();

    private static JsCodeCache instance = null;

    public static JsCodeCache getInstance() {
        if (instance == null) {
            instance = new JsCodeCache();
        }
        return instance;
    }

}
