package com.syvolor.facebookActivity;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lanvevex.common.util.LogUtil;
import com.syvolor.callback.ResponseListener;
import com.syvolor.paysdk.callback.HeaderManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public final class FacebookWebDialog implements ResponseListener {
    AlertDialog dialog;
    RelativeLayout.LayoutParams dialogParams;
    EditText inputField;
    long lastBackPressTime = 0;
    View loadingView;
    View rootView;
    WebView webView;

    private FacebookWebDialog() {
    }

    FacebookWebDialog(byte b) {
        this();
    }

    static final class InstanceHolder {
        static FacebookWebDialog instance = new FacebookWebDialog((byte) 0);
    }

    @Override
    public final void onResult(String str) {
        this.loadingView.setVisibility(View.GONE);
        this.inputField.setText(str);
    }

    @Override
    public final void onLoadStart() {
        this.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onComplete() {
        if (this.webView != null) {
            this.webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.removeAllViews();
                    webView.destroy();
                    dialog.dismiss();
                    dialog = null;
                    webView = null;
                    rootView = null;
                }
            });
        }
    }

    public static FacebookWebDialog getInstance() {
        return InstanceHolder.instance;
    }

    public final void loadUrl(final String str) {
        if (this.webView != null) {
            this.webView.post(new Runnable() {
                @Override
                public final void run() {
                    Map<String, String> headerMap = new HashMap<>();
                    for (Header next : HeaderManager.instance.getHeaders()) {
                        headerMap.put(next.getName(), next.getValue());
                    }
                    webView.loadUrl(str, headerMap);
                }
            });
        } else {
            LogUtil.e("FacebookActivityViewController-LoadUrl-webvie-null");
        }
    }

    public final View getRootView() {
        return this.rootView;
    }

    final long doubleClickInterval = 1000;
}
