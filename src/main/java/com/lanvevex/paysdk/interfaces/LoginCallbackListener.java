/*
 * Delivers a login result as a code, a message and a user name.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface LoginCallbackListener extends IPublic {

    void onLoginCallback(int code, String message, String userName);
}
