/*
 * Handles the dialog that asks a user, whose game account is bound to a Facebook account, to log
 * into that account. Confirm logs out of Facebook and starts a new login. DefaultLoginCallback
 * then checks that the new token belongs to the bound id, signs the game account in with it
 * through OauthLoginTask, and only then reports success to the InviteResultCallback passed from
 * ensureFbLogin. A wrong account prompts again with a fresh instance of this class, while Graph or
 * login failures show a change-account dialog handled by ReloginDialogListener; a cancelled or
 * failed Facebook login reports codes -1 and -2.
 */
package com.syvolor.activity.invite3;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.Utility;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.callback.FacebookLoginManager;
import com.syvolor.paysdk.register.LoginCallback;
import com.syvolor.paysdk.register.OauthLoginTask;

import org.json.JSONObject;

final class FbLoginFlowCallback implements DialogHelper.DialogCallback {
    /**
     * fbUid and fbName are the bound account returned by the server lookup; every token check
     * compares against fbUid, and fbName fills the prompts.
     */
    final FbInviteHelper helper;
    final Context context;
    final String fbUid;
    final String fbName;
    /**
     * Completed only with success or with codes -1 and -2; the dialog failure paths report through
     * helper instead.
     */
    final FbInviteHelper.InviteResultCallback callback;

    FbLoginFlowCallback(FbInviteHelper pouter, Context ctx, String fid, String fname, FbInviteHelper.InviteResultCallback cb) {
        helper = pouter;
        context = ctx;
        fbUid = fid;
        fbName = fname;
        callback = cb;
    }

    /**
     * Declining the prompt closes loading and ends the flow through the helper's onCancel, without
     * using callback.
     */
    @Override
    public void onCancel() {
        DialogHelper.dismissLoading();
        helper.onCancel();
    }

    /**
     * Only the tracking mark depends on the token: an unexpired token for another Facebook user is
     * marked as a change, a missing or expired token as a fresh login.
     */
    @Override
    public void onConfirm() {
        // facebook登陆
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
            if (AccessToken.getCurrentAccessToken() != null &&
                    !AccessToken.getCurrentAccessToken().getUserId().equals(fbUid)) {
                TrackingHelper.logMark(context, "fbinvite", "clickinvitetochangefb");
            }
        } else {
            TrackingHelper.logMark(context, "fbinvite", "clickinvitetoloadfb");
        }

        // Logs out so the login below starts without a current Facebook session.
        FacebookLoginManager.logout();

