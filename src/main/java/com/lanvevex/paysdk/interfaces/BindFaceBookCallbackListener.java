package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

/**
 * Cancel is reported apart from failure, which carries a code and a message.
 */
public interface BindFaceBookCallbackListener extends IPublic {

    void bindSuccess();

    void bindCancel();

    void bindFail(int errorCode, String errorMsg);
}
