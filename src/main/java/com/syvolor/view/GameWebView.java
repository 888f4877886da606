package com.syvolor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.paysdk.interfaces.GameWebViewClient;
import com.lanvevex.paysdk.interfaces.JavaScriptResult;

import org.json.JSONObject;

/**
 * The web view of GameWebViewDialog. Page events go to the game's GameWebViewClient; the page
 * reaches the game through the "myAndroid" object: call(method, data, callbackJs) hands the call
 * to onJavaScriptCall, whose answer runs callbackJs(answer) in the page; close() closes the dialog.
 */
public class GameWebView extends WebView {

    boolean destroyed = false;
    private GameWebViewDialog dialog;
    private GameWebViewClient gameClient;

    public GameWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setBackgroundColor(Color.WHITE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (gameClient != null) {
                    gameClient.onWebViewLoadingStart(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (gameClient != null) {
                    gameClient.onWebViewLoadingFinish(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (gameClient != null) {
                    gameClient.onWebViewError(failingUrl, new Exception(errorCode + ": " + description));
                }
            }
        });
        addJavascriptInterface(new Bridge(), "myAndroid");
    }

    public final void setDialog(GameWebViewDialog dialog) {
        this.dialog = dialog;
    }

    public final void setGameClient(GameWebViewClient client) {
        this.gameClient = client;
    }

    final class Bridge {
        @JavascriptInterface
        public void call(final String method, final String data, final String callbackJs) {
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    final GameWebViewClient client = gameClient;
                    if (client == null) {
                        return;
                    }
                    client.onJavaScriptCall(method, data, new JavaScriptResult() {
                        @Override
                        public void onJsResult(String result) {
                            client.callJavaScript(callbackJs, JSONObject.quote(result == null ? "" : result));
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void close() {
            if (dialog != null) {
                dialog.closeDialog();
            }
        }
    }
}
