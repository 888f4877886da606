/*
 * Base for commands callable from JavaScript: invoke handles a request and replies through it, and
 * the register, unregister and finish hooks do nothing unless overridden.
 */
package com.syvolor.facebookActivity.web.bridge;

/**
 * java和JS的桥
 */
public abstract class BridgeCommand {
    public abstract void invoke(BridgeRequest bridgeRequest);

    public abstract Object returnValue(String functionName, Object... args);

    public void unregister() {

    }

    public void register() {
    }

    public void finish() {
    }
}
