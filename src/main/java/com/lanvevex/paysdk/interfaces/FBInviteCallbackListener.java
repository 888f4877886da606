/*
 * Ends an FB invite request in one of four ways: a cancel, a token error with a message, success
 * with a result string, or failure with the exception.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface FBInviteCallbackListener extends IPublic {

    void onCancel();

    void onTokenError(String errorMsg);

    void onSendFBInviteRequestSuccess(String result);

    void onSendFBInviteRequestFail(Exception e);
}
