/*
 * Handles the confirm dialog shown when the Facebook user bound to the game account does not match
 * the current token, or the token is missing or expired. Confirming logs out and starts a new
 * Facebook login. If the new token is unexpired and belongs to the bound user id, the Graph
 * profile is fetched and an OauthLoginTask with type 2 checks it against the server. A passed
 * check reports true. A token for another user brings the same prompt back with a fresh listener.
 * Fetch or server failures end with false through DismissDialogListener, and so does cancel.
 */
package com.syvolor.activity.callback;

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

/**
 * userId and nick are the Facebook id and name the server reported as bound. invite and callback
 * are handed to every follow-up listener, so a chain of retries still ends in the same
 * InviteDoneCallback.
 */
final class ReloginDialogListener implements DialogHelper.DialogCallback {
    final FacebookInvite.InviteDoneCallback callback;
    final String userId;
    final String nick;
    final Context context;
    final FacebookInvite invite;

    ReloginDialogListener(FacebookInvite invite, FacebookInvite.InviteDoneCallback callback,
            Context context, String userId, String nick) {
        this.invite = invite;
        this.callback = callback;
        this.context = context;
        this.userId = userId;
        this.nick = nick;
    }

    /**
     * Removes any loading indicator still visible before ending with false.
     */
    @Override
    public void onCancel() {
        DialogHelper.dismissLoading();
        callback.onInviteDone(false);
    }

