/*
 * Passes user name, uid and token on a successful bind, or an error message.
 */
package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

public interface BindAccountCallbackListener extends IPublic {

    void onbindFBSuccess(String userName, String uid, String token);

    void onbindFBFailed(String errorMsg);

}
