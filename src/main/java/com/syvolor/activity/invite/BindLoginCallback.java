/*
 * Receives the server's answer to binding a Facebook account to the current game account, after
 * GraphMeCallback has started FacebookBindTask. On success it publishes the Facebook profile,
 * reopens the invite dialog and caches the binding under the current game uid. On failure it shows
 * a dialog whose listener either restarts the invite or retries the Facebook login. The context
 * and InviteManager are reached through graphMeCallback.bindCallback.
 */
package com.syvolor.activity.invite;

import android.net.Uri;

import com.facebook.Profile;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.register.LoginCallback;

import org.json.JSONObject;

final class BindLoginCallback implements LoginCallback {
    final GraphMeCallback graphMeCallback;
    /**
     * Graph me response for the user being bound; it supplies the name fields and the link for the
     * Profile.
     */
    final JSONObject object;
    /**
     * Graph id of that user, stored as the bound Facebook uid.
     */
    final String fbUserId;

    BindLoginCallback(GraphMeCallback graphMeCallback, JSONObject object, String fbUserId) {
        this.graphMeCallback = graphMeCallback;
        this.object = object;
        this.fbUserId = fbUserId;
    }

    /**
     * Each outcome dismisses the loading shown by BindCallback before anything else.
     */
    @Override
    public void onLoginSuccess(AccountInfo accountInfo) {
        DialogHelper.dismissLoading();
        try {
            String fbName = object.optString("name");
            String linkUrl = object.optString("link");
            Uri link = linkUrl != null ? Uri.parse(linkUrl) : null;
            Profile profile = new Profile(fbUserId, object.optString("first_name"), object.optString("middle_name"), object.optString("last_name"), object.optString("name"), link);
            Profile.setCurrentProfile(profile);
            // The success toast and the reopened invite dialog come before the binding is cached;
            // showInviteDialog runs the binding check again from the start.
            ToastUtil.showShortAtBottomAlt(ResourceUtil2.getString(graphMeCallback.bindCallback.context, "witchsplay_invite_bind_succeed", ""), graphMeCallback.bindCallback.context);
            graphMeCallback.bindCallback.inviteManager.showInviteDialog(graphMeCallback.bindCallback.context);
            String gameUid = SyvolorAccountManager.getInstance(graphMeCallback.bindCallback.context).getCurrentGameUid(graphMeCallback.bindCallback.context);
            SyvolorAccountManager.setGameUidBindFbNickName(graphMeCallback.bindCallback.context, gameUid, fbName);
            SyvolorAccountManager.setGameUidBindFbUid(graphMeCallback.bindCallback.context, gameUid, fbUserId);
        } catch (Exception e) {
            // Any exception in the steps above switches to a no-network dialog whose two buttons
            // both restart the invite via onStart.
            LogUtil.d("e:" + e.toString());
            int layout = ResourceUtil2.getResourceId(graphMeCallback.bindCallback.context, "layout", "witchsplay_confirm_dialog_invite");
            DialogHelper.showConfirm(graphMeCallback.bindCallback.context, layout, ResourceUtil2.getString(graphMeCallback.bindCallback.context, "witchsplay_fbactivity_hint_no_network", ""), new ErrorRetryListener(this));
        }
    }

    /**
     * Two-argument failure shows the server message; confirming that dialog runs the Facebook
     * login and bind again.
     */
    @Override
    public void onLoginFailed(int statusCode, String msg) {
        DialogHelper.dismissLoading();
        DialogHelper.showConfirm(graphMeCallback.bindCallback.context, ResourceUtil2.getResourceId(graphMeCallback.bindCallback.context, "layout", "witchsplay_confirm_dialog_invite"), msg, new LoginFailRetryListener(this));
    }

    /**
     * Three-argument failure shows the server message; both buttons of that dialog restart the
     * invite via onStart.
     */
    @Override
    public void onLoginFailed(int forceUpdate, int forceFbUserBind, String msg) {
        DialogHelper.dismissLoading();
        DialogHelper.showConfirm(graphMeCallback.bindCallback.context, ResourceUtil2.getResourceId(graphMeCallback.bindCallback.context, "layout", "witchsplay_confirm_dialog_invite"), msg, new LoginFailRetryListener2(this));
    }

    /**
     * Forbidden account: loading is dismissed and the case is only logged, with no dialog and no
     * call to the invite listener.
     */
    @Override
    public void onLoginForbidden(String forbidInfo) {
        DialogHelper.dismissLoading();
        LogUtil.e("forbidden account");
    }
}
