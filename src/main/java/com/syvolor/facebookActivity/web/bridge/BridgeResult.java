package com.syvolor.facebookActivity.web.bridge;

/***
 * js的返回值
 */
public final class BridgeResult extends BridgeArgs<BridgeResult>{
}
