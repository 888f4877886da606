/*
 * Blanks the dialog's web view, then sets a load-finish listener that passes
 * ShowFullScreenRunnable with the stored url to the main-thread runner.
 */
package com.syvolor.activity.webview;

import android.os.Build;

import com.lanvevex.common.system.ThreadUtil2;

final class ResetAndLoadRunnable implements Runnable {
    final WebViewDialog dialog;
    final String url;
    ResetAndLoadRunnable(WebViewDialog dialog, String url) {
        this.dialog = dialog;
        this.url = url;
    }
    @Override
    public void run() {
        if (Build.VERSION.SDK_INT < 18) {
            dialog.webView.clearView();
        } else {
            dialog.webView.loadUrl("about:blank");
        }

        // WebViewDialog's onLoadFinish calls this listener and then nulls it, so it fires for one
        // finished load only.
        dialog.loadFinishListener = new WebViewDialog.LoadFinishListener() {
            @Override
            public void onLoadFinish() {
                ThreadUtil2.runOnMainThread(new ShowFullScreenRunnable(dialog, url));
            }
        };
    }
}
