/*
 * Handles the confirm dialog shown when the game account is bound to one Facebook user but the
 * live session is missing, expired or for someone else. Confirming logs out and starts a fresh
 * Facebook login. Once that login returns, the new token is compared with the bound user id held
 * here. Only a token for that id leads, through a Graph me lookup and a server OAuth login, to a
 * success report on the InviteCallback. Other outcomes reopen a prompt: either a new instance of
 * this listener for the same bound user, or a ConfirmDialogListener that restarts the flow through
 * InviteManager.onStart.
 */
package com.syvolor.activity.invite;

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

final class BindConfirmListener implements DialogHelper.DialogCallback {
    /**
     * Manager whose onStart and onFinish forward to the invite's RequestCallback; it is also
     * handed to every follow-up dialog listener.
     */
    final InviteManager inviteManager;
    final Context context;
    /**
     * Facebook user id the game account is bound to; a new login counts as success only when its
     * token carries this id.
     */
    final String fbUserId;
    /**
     * Bound Facebook name, appended to or formatted into each re-prompt text.
     */
    final String fbName;
    /**
     * Receives the outcome: (true, 0, null) on success, (false, -1, null) when the Facebook login
     * is cancelled, (false, -2, e) on a login error.
     */
    final InviteManager.InviteCallback callback;

    BindConfirmListener(InviteManager inviteManager, Context ctx, String fbUserId, String fbName, InviteManager.InviteCallback callback) {
        this.inviteManager = inviteManager;
        this.context = ctx;
        this.fbUserId = fbUserId;
        this.fbName = fbName;
        this.callback = callback;
    }

    /**
     * Dismisses any loading indicator and ends the flow through InviteManager.onFinish, which
     * forwards to the invite's listener.
     */
    @Override
    public void onCancel() {
        DialogHelper.dismissLoading();
        inviteManager.onFinish();
    }

