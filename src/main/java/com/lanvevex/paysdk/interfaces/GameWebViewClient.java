/*
 * Abstract web-view client: a game implements the callbacks, while callJavaScript and close
 * forward to a delegate installed with setImpl. Until a delegate is set, both forwarding methods
 * return false and do nothing.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public abstract class GameWebViewClient implements IPublic {

    public abstract void onJavaScriptCall(String callName, String jsonData, JavaScriptResult result);

    public abstract void onClose(String url);

    public abstract void onWebViewLoadingStart(String url);

    public abstract void onWebViewLoadingFinish(String url);

    public abstract void onWebViewError(String errorUrl, Exception e);

    /**
     * Delegate for outgoing calls. It stays null until setImpl runs, and passing null to setImpl
     * restores the false-returning behaviour.
     */
    GameWebViewClient impl;

    public boolean callJavaScript(String callName, String jsonData) {
        return impl != null && impl.callJavaScript(callName, jsonData);

    }

    public boolean close() {
        return impl != null && impl.close();
    }

    public void setImpl(GameWebViewClient impl) {
        this.impl = impl;
    }
}
