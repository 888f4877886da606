/*
 * Replaces a failed page with the error view: hides the web view, has the dialog create the error
 * view if needed, and moves it into the web view's parent with the web view's layout params so it
 * takes the same spot.
 */
package com.syvolor.activity.webview;

import android.view.View;
import android.view.ViewGroup;

final class ShowErrorViewRunnable implements Runnable {
    final WebViewDialog dialog;
    ShowErrorViewRunnable(WebViewDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void run() {
        dialog.webView.setVisibility(View.INVISIBLE);
        dialog.createErrorView();
        if(dialog.errorView != null && dialog.errorView.getParent() != dialog.webView.getParent()) {
            if(dialog.errorView.getParent() != null) {
                ((ViewGroup)dialog.errorView.getParent()).removeView(dialog.errorView);
            }
            ((ViewGroup) dialog.webView.getParent()).addView(dialog.errorView, dialog.webView.getLayoutParams());
        }
    }
}
