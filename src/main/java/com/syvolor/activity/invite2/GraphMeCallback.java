/*
 * Continues a bind after a Facebook login. With the graph profile and the login's token, it starts
 * the server-side FacebookBindTask, whose outcome goes to FbBindLoginListener. A failed graph
 * request dismisses loading and shows the no-network dialog, handled by GraphErrorAction.
 */
package com.syvolor.activity.invite2;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.internal.Utility;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.register.FacebookBindTask;

import org.json.JSONObject;

final class GraphMeCallback implements Utility.GraphMeRequestWithCacheCallback {
    final FacebookInviter.FbLoginCallback loginCallback;
    final AccessToken accessToken;

    GraphMeCallback(FacebookInviter.FbLoginCallback callback, AccessToken tok) {
        this.loginCallback = callback;
        this.accessToken = tok;
    }

    @Override
    public final void onSuccess(JSONObject object) {
        String fbUserId = object.optString("id");
        // Token expiry converted from milliseconds to seconds and capped at Integer.MAX_VALUE
        // before the int cast.
        int expire_time = (int) Math.min(accessToken.getExpires().getTime() / 1000l, Integer.MAX_VALUE);
        String name = object.optString("name");
        // The bind starts only when both the token and the graph id are non-blank; otherwise this
        // method returns without any further call.
        if (!StringUtil.isBlank(accessToken.getToken()) && !StringUtil.isBlank(fbUserId)) {
            FacebookBindTask bindTask = new FacebookBindTask(this.loginCallback.context, fbUserId, accessToken.getToken(), name, expire_time, new FbBindLoginListener(this, object, fbUserId));
            bindTask.bind();
        }
    }

    @Override
    public final void onFailure(FacebookException error) {
        DialogHelper.dismissLoading();
        DialogHelper.showConfirm(this.loginCallback.context, ResourceUtil2.getResourceId(this.loginCallback.context, "layout", "witchsplay_confirm_dialog_invite"), ResourceUtil2.getString(this.loginCallback.context, "witchsplay_fbactivity_hint_no_network", ""), new GraphErrorAction(this));
    }
}
