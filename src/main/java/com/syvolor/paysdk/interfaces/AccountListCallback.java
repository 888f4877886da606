/*
 * Delivers accounts as a LinkedHashMap, which keeps insertion order, or an error string.
 */
package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

import java.util.LinkedHashMap;

public interface AccountListCallback extends IPublic{

    void onSucceed(LinkedHashMap<String, String> accountList);

    void onFailed(String error);
}
