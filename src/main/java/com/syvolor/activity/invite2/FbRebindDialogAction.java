/*
 * Confirm-dialog callback asking the user to log in as the Facebook account that the server
 * reports as bound to the game uid. Cancel ends the flow. Confirm logs a tracking mark, logs out,
 * starts a new login and checks the new token against userId. A live matching token leads to a
 * graph profile fetch and an OAuth login of type 2; callback receives success only if that login
 * succeeds and the token still matches. Mismatches and failures either show this dialog again or
 * show a change-account prompt handled by InviteDialogAction.
 */
package com.syvolor.activity.invite2;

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

final class FbRebindDialogAction implements DialogHelper.DialogCallback {
    final FacebookInviter inviter;
    final Context context;
    /**
     * The Facebook id the server reports as bound; the new token must belong to it.
     */
    final String userId;
    /**
     * The bound nickname, used in the prompt texts.
     */
    final String fbName;
    final FacebookInviter.InviteResultCallback callback;

    FbRebindDialogAction(FacebookInviter inviter, Context c, String fbId, String n, FacebookInviter.InviteResultCallback cb) {
        this.inviter = inviter;
        this.context = c;
        this.userId = fbId;
        this.fbName = n;
        this.callback = cb;
    }

    @Override
    public final void onCancel() {
        // Cancel dismisses loading and ends the whole invite flow through the inviter's listener.
        DialogHelper.dismissLoading();
        this.inviter.onFinish();
    }

    @Override
    public final void onConfirm() {
        // 如果当前fb没有登录
        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
            // Tracking only: no live token logs a load mark, a live token for another user logs a
            // change mark, and a live matching token logs nothing.
            TrackingHelper.logMark(context, "fbinvite", "clickinvitetoloadfb");
        } else if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getUserId().equals(userId)) {
            TrackingHelper.logMark(context, "fbinvite", "clickinvitetochangefb");
        }
        // Clears the current session, so the checks below apply to the token from this new login.
        FacebookLoginManager.logout();
        FacebookLoginManager.login((Activity) context, new FacebookCallback() {
            @Override
            public final void onSuccess(Object result) {
                // Read right after the login succeeds; the branches below compare it with the
                // bound id.
                final AccessToken token = AccessToken.getCurrentAccessToken();
                // 先判断FB的Token是否获取成功
                if (token == null) {
                    Profile.setCurrentProfile(null);
                    final String msg = String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), fbName);
                    // InviteDialogAction restarts the flow with onStart on confirm and ends it
                    // with onFinish on cancel.
                    DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), msg, new InviteDialogAction(inviter));
                } else if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired() && AccessToken.getCurrentAccessToken().getUserId().equals(userId)) {
                    // 再判断是否为之前绑定的fb账号
                    Utility.getGraphMeRequestWithCacheAsync(token.getToken(), new Utility.GraphMeRequestWithCacheCallback() {
                        @Override
                        public final void onSuccess(JSONObject object) {
                            String fbUserId = object.optString("id");
                            LogUtil.e("fbuserid:" + fbUserId);
                            // Expiry in seconds since the epoch, capped at Integer.MAX_VALUE so
                            // the int cast cannot wrap; for example, an expiry of 5,000,000 ms
                            // becomes 5,000.
                            int expire_time = (int) Math.min(token.getExpires().getTime() / 1000l, Integer.MAX_VALUE);
                            String nickName = object.optString("name");

                            // A blank token or graph id cannot be used for the OAuth login, so the
                            // profile is set from the graph fields and the change-account prompt
                            // is shown instead.
                            if (StringUtil.isBlank(token.getToken()) || StringUtil.isBlank(fbUserId)) {
                                String accountLink = object.optString("link");
                                Profile.setCurrentProfile(new Profile(fbUserId, object.optString("first_name"), object.optString("middle_name"), object.optString("last_name"), object.optString("name"), accountLink != null ? Uri.parse(accountLink) : null));
                                final String msg = String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), fbName);
                                DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), msg, new InviteDialogAction(inviter));
                            } else {
                                // FB信息OK，开始用FB登陆，进行校验
                                final LoginCallback loginCallback2 = new LoginCallback() {
                                    // After the OAuth login succeeds, the current token is checked
                                    // again against userId. A mismatch reopens this dialog with
                                    // the same id and nickname; a match reports (true, 0, null).
                                    public final void onLoginSuccess(AccountInfo accountInfo) {
                                        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired() || !AccessToken.getCurrentAccessToken().getUserId().equals(userId)) {
                                            // 判断是否是绑定的fb帐号登录着
                                            DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_ask_to_relogin_binded_fb", "") + fbName, new FbRebindDialogAction(inviter, context, userId, fbName, callback));
                                        } else {
                                            callback.onInviteResult(true, 0, null);
                                        }
                                    }

                                    // Both OAuth failure variants and a forbidden account show the
                                    // same change-account prompt.
                                    public final void onLoginFailed(int errorCode, int errorSubCode, String message) {
                                        // 如果绑定FB登录失败
                                        final String msg = String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), fbName);
                                        DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), msg, new InviteDialogAction(inviter));
                                    }

                                    public final void onLoginFailed(int i, String str) {
                                        final String msg = String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), fbName);
                                        DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), msg, new InviteDialogAction(inviter));
                                    }

                                    public final void onLoginForbidden(String str) {
                                        final String msg = String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), fbName);
                                        DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), msg, new InviteDialogAction(inviter));
                                    }
                                };
                                (new OauthLoginTask(context, 2, fbUserId, token.getToken(), expire_time, nickName, loginCallback2)).login();

                                // The profile is set once login() returns, without waiting for the
                                // login result; any exception while building it is ignored.
                                try {
                                    String accountLink = object.optString("link");
                                    Profile.setCurrentProfile(new Profile(fbUserId, object.optString("first_name"), object.optString("middle_name"), object.optString("last_name"), object.optString("name"), accountLink != null ? Uri.parse(accountLink) : null));
                                } catch (Exception e) {
                                }
                            }
                        }

                        @Override
                        public final void onFailure(FacebookException error) {
                            // A failed graph request also shows the change-account prompt.
                            final String msg = String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), fbName);
                            DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), msg, new InviteDialogAction(inviter));
                        }
                    });
                } else {
                    // 判断是否是绑定的fb帐号登录着
                    if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired() || !AccessToken.getCurrentAccessToken().getUserId().equals(userId)) {
                        // 如果绑定FB登录失败
                        DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_ask_to_relogin_binded_fb", "") + fbName, new FbRebindDialogAction(inviter, context, userId, fbName, callback));
                    } else {
                        callback.onInviteResult(true, 0, null);
                    }
                }
            }

            // A cancelled login reports -1 and an SDK error reports -2 to callback.
            // showInviteDialog turns these into onFinish, or into a toast followed by onError.
            public final void onCancel() {
                callback.onInviteResult(false, -1, null);
            }

            public final void onError(FacebookException error) {
                callback.onInviteResult(false, -2, error);
            }

        });

    }
}