        FacebookLoginManager.login(
                (Activity) context,
                new DefaultLoginCallback());
    }

    /**
     * Receives the Facebook login result, but reads the token to compare from AccessToken rather
     * than from the result object.
     */
    private class DefaultLoginCallback implements FacebookCallback {

        @Override
        public void onSuccess(Object o) {
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();

            // A login that leaves no current token is handled like a wrong account: the profile is
            // cleared and the change-account dialog is shown.
            if (accessToken == null) {
                Profile.setCurrentProfile(null);
                DialogHelper.showConfirmWithDim(context, ResourceUtil2.getResourceId(context, "layout", "x_witchsplay_daily_activity_confirm_dialog"),
                        String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), fbName),
                        new ReloginDialogListener(helper), 0.5f);
            } else {
                // Only an unexpired token for the bound fbUid goes on to fetch Graph me data and
                // sign the game account in.
                if (AccessToken.getCurrentAccessToken() != null &&
                        !AccessToken.getCurrentAccessToken().isExpired() &&
                        AccessToken.getCurrentAccessToken().getUserId().equals(fbUid)) {
                    // 和游戏账户绑定的fb一样
                    Utility.getGraphMeRequestWithCacheAsync(accessToken.getToken(),
                            new Utility.GraphMeRequestWithCacheCallback() {
                                @Override
                                public void onSuccess(JSONObject userInfo) {
                                    String fbUserId = userInfo.optString("id");
                                    LogUtil.e("fbuserid:" + fbUserId);
                                    // Expiry is sent in seconds and clamped to int; for example,
                                    // 3,000,000,000,000 ms gives 3,000,000,000 s, which is above
                                    // Integer.MAX_VALUE, so 2147483647 is used.
                                    int fbUserTokenExpiredTime = (int) Math.min(accessToken.getExpires().getTime() / 1000, Integer.MAX_VALUE);
                                    String fbUserName = userInfo.optString("name");
                                    // A blank token or a blank Graph id cannot be used for the
                                    // account login, so the profile is set from the Graph data and
                                    // the change-account dialog is shown instead.
                                    if (StringUtil.isBlank(accessToken.getToken()) ||
                                            StringUtil.isBlank(fbUserId)) {

                                        String link = userInfo.optString("link");
                                        Profile profile = new Profile(
                                                // facebook id
                                                fbUserId,
                                                // first name
                                                userInfo.optString("first_name"),
                                                // middle name
                                                userInfo.optString("middle_name"),
                                                // last name
                                                userInfo.optString("last_name"),
                                                // name
                                                userInfo.optString("name"),
                                                // link uri
                                                link != null ? Uri.parse(link) : null);
                                        Profile.setCurrentProfile(profile);

                                        DialogHelper.showConfirmWithDim(context, ResourceUtil2.getResourceId(context, "layout", "x_witchsplay_daily_activity_confirm_dialog"),
                                                String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), fbName),
                                                new ReloginDialogListener(helper), 0.5f);
                                    } else {
                                        // fb登录
                                        OauthLoginTask task = new OauthLoginTask(
                                                context, 2, fbUserId, accessToken.getToken(),
                                                fbUserTokenExpiredTime, fbUserName,
                                                new LoginCallback() {

                                                    // After the game account login succeeds, the current
                                                    // token is checked against fbUid once more, and a
                                                    // match completes callback with success.
                                                    @Override
                                                    public void onLoginSuccess(AccountInfo info) {
                                                        if (AccessToken.getCurrentAccessToken() != null &&
                                                                !AccessToken.getCurrentAccessToken().isExpired() &&
                                                                AccessToken.getCurrentAccessToken().getUserId().equals(fbUid)) {
                                                            // 已登陆到绑定的fb
                                                            // 没过期
                                                            callback.onResult(true, 0, null);
                                                        } else {
                                                            // 未登陆，过期，登陆到别的fb
                                                            String ask = ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_ask_to_relogin_binded_fb", "") + fbName;
                                                            // A mismatch prompts again with a new instance of
                                                            // this class that carries the same bound account and
                                                            // callback.
                                                            FbLoginFlowCallback callback1 = new FbLoginFlowCallback(helper, context, fbUid, fbName, callback);
                                                            DialogHelper.showConfirmWithDim(context, ResourceUtil2.getResourceId(context, "layout", "x_witchsplay_daily_activity_confirm_dialog"),
                                                                    ask, callback1, 0.5f);
                                                        }
                                                    }

                                                    // Each login failure, like a forbidden account,
                                                    // shows the change-account dialog; its confirm calls
                                                    // the helper's onStart and its cancel calls
                                                    // onCancel, and callback gets no result.
                                                    @Override
                                                    public void onLoginFailed(int i, String s) {
                                                        DialogHelper.showConfirmWithDim(context, ResourceUtil2.getResourceId(context, "layout", "x_witchsplay_daily_activity_confirm_dialog"),
                                                                String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), fbName),
                                                                new ReloginDialogListener(helper), 0.5f);
                                                    }

                                                    @Override
                                                    public void onLoginFailed(int i, int i2, String s) {
                                                        DialogHelper.showConfirmWithDim(context, ResourceUtil2.getResourceId(context, "layout", "x_witchsplay_daily_activity_confirm_dialog"),
                                                                String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), fbName),
                                                                new ReloginDialogListener(helper), 0.5f);
                                                    }

                                                    @Override
                                                    public void onLoginForbidden(String s) {
                                                        DialogHelper.showConfirmWithDim(context, ResourceUtil2.getResourceId(context, "layout", "x_witchsplay_daily_activity_confirm_dialog"),
                                                                String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), fbName),
                                                                new ReloginDialogListener(helper), 0.5f);
                                                    }
                                                });
                                        // Starts the account login with login type 2, the Graph
                                        // id, the token, the expiry in seconds and the Graph name;
                                        // the profile below is set after this call.
                                        task.login();
                                        // Errors while building the Profile are caught and
                                        // ignored, so they cannot reach the login already started.
                                        try{
                                            String link = userInfo.optString("link");
                                            Profile profile = new Profile(
                                                    // facebook id
                                                    fbUserId,
                                                    // first name
                                                    userInfo.optString("first_name"),
                                                    // middle name
                                                    userInfo.optString("middle_name"),
                                                    // last name
                                                    userInfo.optString("last_name"),
                                                    // name
                                                    userInfo.optString("name"),
                                                    // link uri
                                                    link != null ? Uri.parse(link) : null);
                                            Profile.setCurrentProfile(profile);
                                        }catch (Exception e){

                                        }

                                    }
                                }

                                // A failed Graph me request also falls back to the change-account
                                // dialog.
                                @Override
                                public void onFailure(FacebookException e) {
                                    DialogHelper.showConfirmWithDim(context, ResourceUtil2.getResourceId(context, "layout", "x_witchsplay_daily_activity_confirm_dialog"),
                                            String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), fbName),
                                            new ReloginDialogListener(helper), 0.5f);
                                }
                            });
                } else {
                    // Reached with an expired token or a token for another Facebook user. The same
                    // test runs again on the current token, and when it still fails the user is
                    // prompted again for the bound account.
                    if (AccessToken.getCurrentAccessToken() != null &&
                            !AccessToken.getCurrentAccessToken().isExpired() &&
                            AccessToken.getCurrentAccessToken().getUserId().equals(fbUid)) {
                        // 已登陆到绑定的fb
                        // 没过期
                        callback.onResult(true, 0, null);
                    } else {
                        // 未登陆，过期，登陆到别的fb
                        String ask = ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_ask_to_relogin_binded_fb", "") + fbName;
                        FbLoginFlowCallback callback1 = new FbLoginFlowCallback(helper, context, fbUid, fbName, callback);
                        DialogHelper.showConfirmWithDim(context, ResourceUtil2.getResourceId(context, "layout", "x_witchsplay_daily_activity_confirm_dialog"),
                                ask, callback1, 0.5f);
                    }
                }
            }
        }

        /**
         * Cancel and error reach checkFbBinding as codes -1 and -2, which end the flow through
         * onCancel, or through a toast and onError.
         */
        @Override
        public void onCancel() {
            callback.onResult(false, -1, null);
        }

        @Override
        public void onError(FacebookException e) {
            callback.onResult(false, -2, e);
        }
    }
}