    @Override
    public void onConfirm() {
        // These marks are for tracking only. One records a missing or expired token and the other
        // a token for another user. The logout and login below start in every case.
        if (AccessToken.getCurrentAccessToken() == null
                || AccessToken.getCurrentAccessToken().isExpired()) {
            // 用户没有登陆FB,或者Token过期,需要重新登陆
            TrackingHelper.logMark(context, "fbinvite", "clickinvitetoloadfb");
        } else if (AccessToken.getCurrentAccessToken() != null
                && !AccessToken.getCurrentAccessToken().getUserId().equals(userId)) {
            // 用户已经登陆FB了，但登陆的FB跟绑定的FB不是同一个帐号
            TrackingHelper.logMark(context, "fbinvite", "clickinvitetochangefb");
        }

        // Logging out first means the token read in onSuccess belongs to this new login.
        FacebookLoginManager.logout();
        // context must be an Activity, or this cast throws ClassCastException.
        FacebookLoginManager.login((Activity) context, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                final AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                // Login reported success but left no token. The cached Profile is cleared, the
                // account-change text is shown with the bound nick, and either button ends with
                // false.
                if (currentAccessToken == null) {
                    // 没有取得facebook登陆信息
                    Profile.setCurrentProfile(null);
                    String content = String.format(
                                    ResourceUtil2.getString(context,
                                            "witchsplay_invite_fb_change", ""), nick);
                    DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout",
                                    "witchsplay_confirm_dialog_invite"), content,
                            new DismissDialogListener(invite, callback));
                } else {
                    // Only an unexpired token for the bound userId goes on to the Graph request
                    // and the server check.
                    if (AccessToken.getCurrentAccessToken() != null
                            && !AccessToken.getCurrentAccessToken().isExpired()
                            && AccessToken.getCurrentAccessToken().getUserId().equals(userId)) {
                        // 如果判断是同一个FBID,则获取当前的FB信息,然后向SDK服务器检查是否是同一个用户
                        Utility.getGraphMeRequestWithCacheAsync(currentAccessToken.getToken(),
                                new Utility.GraphMeRequestWithCacheCallback() {
                                    @Override
                                    public void onSuccess(final JSONObject object) {
                                        final String id = object.optString("id");
                                        LogUtil.e("fbuserid:" + id);
                                        // Expiry in seconds, clamped to fit an int. For example,
                                        // 5,000,000,000,000 ms becomes 5,000,000,000 s, which
                                        // exceeds Integer.MAX_VALUE and is clamped to 2147483647
                                        // rather than wrapping in the cast.
                                        final int fbExpireTime = (int) Math.min(currentAccessToken
                                                .getExpires().getTime() / 1000L, Integer.MAX_VALUE);
                                        final String name = object.optString("name");
                                        // The token string and the Graph id must both be non-blank
                                        // for the server check. Otherwise the Profile is still
                                        // replaced, and the flow ends with the account-change
                                        // prompt.
                                        if (!StringUtil.isBlank(currentAccessToken.getToken())
                                                && !StringUtil.isBlank(id)) {
                                            // 使用oauth登陆,检查是否匹配绑定信息.
                                            new OauthLoginTask(context, 2
                                                    , id, currentAccessToken.getToken(), fbExpireTime
                                                    , name, new LoginCallback() {
                                                // Type 2 is the same login type value that invite()
                                                // checks on the current account. After the server
                                                // accepts the login, the current token is read
                                                // again. It must still be unexpired and belong to
                                                // userId before true is reported.
                                                @Override
                                                public void onLoginSuccess(AccountInfo accountInfo) {
                                                    // A mismatch here shows the relogin prompt again
                                                    // with a new listener carrying the same id and name,
                                                    // so the user can retry as often as they confirm.
                                                    if (AccessToken.getCurrentAccessToken() != null
                                                            && !AccessToken.getCurrentAccessToken()
                                                            .isExpired()
                                                            && AccessToken.getCurrentAccessToken()
                                                            .getUserId().equals(userId)) {
                                                        // 同一个FB,并且上报后服务器返回OK,那么就成功了
                                                        callback.onInviteDone(true);
                                                    } else {
                                                        // 给出说明提示用户,并且选择让用户重新登录同一个FB
                                                        DialogHelper.showConfirm(context,
                                                                ResourceUtil2.getResourceId(context,
                                                                        "layout", "witchsplay_confirm_dialog_invite"),
                                                                ResourceUtil2.getString(context,
                                                                        "witchsplay_fbactivity_hint_ask_to_relogin_binded_fb",
                                                                        "") + nick, new ReloginDialogListener(invite, callback, context, userId, nick));
                                                    }
                                                }

                                                // Each server-side failure, of either failure
                                                // signature or a forbidden account, shows the
                                                // account-change text with the bound nick and ends
                                                // with false through DismissDialogListener.
                                                @Override
                                                public void onLoginFailed(final int msgId,
                                                        final String msg) {
                                                    // 登录失败,提示用户登录的FB和绑定的FB不同
                                                    String content = String
                                                            .format(
                                                                    ResourceUtil2
                                                                            .getString(
                                                                                    context,
                                                                                    "witchsplay_invite_fb_change",
                                                                                    ""), nick);
                                                    DialogHelper.showConfirm(context,
                                                            ResourceUtil2.getResourceId(context,
                                                                    "layout",
                                                                    "witchsplay_confirm_dialog_invite"),
                                                            content, new DismissDialogListener(invite,
                                                                    callback));
                                                }

                                                @Override
                                                public void onLoginFailed(final int msgId,
                                                        final int errId, final String msg) {
                                                    String content = String
                                                            .format(
                                                                    ResourceUtil2
                                                                            .getString(
                                                                                    context,
                                                                                    "witchsplay_invite_fb_change",
                                                                                    ""), nick);
                                                    DialogHelper.showConfirm(context,
                                                            ResourceUtil2.getResourceId(context,
                                                                    "layout",
                                                                    "witchsplay_confirm_dialog_invite"),
                                                            content, new DismissDialogListener(invite,
                                                                    callback));
                                                }

                                                // A forbidden account gets the same account-change
                                                // prompt as a failed login, not a separate message.
                                                @Override
                                                public void onLoginForbidden(final String msg) {
                                                    String content = String
                                                            .format(
                                                                    ResourceUtil2
                                                                            .getString(
                                                                                    context,
                                                                                    "witchsplay_invite_fb_change",
                                                                                    ""), nick);
                                                    DialogHelper.showConfirm(context,
                                                            ResourceUtil2.getResourceId(context,
                                                                    "layout",
                                                                    "witchsplay_confirm_dialog_invite"),
                                                            content, new DismissDialogListener(invite,
                                                                    callback));
                                                }
                                            }).login();
                                            // 保存当前FB的Profile
                                            try {
                                                // The Profile is saved after login() has been
                                                // called. Any exception while building it is
                                                // ignored, which leaves the LoginCallback above as
                                                // the only source of the result.
                                                String link = object.optString("link");
                                                Profile.setCurrentProfile(new Profile(id,
                                                        object.optString("first_name"),
                                                        object.optString("middle_name"),
                                                        object.optString("last_name"),
                                                        object.optString("name"), link != null
                                                                ? Uri.parse(link) : null));
                                            } catch (Exception ex) {
                                                // ignore
                                            }
                                        } else {
                                            // With a blank id or token the Graph data still
                                            // replaces the cached Profile before the prompt is
                                            // shown.
                                            String link = object.optString("link");
                                            Profile.setCurrentProfile(new Profile(id,
                                                    object.optString("first_name"),
                                                    object.optString("middle_name"),
                                                    object.optString("last_name"),
                                                    object.optString("name"), link != null
                                                            ? Uri.parse(link) : null));
                                            String content = String.format(
                                                    ResourceUtil2.getString(context,
                                                            "witchsplay_invite_fb_change", ""), nick);
                                            DialogHelper.showConfirm(context,
                                                    ResourceUtil2.getResourceId(context, "layout",
                                                            "witchsplay_confirm_dialog_invite"),
                                                    content, new DismissDialogListener(invite,
                                                            callback));
                                        }
                                    }

                                    // A failed Graph request ends the flow with the account-change
                                    // prompt and false, and no server check runs.
                                    @Override
                                    public void onFailure(FacebookException error) {
                                        // 获取FB信息失败,提示用户
                                        String content = String.format(
                                                ResourceUtil2.getString(context,
                                                        "witchsplay_invite_fb_change", ""), nick);
                                        DialogHelper.showConfirm(context,
                                                ResourceUtil2.getResourceId(context, "layout",
                                                        "witchsplay_confirm_dialog_invite"),
                                                content, new DismissDialogListener(invite,
                                                        callback));
                                    }
                                });
                    } else {
                        // The token is missing, expired or for another user. The condition is read
                        // again, and when it still fails, the relogin prompt returns with a fresh
                        // listener so the user can try another login or cancel.
                        if (AccessToken.getCurrentAccessToken() != null
                                && !AccessToken.getCurrentAccessToken().isExpired()
                                && AccessToken.getCurrentAccessToken().getUserId().equals(userId)) {
                            // 同一个FB,并且上报后服务器返回OK,那么就成功了
                            callback.onInviteDone(true);
                        } else {
                            // 给出说明提示用户,并且选择让用户重新登录同一个FB
                            DialogHelper
                                    .showConfirm(context,
                                            ResourceUtil2.getResourceId(context, "layout",
                                                    "witchsplay_confirm_dialog_invite"),
                                            ResourceUtil2
                                                    .getString(
                                                            context,
                                                            "witchsplay_fbactivity_hint_ask_to_relogin_binded_fb",
                                                            "") + nick,
                                            new ReloginDialogListener(invite, callback, context,
                                                    userId, nick));
                        }
                    }
                }
            }

            // Cancelling or failing the Facebook login ends with false without showing a dialog.
            @Override
            public void onCancel() {
                callback.onInviteDone(false);
            }

            @Override
            public void onError(FacebookException e) {
                callback.onInviteDone(false);
            }
        });
    }
}
