/*
 * Login and register callbacks. onStart gets the account id; onSucceed gets the uid, session
 * token, nickname, id and an integer type; onFailed gets a message, a sub-message and a code.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface LoginAndRegisterCallback extends IPublic {

    void onSucceed(String accountUid, String accountSessionToken, String accountNickName, String accountId,
                   int accountType);

    void onFailed(String errorMsg, String errorSubMsg, int code);

    void onStart(String accountId);

}