    @Override
    public void onConfirm() {
        // Records which case the user is in before the session is replaced: no usable token gives
        // the load mark, a live token for another user gives the change mark, and a live token for
        // the bound user logs nothing.
        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
            TrackingHelper.logMark(context, "fbinvite", "clickinvitetoloadfb");
        } else if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getUserId().equals(fbUserId)) {
            TrackingHelper.logMark(context, "fbinvite", "clickinvitetochangefb");
        }
        // Logout precedes login so that the token read in onSuccess comes from this new login
        // rather than the earlier session.
        FacebookLoginManager.logout();
        FacebookLoginManager.login((Activity) context, new FacebookCallback() {
            @Override
            public void onSuccess(Object result) {
                final AccessToken token = AccessToken.getCurrentAccessToken();
                // No token after a reported success: the current profile is cleared and the change
                // prompt is shown; its confirm calls onStart, its cancel calls onFinish.
                if (token == null) {
                    Profile.setCurrentProfile(null);
                    DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), fbName), new ConfirmDialogListener(inviteManager));


                } else if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired() && AccessToken.getCurrentAccessToken().getUserId().equals(fbUserId)) {
                    // Token is live and matches the bound id: the user's Graph profile is fetched
                    // before the session is registered with the server.
                    Utility.getGraphMeRequestWithCacheAsync(token.getToken(), new Utility.GraphMeRequestWithCacheCallback() {
                        @Override
                        public void onSuccess(JSONObject userInfo) {
                            // This local id comes from the Graph response and shadows the field;
                            // comparisons against the bound id below go through
                            // BindConfirmListener.this.
                            String fbUserId = userInfo.optString("id");
                            LogUtil.e("fbuserid:" + fbUserId);
                            // Expiry is converted from milliseconds to seconds and capped before
                            // the int cast; e.g. 5,000,000,000,000 ms gives 5,000,000,000 s, above
                            // 2,147,483,647, so the cap value is sent.
                            int expiredTimestamp = (int) Math.min(token.getExpires().getTime() / 1000, Integer.MAX_VALUE);
                            String userName = userInfo.optString("name");
                            // Logs only whether a token is present, masking its value.
                            LogUtil.e("fbusertoken:" + (StringUtil.isBlank(token.getToken()) ? "" : "***"));
                            if (!StringUtil.isBlank(token.getToken()) && !StringUtil.isBlank(fbUserId)) {
                                // Server OAuth login with type 2, the Graph id, the token, the
                                // expiry in seconds and the display name; its callbacks decide
                                // whether the invite proceeds.
                                new OauthLoginTask(context, 2, fbUserId, token.getToken(), expiredTimestamp, userName, new LoginCallback() {
                                    @Override
                                    public void onLoginSuccess(AccountInfo accountInfo) {
                                        // Rechecks the token after the server login returns, since
                                        // the session may have changed meanwhile; only a live
                                        // token for the bound id reports success.
                                        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired() && AccessToken.getCurrentAccessToken().getUserId().equals(BindConfirmListener.this.fbUserId)) {
                                            callback.onResult(true, 0, null);
                                        } else {
                                            // Otherwise the relogin prompt is shown again with a
                                            // new listener for the same bound id, so the user can
                                            // retry until they log in with that account or cancel.
                                            DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_ask_to_relogin_binded_fb", "") + fbName, new BindConfirmListener(inviteManager, context, BindConfirmListener.this.fbUserId, fbName, callback));
                                        }
                                    }

                                    @Override
                                    public void onLoginFailed(int statusCode, String msg) {
                                        // Any server login failure falls back to the change
                                        // prompt, whose confirm restarts the whole invite flow.
                                        DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), fbName), new ConfirmDialogListener(inviteManager));
                                    }

                                    @Override
                                    public void onLoginFailed(int forceUpdate, int forceFbUserBind, String msg) {
                                        DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), fbName), new ConfirmDialogListener(inviteManager));
                                    }

                                    @Override
                                    public void onLoginForbidden(String forbidInfo) {
                                        DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), fbName), new ConfirmDialogListener(inviteManager));
                                    }
                                }).login();
                                // After the server login is started, the current profile is also
                                // set from the Graph data; any exception while building it is
                                // ignored.
                                try {
                                    String linkUrl = userInfo.optString("link");
                                    Uri link = linkUrl != null ? Uri.parse(linkUrl) : null;
                                    Profile profile = new Profile(fbUserId, userInfo.optString("first_name"), userInfo.optString("middle_name"), userInfo.optString("last_name"), userInfo.optString("name"), link);
                                    Profile.setCurrentProfile(profile);
                                } catch (Exception e1) {

                                }
                            } else {
                                // Blank token or blank Graph id: no server login is tried, the
                                // profile is still set from the Graph data and the change prompt
                                // is shown.
                                String linkUrl = userInfo.optString("link");
                                Uri link = linkUrl != null ? Uri.parse(linkUrl) : null;
                                Profile profile = new Profile(fbUserId, userInfo.optString("first_name"), userInfo.optString("middle_name"), userInfo.optString("last_name"), userInfo.optString("name"), link);
                                Profile.setCurrentProfile(profile);
                                DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), fbName), new ConfirmDialogListener(inviteManager));
                            }
                        }

                        @Override
                        public void onFailure(FacebookException e) {
                            // A failed Graph lookup is handled like a failed login and shows the
                            // change prompt.
                            DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), fbName), new ConfirmDialogListener(inviteManager));
                        }
                    });
                } else if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired() && AccessToken.getCurrentAccessToken().getUserId().equals(fbUserId)) {
                    callback.onResult(true, 0, null);
                } else {
                    // The new token is expired or belongs to a user other than the bound one, so
                    // the relogin prompt naming the bound account is shown again with a fresh
                    // listener.
                    DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_ask_to_relogin_binded_fb", "") + fbName, new BindConfirmListener(inviteManager, context, fbUserId, fbName, callback));
                }
            }

            // A cancelled Facebook login reports flag -1, which the InviteCallback from
            // InviteManager turns into onFinish.
            @Override
            public void onCancel() {
                callback.onResult(false, -1, null);
            }

            // A Facebook login error reports flag -2 with the exception; InviteManager shows its
            // message as a toast and forwards it to onError.
            @Override
            public void onError(FacebookException e) {
                callback.onResult(false, -2, e);
            }
        });
    }
}
