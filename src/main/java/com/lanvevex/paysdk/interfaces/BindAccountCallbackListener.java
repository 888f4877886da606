/*
 * Reports an FB binding outcome. Success carries the uid, account and nickname strings, and
 * failure carries an error message.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface BindAccountCallbackListener extends IPublic {

    void onbindFBSuccess(String uid, String account, String nickname);

    void onbindFBFailed(String errorMsg);
}
