/*
 * Notifies that initialization finished, passing a result code and a message.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface InitCallbackListener extends IPublic {

    void onSdkInitFinished(int code, String message);
}
