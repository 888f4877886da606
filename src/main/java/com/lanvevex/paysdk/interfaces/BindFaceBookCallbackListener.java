/*
 * Receives a bind outcome: success, cancel, or failure with code and message.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface BindFaceBookCallbackListener extends IPublic {

    void bindSuccess();

    void bindCancel();

    void bindFail(int errorCode, String errorMsg);
}
