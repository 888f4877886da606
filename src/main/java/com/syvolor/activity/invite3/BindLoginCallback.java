/*
 * Receives the outcome of the Facebook bind request started by GraphMeCallback, holding the Graph
 * me JSON and the Facebook user id it was created with. On success it installs a Facebook Profile
 * built from that JSON and shows a toast. It then stores the Facebook id and name against the
 * current game uid and re-runs the binding check so the invite flow can continue. Each failure
 * closes loading and shows a confirm dialog whose listener leads back to the helper.
 */
package com.syvolor.activity.invite3;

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

final class BindLoginCallback implements LoginCallback {
    final GraphMeCallback outer;
    final JSONObject object;
    final String fbUid;

    BindLoginCallback(GraphMeCallback pouter, JSONObject o, String fb) {
        outer = pouter;
        object = o;
        fbUid = fb;
    }

    @Override
    public void onLoginSuccess(AccountInfo info) {
        Context ctx = outer.owner.context;
        DialogHelper.dismissLoading();
        String result = "";
        try {
            String fbName = object.optString("name");
            // optString returns an empty string for a missing key, so link is never null here and
            // Uri.parse receives the empty string.
            String link = object.optString("link");
            Profile profile = new Profile(
                    fbUid,
                    object.optString("first_name"),
                    object.optString("middle_name"),
                    object.optString("last_name"),
                    object.optString("name"),
                    link != null ? Uri.parse(link) : null);
            Profile.setCurrentProfile(profile);

            result = ResourceUtil2.getString(ctx, "witchsplay_invite_bind_succeed", "");
            ToastUtil.showShortAtCenter(result, ctx);

            // The binding is stored under the game uid so that buildRequestParams can later send
            // it as fbuid and fbname for accounts that did not log in through Facebook.
            String gameUid = SyvolorAccountManager.getInstance(ctx).getCurrentGameUid(ctx);
            SyvolorAccountManager.setGameUidBindFbNickName(ctx, gameUid, fbName);
            SyvolorAccountManager.setGameUidBindFbUid(ctx, gameUid, fbUid);

            // Re-enters checkFbBinding, which asks the server for the bind status again and opens
            // the invite dialog once the token matches the bound account.
            outer.owner.helper.checkFbBinding(ctx);
        } catch (Exception e) {
            LogUtil.d("e:" + e.toString());
            result = ResourceUtil2.getString(ctx, "witchsplay_fbactivity_hint_no_network", "");
            int confirmLayout = ResourceUtil2.getResourceId(ctx, "layout", "x_witchsplay_daily_activity_confirm_dialog");
            DialogHelper.showConfirmWithDim(ctx, confirmLayout, result, new BindSuccessDialogListener(this), 0.5f);
        }
    }

    @Override
    public void onLoginFailed(int code, String errorMessage) {
        // A two-argument failure uses BindFailDialogListener, whose confirm retries the Facebook
        // login; the sub-code variant below only offers onStart.
        DialogHelper.dismissLoading();
        int confirmLayout = ResourceUtil2.getResourceId(outer.owner.context, "layout", "x_witchsplay_daily_activity_confirm_dialog");
        DialogHelper.showConfirmWithDim(outer.owner.context, confirmLayout, errorMessage, new BindFailDialogListener(this), 0.5f);
    }

    @Override
    public void onLoginFailed(int code, int subCode, String errorMessage) {
        DialogHelper.dismissLoading();
        int confirmLayout = ResourceUtil2.getResourceId(outer.owner.context, "layout", "x_witchsplay_daily_activity_confirm_dialog");
        DialogHelper.showConfirmWithDim(outer.owner.context, confirmLayout, errorMessage, new BindErrorDialogListener(this), 0.5f);
    }

    @Override
    public void onLoginForbidden(String message) {
        // A forbidden account only closes loading and logs, with no dialog and no helper callback.
        DialogHelper.dismissLoading();
        LogUtil.e("forbidden account");
    }
}
