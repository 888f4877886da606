/*
 * Replies with the current token's user id, token string and expiry, under the keys facebook_uid,
 * facebook_tokoen and facebook_expires. PermissionCommand calls this only while the token is
 * unexpired.
 */
package com.syvolor.facebookActivity.web.command;

import com.facebook.AccessToken;
import com.syvolor.facebookActivity.web.PermissionCommand;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFacebookInfoCommand extends PermissionCommand {
    @Override
    public void doInternal(final BridgeRequest request) {
        try {
            JSONObject facebookInfo = new JSONObject();
            facebookInfo.put("facebook_uid", AccessToken.getCurrentAccessToken().getUserId());
            facebookInfo.put("facebook_tokoen", AccessToken.getCurrentAccessToken().getToken());
            // getExpires returns a Date, so the serialized reply carries the Date's text form
            // rather than a number.
            facebookInfo.put("facebook_expires", AccessToken.getCurrentAccessToken().getExpires());
            request.succeed(facebookInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            request.fail(e.getMessage());
        }
    }

}
