/*
 * Receives the result of the server-side Facebook bind started from GraphMeCallback. On success it
 * sets the SDK's current profile from the graph fields, toasts success, caches the bound nickname
 * and id under the current game uid and calls showInviteDialog, which verifies the binding again.
 * Failures dismiss loading and show a confirm dialog that routes back to the inviter:
 * BindFailRetryAction for the two-argument failure, BindFailAction for the sub-code failure and
 * BindErrorAction when the success path throws.
 */
package com.syvolor.activity.invite2;

import android.content.Context;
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

final class FbBindLoginListener implements LoginCallback {
    final GraphMeCallback graphCallback;
    /**
     * The graph profile response; its name fields and link build the Profile.
     */
    final JSONObject graphObject;
    final String fbUserId;

    FbBindLoginListener(GraphMeCallback callback, JSONObject obj, String id) {
        this.graphCallback = callback;
        this.graphObject = obj;
        this.fbUserId = id;
    }

    @Override
    public final void onLoginSuccess(AccountInfo accountInfo) {
        DialogHelper.dismissLoading();
        final Context context = this.graphCallback.loginCallback.context;
        try {
            String fbNickName = this.graphObject.optString("name");
            Profile profile;
            String accountLink = this.graphObject.optString("link");
            // optString returns an empty string for a missing field, so an absent link is still
            // parsed into a Uri rather than passed as null.
            profile = new Profile(this.fbUserId, this.graphObject.optString("first_name"), this.graphObject.optString("middle_name"), this.graphObject.optString("last_name"), this.graphObject.optString("name"), accountLink != null ? Uri.parse(accountLink) : null);
            Profile.setCurrentProfile(profile);
            ToastUtil.showShortAtBottomAlt(ResourceUtil2.getString(context, "witchsplay_invite_bind_succeed", ""), context);
            String gameUid = SyvolorAccountManager.getInstance(context).getCurrentGameUid(context);

            SyvolorAccountManager.setGameUidBindFbNickName(context, gameUid, fbNickName);
            SyvolorAccountManager.setGameUidBindFbUid(context, gameUid, this.fbUserId);
            // Restarts from the verification step, so the new binding is checked before the dialog
            // is built.
            this.graphCallback.loginCallback.inviter.showInviteDialog(context);
        } catch (Exception e) {
            LogUtil.d("e:" + e.toString());
            final int layoutId = ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite");
            DialogHelper.showConfirm(context, layoutId, ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_no_network", ""), new BindErrorAction(this));
        }
    }

    @Override
    public final void onLoginFailed(int i, String str) {
        DialogHelper.dismissLoading();
        final int layoutId = ResourceUtil2.getResourceId(this.graphCallback.loginCallback.context, "layout", "witchsplay_confirm_dialog_invite");
        DialogHelper.showConfirm(this.graphCallback.loginCallback.context, layoutId, str, new BindFailRetryAction(this));
    }

    @Override
    public final void onLoginFailed(int i, int errorSubCode, String str) {
        DialogHelper.dismissLoading();
        final int layoutId = ResourceUtil2.getResourceId(this.graphCallback.loginCallback.context, "layout", "witchsplay_confirm_dialog_invite");
        DialogHelper.showConfirm(this.graphCallback.loginCallback.context, layoutId, str, new BindFailAction(this));
    }

    @Override
    public final void onLoginForbidden(String str) {
        // A forbidden account only dismisses loading and logs; no dialog or listener call follows.
        DialogHelper.dismissLoading();
        LogUtil.e("forbidden account");
    }
}
