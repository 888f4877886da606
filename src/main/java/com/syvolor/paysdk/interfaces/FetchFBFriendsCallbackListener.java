/*
 * Friend fetch result: the friends list as one string, an exception, or a token error message.
 */
package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

public interface FetchFBFriendsCallbackListener extends IPublic {

    void onFetchFBFriendsSuccess(String friendsList);

    void onFetchFBFriendsFail(Exception ex);

    void onTokenError(String errorMsg);

}
