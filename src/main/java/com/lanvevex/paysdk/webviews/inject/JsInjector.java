/*
 * Maps a trimmed page URL to a key through GLC_JSCode_Loader; if the table holds a script URL for
 * that key, it hands that URL to JsLoader.injectJsFromUrl with the application context.
 */
package com.lanvevex.paysdk.webviews.inject;

import android.content.Context;
import android.webkit.WebView;

import com.syvolor.paysdk.webviews.manager.GLC_JSCode_Loader;

import java.util.Hashtable;

public final class JsInjector {
	
    private Hashtable<String, String> jsCache = new Hashtable<String, String>();

    private static JsInjector instance = null;

    public void injectJs(Context cxt, WebView view, String url) {

        if (cxt == null || view == null || url == null) {
            return;
        }

        try {
            // Unlike JsCodeCache, the lookup still runs after a null table is recreated; it just
            // finds nothing.
            if (jsCache == null) {
                jsCache = new Hashtable<String, String>();
            }

            String key = GLC_JSCode_Loader.getInstance().getKeyByURL(url.trim());
            String jsUrl = jsCache.get(key);
            if (jsUrl != null) {
                JsLoader.injectJsFromUrl(cxt.getApplicationContext(), view, jsUrl);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    public static JsInjector getInstance() {
        if (instance == null) {
            instance = new JsInjector();
        }
        return instance;
    }

}
