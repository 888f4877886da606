/*
 * Handles the Graph me result for the token from a bind login. When both the token and the Graph
 * id are present, it asks FacebookBindTask to bind that Facebook account to the current game
 * account, and BindLoginCallback handles the answer. A failed Graph request closes loading and
 * shows the no-network hint, whose buttons send onStart to the helper's listener.
 */
package com.syvolor.activity.invite3;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.internal.Utility;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.register.FacebookBindTask;

import org.json.JSONObject;

final class GraphMeCallback implements Utility.GraphMeRequestWithCacheCallback {
    final FbInviteHelper.FbBindCallback owner;
    final AccessToken token;

    GraphMeCallback(FbInviteHelper.FbBindCallback o, AccessToken tk) {
        owner = o;
        token = tk;
    }

    @Override
    public void onSuccess(final JSONObject userInfo) {
        String fbUserId = userInfo.optString("id");
        // Token expiry in seconds, clamped to int for FacebookBindTask; for example,
        // 3,000,000,000,000 ms would exceed the limit and become 2147483647.
        int fbUserTokenExpiredTime = (int)Math.min(token.getExpires().getTime()/1000, Integer.MAX_VALUE);
        String fbUserName = userInfo.optString("name");
        // With a blank token or id, no bind starts and no dialog or callback follows, so the
        // loading shown by FbBindCallback stays up.
        if (!StringUtil.isBlank(token.getToken()) &&
                !StringUtil.isBlank(fbUserId)) {
            // fb绑定
            FacebookBindTask task = new FacebookBindTask(
                    owner.context, fbUserId, token.getToken(),
                    fbUserName, fbUserTokenExpiredTime,
                    new BindLoginCallback(this, userInfo, fbUserId));
            task.bind();
        }
    }

    @Override
    public void onFailure(FacebookException e) {
        DialogHelper.dismissLoading();
        DialogHelper.showConfirmWithDim(owner.context, ResourceUtil2.getResourceId(owner.context, "layout", "x_witchsplay_daily_activity_confirm_dialog"),
                ResourceUtil2.getString(owner.context, "witchsplay_fbactivity_hint_no_network", ""), new GraphMeFailDialogListener(this), 0.5f);
    }
}
