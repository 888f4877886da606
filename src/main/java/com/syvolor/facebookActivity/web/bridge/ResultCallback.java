/*
 * Receives the outcome of a bridge request; BridgeRequest passes null when the reply text is
 * blank.
 */
package com.syvolor.facebookActivity.web.bridge;

/**
 * 请求返回结果
 */
public interface ResultCallback {
  void onResult(BridgeResult bridgeResult);
}
