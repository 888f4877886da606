/*
 * Receives an account-list result: onSucceed gets an ordered string-to-string map, and onFailed
 * gets an error message.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

import java.util.LinkedHashMap;

public interface AccountListCallback extends IPublic {

    void onSucceed(LinkedHashMap<String, String> historyInfos);

    void onFailed(String errorMsg);

}
