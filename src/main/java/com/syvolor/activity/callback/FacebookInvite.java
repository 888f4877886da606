/*
 * Decides whether a Facebook invite may go ahead for the signed-in game account and reports a
 * boolean through InviteDoneCallback. For login type 2, invite() compares the current Facebook
 * access token with the account's oauth id. For other types it asks the server, through
 * queryBindInfo, which Facebook user is bound to the game uid. Missing, expired or mismatched
 * tokens and missing bindings lead to confirm dialogs. These either end with false or log out and
 * start a new Facebook login, whose success runs invite() again, directly or after FbLoginCallback
 * binds the new user on the server.
 */
package com.syvolor.activity.callback;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.Utility;
import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.FacebookLoginManager;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.register.FacebookBindTask;
import com.syvolor.paysdk.register.LoginCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Holds no instance fields. The state these flows read and change lives in the Facebook SDK's
 * current AccessToken and Profile and in SyvolorAccountManager, so repeated invite() calls on the
 * singleton see each other's effects through those.
 */
public final class FacebookInvite {

    /**
     * Final outcome of an invite attempt. Every path here or in ReloginDialogListener that passes
     * true has just checked that the current token is unexpired and that its user id equals the
     * expected Facebook id. Cancelled dialogs, failed logins and server errors pass false.
     */
    public interface InviteDoneCallback {
        void onInviteDone(boolean result);
    }

    /**
     * Result of queryBindInfo. True comes with the bound Facebook id and name and a null
     * exception. False with a null exception means the server reports no binding. False with an
     * exception carries a message that invite() shows in a dialog.
     */
    public interface InviteResultCallback {
        void onInviteResult(boolean result, String fbUserId, String fbName, Exception e);
    }

    /**
     * Lazy holder: the JVM creates INSTANCE when this nested class is first initialized, which
     * happens on the first getInstance() call. Class initialization is thread-safe, so no locking
     * is needed.
     */
    private static final class InstanceHolder {
        public static FacebookInvite INSTANCE = new FacebookInvite();
    }

    public static FacebookInvite getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private FacebookInvite() {
    }

    /**
     * The login paths cast context to Activity, so callers must pass one. The outcome arrives
     * later through callback, after one or more dialogs or logins. When queryBindInfo is used, it
     * arrives from inside the Runnable that queryBindInfo hands to ThreadUtil2.
     */
    final public void invite(final Context context, final InviteDoneCallback callback) {
        // Set to true once the login-type check below has taken over the flow. Only when it stays
        // false is the server asked for binding info.
        boolean prepared = false;
        // The indicator is shown before any check. The first type-2 branch and the server-answer
        // handler dismiss it; the other type-2 branches leave it to showLoginDialog's cancel and
        // failure handlers.
        DialogHelper.showLoading(context);
        AccountInfo currentAccount = SyvolorAccountManager.getInstance(context).getCurrentAccount();
        if (currentAccount.getLoginType() != 2) {
            // 当前登陆不是FB登陆，检查FB绑定信息
            prepared = false;
        } else {
            if (AccessToken.getCurrentAccessToken() != null
                    && !StringUtil.isBlank(currentAccount.getOauthId())
                    && AccessToken.getCurrentAccessToken().getUserId()
                    .equals(currentAccount.getOauthId())) {
                // 当前token和FB登陆是同一个账号，对token有效性进行判断
                DialogHelper.dismissLoading();
                // An expired token for the right user is not reported as a failure. The user is
                // offered a relogin through showLoginDialog, whose success restarts invite() with
                // the new token.
                if (!AccessToken.getCurrentAccessToken().isExpired()) {
                    callback.onInviteDone(true);
                    prepared = true;
                } else {
                    showLoginDialog(context,
                            ResourceUtil2.getString(context,
                                    "witchsplay_fbactivity_hint_ask_to_relogin_fb", ""),
                            currentAccount.getOauthId(), callback);
                    prepared = true;
                }
            } else if (AccessToken.getCurrentAccessToken() != null
                    && !StringUtil.isBlank(currentAccount.getOauthId())
                    && !AccessToken.getCurrentAccessToken().getUserId()
                    .equals(currentAccount.getOauthId())) {
                // 当前token和FB登陆不同，则提示用户他登陆的FB和绑定的FB不同
                showLoginDialog(context, String.format(
                                ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""),
                                currentAccount.getNickName()),
                        currentAccount.getOauthId(), callback);
                prepared = true;
            } else {
                // 当前没有FB的token,显示登录
                showLoginDialog(context,
                        ResourceUtil2.getString(context,
                                "witchsplay_fbactivity_hint_ask_to_relogin_fb", ""),
                        currentAccount.getOauthId(), callback);
                // Reached when there is no token, and also when the account's oauth id is blank
                // even though a token exists, because both earlier tests require a non-blank oauth
                // id.
                prepared = true;
            }
        }

