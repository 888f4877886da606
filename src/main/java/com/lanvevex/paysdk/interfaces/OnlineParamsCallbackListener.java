/*
 * Delivers online parameters as a string-to-string map in a single call.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

import java.util.Map;

public interface OnlineParamsCallbackListener extends IPublic {

    void onlineParamsCallback(Map<String, String> onlineParamsMap);
}
