/*
 * Generic callback that carries a key and a message string.
 */
package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

public interface UniversalCallback extends IPublic {

    void onCallback(String key, String message);
}
