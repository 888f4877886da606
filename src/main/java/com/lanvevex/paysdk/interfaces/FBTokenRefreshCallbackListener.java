/*
 * Ends an FB token refresh with a new token string, an exception, or a cancel.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface FBTokenRefreshCallbackListener extends IPublic {

    void onSucceed(String newToken);

    void onFail(Exception e);

    void onCancel();

}
