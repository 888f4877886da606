/*
 * Delivers an FB friends fetch as one string on success, or otherwise as an exception or a
 * token-error message.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface FetchFBFriendsCallbackListener extends IPublic {

    void onFetchFBFriendsSuccess(String friends);

    void onFetchFBFriendsFail(Exception e);

    void onTokenError(String errorMsg);
}
