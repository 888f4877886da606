/*
 * Fetches the current user's Graph "me" data through the SDK's cached request helper, stores it as
 * the current Profile and replies with the raw user JSON. Failures reply with code 1004 and the
 * error message. This runs only after PermissionCommand has confirmed an unexpired token, so the
 * token is read without a null check.
 */
package com.syvolor.facebookActivity.web.command;

import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.Utility;
import com.syvolor.facebookActivity.web.PermissionCommand;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;

import org.json.JSONObject;

public class GetFacebookAccountInfo extends PermissionCommand {
    @Override
    public void doInternal(final BridgeRequest request) {
        Utility.getGraphMeRequestWithCacheAsync(AccessToken.getCurrentAccessToken().getToken(),
                new Utility.GraphMeRequestWithCacheCallback() {
                    @Override
                    public void onSuccess(JSONObject userInfo) {
                        final String facebookAppScopeUserId =
                                userInfo.optString("id");
                        final String facebookLink = userInfo.optString("link");
                        // Setting the current Profile makes these fields available to other SDK
                        // code through Profile.getCurrentProfile.
                        Profile.setCurrentProfile(
                                new Profile(
                                        facebookAppScopeUserId,
                                        userInfo.optString("first_name"),
                                        userInfo.optString("middle_name"),
                                        userInfo.optString("last_name"),
                                        userInfo.optString("name"),
                                        facebookLink != null ? Uri.parse(facebookLink) : null
                                ));
                        // The whole user object goes back as data, so the page sees every field
                        // the Graph call returned.
                        request.succeed(userInfo);
                    }

                    @Override
                    public void onFailure(FacebookException error) {
                        request.fail(1004, error.getMessage());
                    }
                });
    }
}
