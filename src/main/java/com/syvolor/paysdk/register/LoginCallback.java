/*
 * Receives a login outcome: success with the account, failure with or without an HTTP code, or a
 * forbidden message.
 */
package com.syvolor.paysdk.register;

import com.syvolor.paysdk.account.AccountInfo;

public interface LoginCallback {
    void onLoginSuccess(AccountInfo accountInfo);

    void onLoginFailed(int httpCode, int errorCode, String errorMsg);

    void onLoginFailed(int errorCode, String errorMsg);

    void onLoginForbidden(String forbidMsg);
}
