/*
 * Switches the dialog into full-screen page mode and loads url there. It hides the navigation
 * panel and sets atFullScreenPage, after which showNaviButton, hideNaviButton and addNativeView
 * return early. It then lifts the web view out of the framed layout into contentLayout at full
 * size, adds a top-right close button, and sets flags that the dialog's load callbacks consume.
 */
package com.syvolor.activity.webview;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvevex.common.system.ResourceUtil2;
import com.syvolor.paysdk.ResourceUtils;

final class ShowFullScreenRunnable implements Runnable {
    final WebViewDialog dialog;
    final String url;
    ShowFullScreenRunnable(WebViewDialog dialog, String url) {
        this.dialog = dialog;
        this.url = url;
    }
    @Override
    public void run() {
        dialog.hideNaviButton();
        dialog.atFullScreenPage = true;

        // Nothing happens once destroyWebView has nulled the web view.
        if(dialog.webView != null && dialog.contentLayout != null) { // 切换准备阶段

            // 从contentLayout中移除activityLayout, 从webviewContainer中移除webView
            if(dialog.contentLayout.findViewWithTag(dialog.activityLayoutTag) != null && dialog.activityLayout != null) {
                dialog.contentLayout.removeView(dialog.activityLayout);
            }
            if(dialog.webviewContainer != null && dialog.webviewContainer.findViewWithTag(dialog.webViewTag) != null) {
                dialog.webviewContainer.removeView(dialog.webView);
            }
            // If freezeScreenSize already moved the web view into contentLayout, only its params
            // change, since a view cannot be added to a parent twice.
            if(dialog.contentLayout.findViewWithTag(dialog.webViewTag) == null) {
                dialog.contentLayout.addView(dialog.webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            } else {
                dialog.webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            }

            // Built once and kept in the field, so later switches reuse the same button.
            if(dialog.fullScreenCloseButton == null) {
                dialog.fullScreenCloseButton = new ImageView(dialog.contentLayout.getContext());
                ((ImageView)dialog.fullScreenCloseButton).setImageDrawable(ResourceUtils.getDrawable(dialog.contentLayout.getContext(), ResourceUtil2.getResourceId(dialog.contentLayout.getContext(), "drawable", "game_activity_webview_close")));
            }
            dialog.activityLayout.setVisibility(View.GONE);
            // The tag check stops a repeat run from adding the button or its listener again; the
            // button is 33dp square, pinned to the top-right corner.
            if(dialog.contentLayout.findViewWithTag(dialog.fullScreenCloseTag) == null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(com.syvolor.activity.webview.WebViewDialog.dpToPx(dialog.getContext(), 33), com.syvolor.activity.webview.WebViewDialog.dpToPx(dialog.getContext(), 33));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                dialog.fullScreenCloseButton.setTag(dialog.fullScreenCloseTag);
                dialog.fullScreenCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.destroyWebView();
                        if(dialog.closeListener != null) {
                            dialog.closeListener.notifyClosed(true);
                        }
                    }
                });
                dialog.contentLayout.addView(dialog.fullScreenCloseButton, layoutParams);
            }

            // onHistoryUpdated then clears history and cache once, so Back cannot return to the
            // framed pages, and onLoadFinish calls freezeScreenSize, which here takes its
            // contentLayout branch.
            dialog.clearHistoryPending = true;
            dialog.webView.setBackgroundColor(0xFFFFFFFF);
            dialog.contentLayout.setBackgroundColor(0xFFFFFFFF);
            dialog.freezeScreenPending = true;
            dialog.webView.loadUrl(url);
        }
    }
}
