/*
 * Invite request outcomes: cancel, success with a request ID, failure with an exception, or a
 * token error message.
 */
package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

public interface FBInviteCallbackListener extends IPublic {

    void onCancel();

    void onSendFBInviteRequestSuccess(String requestId);

    void onSendFBInviteRequestFail(Exception ex);

    void onTokenError(String errorMsg);

}
