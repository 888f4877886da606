/*
 * Click handler for the error view's reload control; it reloads whatever page the dialog's web
 * view currently holds.
 */
package com.syvolor.activity.webview;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
    final WebViewDialog dialog;
    ReloadClickListener(WebViewDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.webView.reload();
    }
}
