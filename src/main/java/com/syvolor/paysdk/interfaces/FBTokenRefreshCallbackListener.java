/*
 * Token refresh result: cancel, failure with an exception, or success with the new token.
 */
package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

public interface FBTokenRefreshCallbackListener extends IPublic {

    void onCancel();

    void onFail(Exception ex);

    void onSucceed(String newToken);

}
