/*
 * Callbacks for a web view being opened, and closed with a string.
 */
package com.syvolor.paysdk.webviews;

public interface GLCWebviewCallbackListener {
    void onCloseWebview(String paramString);

    void onOpenWebview();
}
