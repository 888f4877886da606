/*
 * Single-method callback that delivers one boolean flag through CMCallback.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface CMCallbackListener extends IPublic{

    void CMCallback(boolean isCM);
}
