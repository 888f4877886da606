package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

/**
 * Generic callback; receivers use name to decide how to read Value.
 */
public interface UniversalCallback extends IPublic {
    //name param value return  string
    void onCallback(String name, String Value);

}
