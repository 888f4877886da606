/*
 * Receives the Graph me profile after BindCallback's Facebook login and asks the server, through
 * FacebookBindTask, to bind that Facebook user to the current game account, handing the result to
 * BindLoginCallback. A failed lookup dismisses loading and shows a no-network dialog that restarts
 * the invite.
 */
package com.syvolor.activity.invite;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.internal.Utility;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.register.FacebookBindTask;

import org.json.JSONObject;

final class GraphMeCallback implements Utility.GraphMeRequestWithCacheCallback {
    final InviteManager.BindCallback bindCallback;
    /**
     * Token from the login that triggered the lookup; its value and expiry are sent with the bind.
     */
    final AccessToken token;

    GraphMeCallback(InviteManager.BindCallback bindCallback, AccessToken token) {
        this.bindCallback = bindCallback;
        this.token = token;
    }

    @Override
    public void onSuccess(JSONObject userInfo) {
        String fbUserId = userInfo.optString("id");
        // Expiry in seconds, capped at Integer.MAX_VALUE before the int cast.
        int expiredTimestamp = (int) Math.min(token.getExpires().getTime() / 1000, Integer.MAX_VALUE);
        String userName = userInfo.optString("name");
        // No bind is started when the token or the Graph id is blank.
        if (!StringUtil.isBlank(token.getToken()) && !StringUtil.isBlank(fbUserId)) {
            new FacebookBindTask(bindCallback.context, fbUserId, token.getToken(), userName, expiredTimestamp, new BindLoginCallback(this, userInfo, fbUserId)).bind();

        }
    }

    @Override
    public void onFailure(FacebookException e) {
        DialogHelper.dismissLoading();
        DialogHelper.showConfirm(bindCallback.context, ResourceUtil2.getResourceId(bindCallback.context, "layout", "witchsplay_confirm_dialog_invite"), ResourceUtil2.getString(bindCallback.context, "witchsplay_fbactivity_hint_no_network", ""), new GraphFailRetryListener(this));
    }
}
