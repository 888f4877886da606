/*
 * Same login result shape as LoginCallbackListener: code, message and user name.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface LoginWithActivityCallbackListener extends IPublic {

    void onLoginCallback(int code, String message, String userName);
}
