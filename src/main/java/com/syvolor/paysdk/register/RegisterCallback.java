/*
 * Receives a registration outcome: the account on success, or an error code and message.
 */
package com.syvolor.paysdk.register;

import com.syvolor.paysdk.account.AccountInfo;

public interface RegisterCallback {

    void onRegisterSuccess(AccountInfo accountInfo);

    void onRegisterFailed(int errorCode, String errorMsg);

}
