/*
 * Result carried back to JavaScript; getValue and getData both return the first argument, which
 * BridgeRequest sets to the serialized JSON reply.
 */
package com.syvolor.facebookActivity.web.bridge;

/***
 * js的返回值
 */
public final class BridgeResult extends BridgeArgs<BridgeResult>{

    public final BridgeResult withMessages(String[] messages) {
        return this.setArgs((Object[]) messages);
    }

    public final Object getValue() {
        return this.getFirstArg();
    }

    public final Object getData() {
        return this.getFirstArg();
    }
}