        // prepared is false only for accounts whose login type is not 2, since every type-2 branch
        // above sets it.
        if (!prepared) {
            // 向SDK服务器确认是否绑定FB登陆
            queryBindInfo(context, new InviteResultCallback() {
                @Override
                public void onInviteResult(boolean result, String fbUserId, String fbName,
                        Exception e) {
                    // For a server answer this runs inside queryBindInfo's Runnable. For an empty
                    // game uid it runs synchronously before queryBindInfo returns. Either way the
                    // indicator shown at the start is removed first.
                    DialogHelper.dismissLoading();
                    if (!result) {
                        // 取FB账号绑定数据时候出现异常
                        if (null != e) {
                            LogUtil.e(e);
                            // The message comes from queryBindInfo: the server's state msg, or a
                            // resource string for an empty response, a parse failure or an empty
                            // game uid. Either button ends with false.
                            DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context,
                                    "layout", "witchsplay_confirm_dialog_invite"), e.getMessage(),
                                    new DialogHelper.DialogCallback() {
                                        @Override
                                        public void onCancel() {
                                            callback.onInviteDone(false);
                                        }

                                        @Override
                                        public void onConfirm() {
                                            callback.onInviteDone(false);
                                        }
                                    });
                        } else {
                            // 未绑定FB
                            DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context,
                                    "layout", "witchsplay_confirm_dialog_invite"),
                                    ResourceUtil2.getString(context,
                                            "witchsplay_fbactivity_hint_no_bind_info", ""),
                                    new DialogHelper.DialogCallback() {
                                        @Override
                                        public void onCancel() {
                                            callback.onInviteDone(false);
                                        }

                                        @Override
                                        public void onConfirm() {
                                            // 点击确定重新登录FB进行绑定
                                            TrackingHelper.logMark(context, "fbinvite",
                                                    "clickinvitetobindfb");
                                            SyvolorAccountManager.getInstance(context)
                                                    .getCurrentAccount();
                                            // Logging out before the new login discards the
                                            // current token, so the token FbLoginCallback reads on
                                            // success comes from this login.
                                            FacebookLoginManager.logout();
                                            // Throws ClassCastException here if invite() was given
                                            // a non-Activity context.
                                            FacebookLoginManager.login((Activity) context,
                                                    new FbLoginCallback(context, callback));
                                        }
                                    });
                        }
                    } else {
                        // 已绑定FB,当前FB token有效且与绑定的FBID相同则认为是同一个人,
                        // 否则提示用户重新登录绑定的FB
                        if (AccessToken.getCurrentAccessToken() != null
                                && !AccessToken.getCurrentAccessToken().isExpired()
                                && AccessToken.getCurrentAccessToken().getUserId().equals(fbUserId)) {
                            callback.onInviteDone(true);
                        } else {
                            // The bound name is appended to the resource text as is.
                            // ReloginDialogListener receives the bound id and name so the next
                            // login can be compared against them.
                            DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context,
                                            "layout", "witchsplay_confirm_dialog_invite"),
                                    ResourceUtil2.getString(context,
                                            "witchsplay_fbactivity_hint_ask_to_relogin_binded_fb",
                                            "") + fbName,
                                    new ReloginDialogListener(FacebookInvite.this, callback, context,
                                            fbUserId, fbName));
                        }
                    }
                }
            });
        }
    }

    /**
     * Prompts with content. Cancel ends with false. Confirm logs out of Facebook and starts a new
     * login whose success restarts invite() from the top, so the fresh token passes the same
     * checks again. fbUserId only decides which tracking mark is logged.
     */
    private void showLoginDialog(final Context context, final String content,
            final String fbUserId, final InviteDoneCallback callback) {
        DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout",
                        "witchsplay_confirm_dialog_invite"), content,
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onCancel() {
                        // Dismissed here because the type-2 branches that open this dialog with a
                        // mismatched or missing token leave the indicator visible.
                        DialogHelper.dismissLoading();
                        callback.onInviteDone(false);
                    }

                    @Override
                    public void onConfirm() {
                        // The two marks exclude each other, and neither is logged for an unexpired
                        // token of the bound user. The logout and login below run in every case.
                        if (AccessToken.getCurrentAccessToken() == null
                                || AccessToken.getCurrentAccessToken().isExpired()) {
                            // 用户没有登陆FB,或者Token过期,需要重新登陆
                            TrackingHelper.logMark(context, "fbinvite", "clickinvitetoloadfb");
                        } else if (AccessToken.getCurrentAccessToken() != null
                                && !AccessToken.getCurrentAccessToken().getUserId().equals(fbUserId)) {
                            // 用户已经登陆FB了，但登陆的FB跟绑定的FB不是同一个帐号
                            TrackingHelper.logMark(context, "fbinvite", "clickinvitetochangefb");
                        }

                        // logout() comes before login() so that onSuccess sees a token from this
                        // login rather than the previous one.
                        FacebookLoginManager.logout();
                        FacebookLoginManager.login((Activity) context,
                                new FacebookCallback() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        // Recursive restart: invite() shows a new loading
                                        // indicator and runs every check against the token just
                                        // obtained.
                                        invite(context, callback);
                                    }

                                    @Override
                                    public void onCancel() {
                                        DialogHelper.dismissLoading();
                                        callback.onInviteDone(false);
                                    }

                                    @Override
                                    public void onError(FacebookException e) {
                                        DialogHelper.dismissLoading();
                                        callback.onInviteDone(false);
                                    }
                                });
                    }
                });
    }

    /**
     * Login handler used when no Facebook user is bound yet. On success it fetches the user's
     * Graph profile, asks the server to bind that id and token to the current game account, caches
     * the bound name and id locally and runs invite() again. As an inner class, its invite() calls
     * go to the enclosing singleton. A two-argument bind failure lets the user retry the whole
     * login; other failures end with false.
     */
    final class FbLoginCallback implements FacebookCallback {
        Context context = null;
        InviteDoneCallback callback;

        FbLoginCallback(Context c, InviteDoneCallback callback) {
            context = c;
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object o) {
            LogUtil.d("bfb-onSuccess");
            final AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
            // A reported success that left no token clears the cached Profile and only logs an
            // error.
            if (currentAccessToken == null) {
                Profile.setCurrentProfile(null);
                LogUtil.e("AccessToken null");
            } else {
                // The indicator covers both the Graph request and the bind task. Each Graph and
                // bind result handler below dismisses it.
                DialogHelper.showLoading(context);
                Utility.getGraphMeRequestWithCacheAsync(currentAccessToken.getToken(),
                        new Utility.GraphMeRequestWithCacheCallback() {
                            @Override
                            public void onSuccess(final JSONObject object) {
                                final String id = object.optString("id");
                                // Expiry in whole seconds, clamped to fit an int. An expiry of
                                // Long.MAX_VALUE milliseconds divides to about 9.2e15 seconds, and
                                // Math.min turns that into 2147483647 instead of letting the cast
                                // wrap to a wrong value.
                                final int fbExpireTime =
                                        (int) Math.min(currentAccessToken.getExpires().getTime()
                                                / 1000L, Integer.MAX_VALUE);
                                final String name = object.optString("name");
                                // The token string and the Graph id must both be non-blank before
                                // a bind request is built and started with bind().
                                if (!StringUtil.isBlank(currentAccessToken.getToken())
                                        && !StringUtil.isBlank(id)) {
                                    // 把得到的数据发送到服务器上去进行绑定
                                    new FacebookBindTask(context, id, currentAccessToken.getToken(),
                                            name, fbExpireTime, new LoginCallback() {
                                        @Override
                                        public void onLoginSuccess(AccountInfo accountInfo) {
                                            // On a successful bind, the Graph JSON fetched above
                                            // fills the Profile and the cached names; the bind
                                            // response is not used for them.
                                            DialogHelper.dismissLoading();

                                            // Any exception while building the Profile or updating
                                            // the cache shows the no-network text and ends with
                                            // false, instead of running invite() again.
                                            try {
                                                String fbName = object.optString("name");
                                                String link = object.optString("link");
                                                // optString returns an empty string for a missing
                                                // field, so absent name parts become empty strings.
                                                Profile.setCurrentProfile(new Profile(id,
                                                        object.optString("first_name"),
                                                        object.optString("middle_name"),
                                                        object.optString("last_name"),
                                                        object.optString("name"), link != null
                                                                ? Uri.parse(link) : null));
                                                ToastUtil.showShortAtBottomAlt(ResourceUtil2.getString(
                                                        context,
                                                        "witchsplay_invite_bind_succeed", ""), context);
                                                // 更新缓存nickname
                                                String currentGameUid =
                                                        SyvolorAccountManager.getInstance(
                                                                context).getCurrentGameUid(context);
                                                // The name and id are cached under the current game
                                                // uid, the same entries queryBindInfo writes when
                                                // the server reports a binding.
                                                SyvolorAccountManager.setGameUidBindFbNickName(context,
                                                        currentGameUid, fbName);
                                                SyvolorAccountManager.setGameUidBindFbUid(context,
                                                        currentGameUid, id);

                                                // 重新invite
                                                invite(context, callback);
                                            } catch (Exception e) {
                                                // Only the exception text is logged. The user sees
                                                // the generic no-network message, and either button
                                                // ends with false.
                                                LogUtil.d("e:" + e.toString());
                                                DialogHelper.showConfirm(context,
                                                        ResourceUtil2.getResourceId(context, "layout",
                                                                "witchsplay_confirm_dialog_invite"),
                                                        ResourceUtil2.getString(context,
                                                                "witchsplay_fbactivity_hint_no_network",
                                                                ""), new DialogHelper.DialogCallback() {
                                                            @Override
                                                            public void onCancel() {
                                                                callback.onInviteDone(false);
                                                            }

                                                            @Override
                                                            public void onConfirm() {
                                                                callback.onInviteDone(false);
                                                            }
                                                        });
                                            }
                                        }

                                        // The server message is shown. Cancel ends with false.
                                        // Confirm logs out and starts another login with a fresh
                                        // FbLoginCallback, so the user can retry binding as often
                                        // as they confirm.
                                        @Override
                                        public void onLoginFailed(final int msgId, final String msg) {
                                            DialogHelper.dismissLoading();
                                            DialogHelper.showConfirm(context,
                                                    ResourceUtil2.getResourceId(context, "layout",
                                                            "witchsplay_confirm_dialog_invite"),
                                                    msg,
                                                    new DialogHelper.DialogCallback() {
                                                        @Override
                                                        public void onCancel() {
                                                            // 点击取消直接返回失败
                                                            new Exception(msg);
                                                            callback.onInviteDone(false);
                                                        }

                                                        @Override
                                                        public void onConfirm() {
                                                            // 点击确定重新登录FB进行绑定
                                                            TrackingHelper.logMark(context, "fbinvite",
                                                                    "clickinvitetobindfb");
                                                            // The result of getCurrentAccount() is not kept. The
                                                            // retry goes straight to logout and a new login.
                                                            SyvolorAccountManager.getInstance(context)
                                                                    .getCurrentAccount();
                                                            FacebookLoginManager.logout();
                                                            FacebookLoginManager.login(
                                                                    (Activity) context,
                                                                    new FbLoginCallback(context,
                                                                            callback));
                                                        }
                                                    });
                                        }

                                        // This failure signature offers no retry, and both buttons
                                        // end with false.
                                        @Override
                                        public void onLoginFailed(final int msgId, final int errId,
                                                final String msg) {
                                            DialogHelper.dismissLoading();
                                            DialogHelper.showConfirm(context,
                                                    ResourceUtil2.getResourceId(context, "layout",
                                                            "witchsplay_confirm_dialog_invite"),
                                                    msg,
                                                    new DialogHelper.DialogCallback() {
                                                        @Override
                                                        public void onCancel() {
                                                            new Exception(msg);
                                                            callback.onInviteDone(false);
                                                        }

                                                        @Override
                                                        public void onConfirm() {
                                                            new Exception(msg);
                                                            callback.onInviteDone(false);
                                                        }
                                                    });
                                        }

                                        // A forbidden account ends with false right after the
                                        // indicator is removed, without a dialog.
                                        @Override
                                        public void onLoginForbidden(final String msg) {
                                            DialogHelper.dismissLoading();
                                            LogUtil.e("forbidden account");
                                            callback.onInviteDone(false);
                                        }
                                    }).bind();
                                }
                            }

                            // The Graph request failed, so no bind was attempted. The no-network
                            // text is shown, and either button ends with false.
                            @Override
                            public void onFailure(FacebookException error) {
                                DialogHelper.dismissLoading();
                                DialogHelper.showConfirm(context,
                                        ResourceUtil2.getResourceId(context, "layout",
                                                "witchsplay_confirm_dialog_invite"),
                                        ResourceUtil2.getString(context,
                                                "witchsplay_fbactivity_hint_no_network", ""),
                                        new DialogHelper.DialogCallback() {

                                            @Override
                                            public void onCancel() {
                                                callback.onInviteDone(false);
                                            }

                                            @Override
                                            public void onConfirm() {
                                                callback.onInviteDone(false);
                                            }
                                        });
                            }
                        });
            }
        }

        /**
         * Cancelling the Facebook login ends with false without a dialog. An error also shows a
         * bind-failure toast before ending with false.
         */
        @Override
        public void onCancel() {
            LogUtil.d("bfb-onCancel");
            callback.onInviteDone(false);
        }

        @Override
        public void onError(FacebookException error) {
            LogUtil.d("bfb-onError" + error.toString());
            ToastUtil.showLongAtCenter(ResourceUtil2.getString(context,
                    "witchsplay_invite_bind_fail", ""), context);
            callback.onInviteDone(false);
        }
    }

    /**
     * 查询当前游戏帐号是否已经绑定了FB,结果通过callback返回
     */
    public static void queryBindInfo(final Context context, final InviteResultCallback callback) {
        LogUtil.d("gabifs-s");
        // With a null context the method returns without calling callback.
        if (null == context) {
            LogUtil.e("gabifs-c-null");
            return;
        }

        // The game uid keys both the server query and the local cache entries written on a
        // positive answer.
        final String gameUid =
                SyvolorAccountManager.getInstance(context).getCurrentGameUid(context);
        // An empty uid skips the request. The error is reported synchronously from the else
        // branch, before this method returns.
        if (!TextUtils.isEmpty(gameUid)) {
            // The request and all of its callback calls run inside this Runnable rather than
            // directly in the caller's code.
            ThreadUtil2.runInNewThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("gameuid", gameUid));
                        // Milliseconds as a decimal string. It is sent as a parameter and also
                        // mixed into the signature: for gameuid "42" and timestamp "1000" the
                        // digest input is "421000".
                        final String timestamp = "" + System.currentTimeMillis();
                        params.add(new BasicNameValuePair("timestamp", timestamp));
                        String digest = FileDigest.digest(gameUid + timestamp);
                        // The sign is the 16 characters at indexes 8 to 23 of the digest. A digest
                        // shorter than 24 characters throws here and is reported through the catch
                        // below like a network failure.
                        final String sign = digest.substring(8, 24);
                        params.add(new BasicNameValuePair("sign", sign));
                        final String url = UrlConfig.bindGetBindInfoUrl();
                        HeaderManager.instance.getHeaders();

                        String sendRes = HttpRequestBuilder.newRequest(context, url, params,
                                HeaderManager.instance.getHeaders()).withCache(false)
                                .withRetry(false).execute();
                        // An empty response string is reported as a network failure in the else
                        // branch below.
                        if (!TextUtils.isEmpty(sendRes)) {
                            JSONObject jobj = new JSONObject(sendRes);
                            // Expected layout: state.code, plus state.msg when code is not 0; on
                            // success data.bf, bm, bp, fb and fbId. getJSONObject, getInt and
                            // getString throw when a key is missing, and the catch reports that as
                            // a network failure.
                            JSONObject stateobj = jobj.getJSONObject("state");
                            int c = stateobj.getInt("code");
                            // Code 0 means the query was answered. Any other code passes state.msg
                            // to the caller as the exception message.
                            if (c == 0) {
                                JSONObject jdata = jobj.getJSONObject("data");
                                int bf = jdata.getInt("bf");
                                jdata.getInt("bm");
                                jdata.getInt("bp");
                                String fb = jdata.getString("fb");
                                String fbId = jdata.getString("fbId");
                                // Only bf == 1 counts as bound. The id and name are then cached
                                // under this game uid before the callback runs.
                                if (bf == 1) {
                                    SyvolorAccountManager
                                            .setGameUidBindFbUid(context, gameUid, fbId);
                                    SyvolorAccountManager.setGameUidBindFbNickName(context,
                                            gameUid, fb);
                                    callback.onInviteResult(true, fbId, fb, null);
                                } else {
                                    // 未绑定FB
                                    callback.onInviteResult(false, null, null, null);
                                }
                            } else {
                                LogUtil.e("gabifs-c!=0:" + c);
                                String m = stateobj.getString("msg");
                                LogUtil.e("gabifs-c!=0-m:" + m);
                                callback.onInviteResult(false, null, null, new Exception(m));
                            }
                        } else {
                            // Empty response: the caller gets the no-network resource text as the
                            // exception message.
                            LogUtil.e("gabifs-r-null");
                            callback.onInviteResult(false, null, null, new Exception(
                                    ResourceUtil2.getString(context,
                                            "witchsplay_fbactivity_hint_no_network", "")));
                        }
                    } catch (Exception e) {
                        // Every failure inside the Runnable, from the sign substring through JSON
                        // parsing, reaches the caller as the same no-network message.
                        LogUtil.e("gabifs-e1:" + e.toString());
                        callback.onInviteResult(false, null, null, new Exception(
                                ResourceUtil2.getString(context,
                                        "witchsplay_fbactivity_hint_no_network", "")));
                    }
                }
            });
        } else {
            // The uid error text goes to the caller as an exception, so invite() shows it in its
            // error dialog.
            LogUtil.d("gabifs-g-null");
            callback.onInviteResult(false, null, null, new Exception(
                    ResourceUtil2.getString(context, "witchsplay_invite_gameuid_error", "")));
        }
    }
}
