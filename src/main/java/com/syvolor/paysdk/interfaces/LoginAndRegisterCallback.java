/*
 * Start, success or failure stages; success and failure both carry an integer state.
 */
package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

public interface LoginAndRegisterCallback extends IPublic {

    void onStart(String jsonMap);

    void onSucceed(String client_id, String uid, String auth, String tag, int state);

    void onFailed(String jsonMap, String code, int state);
}
