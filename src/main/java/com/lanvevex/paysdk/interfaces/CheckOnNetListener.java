/*
 * Single-method callback that delivers one integer code through CONCallback.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface CheckOnNetListener extends IPublic {

    void CONCallback(int code);
}
