/*
 * Delivers online parameters as a map of string keys to string values.
 */
package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

import java.util.Map;

public interface OnlineParamsCallbackListener extends IPublic {

    void onlineParamsCallback(Map<String, String> paramsMap);
}
