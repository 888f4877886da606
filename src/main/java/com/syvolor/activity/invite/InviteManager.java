/*
 * Singleton that drives the Facebook invite flow for the current game account. invite stores a
 * RequestCallback as the single listener. showInviteDialog then checks that a live Facebook
 * session matches the account's own or server-bound Facebook id, prompting the user to log in or
 * bind until it does, and on success builds the invite panel on the main thread and loads friends
 * with FriendsListTask. sendGameRequest shows the Facebook game request dialog with the
 * server-supplied title and message, and RequestDialogCallback and SendInviteTask report the
 * result. buildRequestParams and signParams produce the signed parameters shared by the HTTP
 * tasks.
 */
package com.syvolor.activity.invite;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.Utility;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvolor.activity.callback.RequestCallback;
import com.syvolor.activity.view.MyCheckBox;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.FacebookLoginManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class InviteManager implements RequestCallback {
    /**
     * Single listener for the current invite, replaced by each invite call; every forwarding
     * method below checks it for null, and the invite panel receives the same reference.
     */
    RequestCallback listener;
    /**
     * Game request title and message; the defaults apply until FriendsListTask overwrites them
     * from the server response.
     */
    String title = "title";
    String message = "msg";

    public static InviteManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder class: the instance is created when the holder is first used, which is what makes
     * getInstance lazy.
     */
    static final class InstanceHolder {
        public static InviteManager instance = new InviteManager();
    }

    /**
     * Starts an invite with a listener that ignores lifecycle events and only tags the request
     * parameters.
     */
    public void invite(final Context context) {
        invite(context, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onResult(List<NameValuePair> params) {
                // Adds from=invite to every list built by buildRequestParams; it is added before
                // signing, so the sign covers it.
                params.add(new BasicNameValuePair("from", "invite"));
            }
        });
    }

    /**
     * Logs the click, stores the listener and starts the binding check; the listener is set first
     * because the dialogs and tasks reach it through this manager.
     */
    public void invite(Context ctx, RequestCallback callback) {
        TrackingHelper.logMark(ctx, "fbinvite", "click_invitation");
        this.listener = callback;
        showInviteDialog(ctx);
    }

    final void showInviteDialog(final Context ctx) {
        DialogHelper.showLoading(ctx);
        checkFacebookBinding(ctx, new InviteCallback() {
            @Override
            public void onResult(boolean success, int flag, final Exception e) {
                if (success) {
                    // The callback can arrive on the BindInfoFetcher thread, and views must be
                    // created on the main thread, so the panel is built there.
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // 构建邀请面板并加载好友列表
                            InvitePanel panel = InvitePanel.InstanceHolder.instance;
                            Context context = ctx;
                            // The panel gets the same listener, so its events reach the invite
                            // caller directly.
                            panel.listener = listener;
                            // Closes a panel left open by a previous invite before its views are
                            // replaced.
                            if (panel.dialog != null && panel.dialog.isShowing()) {
                                panel.dialog.dismiss();
                            }
                            ImageLoader.getInstance().clearMemoryCache();
                            ViewGroup group = (ViewGroup) ResourceUtils.inflate(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_fb_invite"), null);
                            // Title and background drawables are applied only when findResourceId
                            // returns a non-zero id.
                            int titleId = ResourceUtil2.findResourceId(context, "drawable", "witchsplay_fb_invite_title");
                            if (titleId != 0) {
                                Drawable drawable = context.getResources().getDrawable(titleId);
                                ((ImageView) group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_fb_invite_title"))).setImageDrawable(drawable);
                            }
                            if (ResourceUtil2.findResourceId(context, "drawable", "witchsplay_fb_invite_bg") != 0) {
                                Drawable drawable = context.getResources().getDrawable(ResourceUtil2.findResourceId(context, "drawable", "witchsplay_fb_invite_bg"));
                                // setBackground exists only from API 16; older versions use
                                // setBackgroundDrawable.
                                if (Build.VERSION.SDK_INT >= 16) {
                                    group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_fb_invite_bg")).setBackground(drawable);
                                } else {
                                    group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_fb_invite_bg")).setBackgroundDrawable(drawable);
                                }
                            }
                            panel.listView = (ListView) group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_fb_invite_list"));
                            panel.sendButton = (Button) group.findViewById(ResourceUtil2.getResourceId(context, "id", "btn_send"));
                            panel.sendButton.setOnClickListener(new SendButtonListener(panel, context));
                            panel.chooseAllBox = (MyCheckBox) group.findViewById(ResourceUtil2.getResourceId(context, "id", "btn_choose_all"));
                            panel.chooseAllBox.setOnClickListener(new ChooseAllClickListener(panel, context));
                            panel.chooseAllBox.setCheckListener(new ChooseAllCheckListener(panel));
                            panel.closeButton = (Button) group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_btn_close"));
                            panel.closeButton.setOnClickListener(new CloseButtonListener(panel));
                            panel.friendListContent = group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_friend_list_content"));
                            panel.errorContent = group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplsy_invite_error_content"));
                            panel.giftContentText = (TextView) group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_fb_invite_title_hint_text_gift_content"));
                            panel.succeedGiftContentText = (TextView) group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_fb_invite_title_hint_text_succeed_gift_content"));
                            panel.giftNameText = (TextView) group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_fb_invite_title_hint_text_gift_name"));
                            panel.succeedGiftNameText = (TextView) group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_fb_invite_title_hint_text_succeed_gift_name"));
                            panel.selectAllRewardHint = (TextView) group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_select_all_reward_hint"));
                            panel.selectAllRewardEndHint = (TextView) group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_select_all_reward_end_hint"));
                            ImageLoader.getInstance().stop();
                            // The adapter also serves as the list's scroll listener.
                            panel.adapter = panel.new FriendListAdapter(context, panel.listView);
                            panel.listView.setOnScrollListener(panel.adapter);
                            panel.listView.setAdapter(panel.adapter);
                            panel.listView.setDivider(new ColorDrawable(0));
                            // No visible divider, only a 30-pixel gap between rows.
                            panel.listView.setDividerHeight(30);
                            panel.dialog = DialogHelper.createDialog(group, context);
                            // Back and outside touches do not close the dialog; key presses go to
                            // DialogKeyListener.
                            panel.dialog.setCancelable(false);
                            panel.dialog.setOnKeyListener(new DialogKeyListener(panel));
                            // Loading is shown again while FriendsListTask runs on its own thread;
                            // FriendListLoadCallback receives its result.
                            DialogHelper.showLoading(context);
                            InviteManager manager = InstanceHolder.instance;
                            FriendListLoadCallback loadCallback = new FriendListLoadCallback(panel, context);
                            ThreadUtil2.runInNewThread(new FriendsListTask(manager, context, loadCallback));
                        }
                    });
                } else {
                    // Flags come from the login prompts: -1 when the Facebook login is cancelled,
                    // -2 when it fails.
                    switch (flag) {
                        case -1:
                            // A cancelled login ends the invite without a message.
                            onFinish();
                            return;
                        case -2:
                            // The error's own message is shown when present, otherwise a generic
                            // invite error; onError receives the exception, which may be null.
                            if (e != null) {
                                LogUtil.e(e);
                                ToastUtil.showLongAtCenter(e.getMessage(), ctx);
                            } else {
                                ToastUtil.showLongAtCenter(ResourceUtil2.getString(ctx, "witchsplay_invite_error", ""), ctx);
                            }
                            onError(e);
                            return;
                        // Any other flag only shows the generic error toast and does not notify
                        // the listener.
                        default:
                            ToastUtil.showLongAtCenter(ResourceUtil2.getString(ctx, "witchsplay_invite_error", ""), ctx);
                            return;
                    }
                }
            }
        });
    }

    /**
     * Builds the parameters shared by the friend list and send-invite requests for the current
     * account, role and server.
     */
    final
    List<NameValuePair> buildRequestParams(Context context) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        AccountInfo info = SyvolorAccountManager.getInstance(context).getCurrentAccount();
        String gameUid = SyvolorAccountManager.getInstance(context).getCurrentGameUid(context);
        String bindFbUid = SyvolorAccountManager.getGameUidBindFbUid(context, gameUid);
        String bindFbName = SyvolorAccountManager.getGameUidBindFbNickName(context, gameUid);
        // For login type 2 the account's own oauth id and nickname are sent as fbuid and fbname;
        // other types send the binding cached by BindInfoFetcher or BindLoginCallback for the
        // current game uid.
        if (info.getLoginType() == 2) {
            params.add(new BasicNameValuePair("fbuid", info.getOauthId()));
            params.add(new BasicNameValuePair("fbname", info.getNickName()));
        } else {
            params.add(new BasicNameValuePair("fbuid", bindFbUid));
            params.add(new BasicNameValuePair("fbname", bindFbName));
        }
        // Requires a current access token; a null token throws a NullPointerException here.
        params.add(new BasicNameValuePair("fbtoken", AccessToken.getCurrentAccessToken().getToken()));
        params.add(new BasicNameValuePair("cpid", PaySdkConfig.getInstance(context).getCpid()));
        params.add(new BasicNameValuePair("gameid", PaySdkConfig.getInstance(context).getGameIdForLog()));
        params.add(new BasicNameValuePair("pn", context.getPackageName()));
        params.add(new BasicNameValuePair("serverid", SyvolorAccountManager.getInstance(context).getCurrentServerID(context)));
        params.add(new BasicNameValuePair("servername", SyvolorAccountManager.getInstance(context).getCurrentServerName(context)));
        params.add(new BasicNameValuePair("gameuid", SyvolorAccountManager.getInstance(context).getCurrentAccount().getGameUid()));
        params.add(new BasicNameValuePair("rolename", SyvolorAccountManager.getInstance(context).getCurrentRoleName(context)));
        params.add(new BasicNameValuePair("roleid", SyvolorAccountManager.getInstance(context).getCurrentRoleIDUseGameUidInplace(context)));
        params.add(new BasicNameValuePair("sessionToken", SyvolorAccountManager.getInstance(context).getCurrentAccount().getSessionToken()));
        // Lets the listener add or change parameters before the caller signs them; the default
        // invite listener appends from=invite.
        onResult(params);
        return params;
    }

    /**
     * Decides whether a usable Facebook session exists for the current account and reports
     * success, or shows a dialog that leads to login or binding. Login type 2 is checked locally
     * against the account's oauth id; other types ask the server for the bound Facebook id through
     * BindInfoFetcher.
     */
    private void checkFacebookBinding(final Context ctx, @NonNull final InviteCallback callback) {
        final AccountInfo info = SyvolorAccountManager.getInstance(ctx).getCurrentAccount();
        boolean async = false;
        if (info.getLoginType() == 2) {
            // Token belongs to the account's own Facebook id: success if it is live, otherwise a
            // prompt to log in again.
            if (AccessToken.getCurrentAccessToken() != null && !StringUtil.isBlank(info.getOauthId()) && AccessToken.getCurrentAccessToken().getUserId().equals(info.getOauthId())) {
                DialogHelper.dismissLoading();
                if (!AccessToken.getCurrentAccessToken().isExpired()) {
                    callback.onResult(true, 0, null);
                } else {
                    showBindDialog(ctx, ResourceUtil2.getString(ctx, "witchsplay_fbactivity_hint_ask_to_relogin_fb", ""), info.getOauthId(), callback);
                }
            } else if (AccessToken.getCurrentAccessToken() != null && !StringUtil.isBlank(info.getOauthId()) && !AccessToken.getCurrentAccessToken().getUserId().equals(info.getOauthId())) {
                // Token belongs to a different Facebook user: the change prompt names the
                // account's nickname.
                showBindDialog(ctx, String.format(ResourceUtil2.getString(ctx, "witchsplay_invite_fb_change", ""), info.getNickName()), info.getOauthId(), callback);
            } else {
                // No token or no oauth id: a plain prompt to log in again.
                showBindDialog(ctx, ResourceUtil2.getString(ctx, "witchsplay_fbactivity_hint_ask_to_relogin_fb", ""), info.getOauthId(), callback);
            }
            // Marks the local path as handled so the server lookup below is skipped.
            async = true;
        }
        if (!async) {
            // Called either directly, when the game uid is empty, or from the BindInfoFetcher
            // thread.
            BindInfoCallback bindCallback = new BindInfoCallback() {
                @Override
                public void onBindInfo(boolean bindOrNot, String fbUserId, final String fbName, Exception e) {
                    DialogHelper.dismissLoading();
                    if (!bindOrNot) {
                        // Lookup failed: the error text is shown; confirm restarts via onStart,
                        // cancel ends via onFinish.
                        if (e != null) {
                            LogUtil.e(e);
                            DialogHelper.showConfirm(ctx, ResourceUtil2.getResourceId(ctx, "layout", "witchsplay_confirm_dialog_invite"), e.getMessage(), new DialogHelper.DialogCallback() {
                                @Override
                                public void onCancel() {
                                    onFinish();
                                }

                                @Override
                                public void onConfirm() {
                                    onStart();
                                }
                            });
                        } else {
                            // No binding exists: confirming logs out and runs a Facebook login
                            // whose BindCallback binds the new user to this game account.
                            DialogHelper.showConfirm(ctx, ResourceUtil2.getResourceId(ctx, "layout", "witchsplay_confirm_dialog_invite"), ResourceUtil2.getString(ctx, "witchsplay_fbactivity_hint_no_bind_info", ""), new DialogHelper.DialogCallback() {
                                @Override
                                public void onCancel() {
                                    onFinish();
                                }

                                @Override
                                public void onConfirm() {
                                    TrackingHelper.logMark(ctx, "fbinvite", "clickinvitetobindfb");
                                    SyvolorAccountManager.getInstance(ctx).getCurrentAccount();
                                    FacebookLoginManager.logout();
                                    FacebookLoginManager.login((Activity) ctx, new BindCallback(ctx));
                                }
                            });
                        }
                    } else if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired() && AccessToken.getCurrentAccessToken().getUserId().equals(fbUserId)) {
                        // Server binding found and the live token belongs to that user: success.
                        callback.onResult(true, 0, null);
                    } else {
                        // Binding found but the session is missing, expired or for someone else:
                        // BindConfirmListener asks the user to log in with the bound account.
                        DialogHelper.showConfirm(ctx, ResourceUtil2.getResourceId(ctx, "layout", "witchsplay_confirm_dialog_invite"), ResourceUtil2.getString(ctx, "witchsplay_fbactivity_hint_ask_to_relogin_binded_fb", "") + fbName, new BindConfirmListener(InviteManager.this, ctx, fbUserId, fbName, callback));
                    }
                }
            };
            LogUtil.d("gabifs-s");
            // Without a context the check stops and the callback is never called.
            if (ctx == null) {
                LogUtil.e("gabifs-c-null");
                return;
            }
            String gameUid = SyvolorAccountManager.getInstance(ctx).getCurrentGameUid(ctx);
            // An empty game uid is reported as an error through the same callback, which shows it
            // in a retry dialog.
            if (TextUtils.isEmpty(gameUid)) {
                LogUtil.d("gabifs-g-null");
                bindCallback.onBindInfo(false, null, null, new Exception(ResourceUtil2.getString(ctx, "witchsplay_invite_gameuid_error", "")));
            } else {
                ThreadUtil2.runInNewThread(new BindInfoFetcher(gameUid, ctx, bindCallback));
            }
        }
    }

    /**
     * Confirm dialog for login type 2 accounts. Confirming logs a tracking mark for the session
     * state, replaces the Facebook session with a new login and, once that succeeds, runs
     * checkFacebookBinding again. The user is therefore prompted until the token matches or they
     * cancel.
     */
    private void showBindDialog(final Context ctx, String msg, final String fbUserId, final InviteCallback callback) {
        DialogHelper.showConfirm(ctx, ResourceUtil2.getResourceId(ctx, "layout", "witchsplay_confirm_dialog_invite"), msg, new DialogHelper.DialogCallback() {
            @Override
            public void onCancel() {
                DialogHelper.dismissLoading();
                onFinish();
            }

            @Override
            public void onConfirm() {
                if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
                    TrackingHelper.logMark(ctx, "fbinvite", "clickinvitetoloadfb");
                } else if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getUserId().equals(fbUserId)) {
                    TrackingHelper.logMark(ctx, "fbinvite", "clickinvitetochangefb");
                }
                FacebookLoginManager.logout();
                FacebookLoginManager.login((Activity) ctx, new FacebookCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        checkFacebookBinding(ctx, callback);
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login reports -1 and a login error reports -2, both after
                        // loading is dismissed.
                        DialogHelper.dismissLoading();
                        callback.onResult(false, -1, null);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        DialogHelper.dismissLoading();
                        callback.onResult(false, -2, e);
                    }
                });
            }
        });
    }

    /**
     * Shows the Facebook game request dialog addressed to the chosen friends, using the title and
     * message last set by FriendsListTask.
     */
    public void sendGameRequest(Activity activity, List<InvitePanel.InviteFriend> invitees, boolean selectAll, InvitePanel.ResultCallback callback) {
        GameRequestDialog requestDialog = new GameRequestDialog(activity);
        // The result handler is registered on the shared callback manager before the dialog is
        // shown, and it carries the invitees and the select-all flag.
        requestDialog.registerCallback(FacebookLoginManager.getCallbackManager(),
                new RequestDialogCallback(this, callback, activity, invitees, selectAll));
        // Recipient ids follow the order of the invitee list.
        List<String> uids = new ArrayList<String>();
        for (int i = 0; i < invitees.size(); i++) {
            uids.add(invitees.get(i).id);
        }
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(message)
                .setRecipients(uids)
                .build();

        // If the dialog cannot be shown, only a log line is written and no callback is invoked.
        if (GameRequestDialog.canShow()) {
            GameRequestDialog.show(activity, content);
        } else {
            LogUtil.e("can not Show");
        }
    }

    /**
     * Signs the list in place. Parameters are sorted by name and joined as name=value& pairs,
     * followed by the fixed key pair, and the uppercased MD5 of that text is appended as sign.
     * Example: b=2 and a=1 in any order give a=1&b=2& followed by the key pair. It must run after
     * every other parameter is added, since later additions are not covered.
     */
    public void signParams(List<NameValuePair> params) {
        // Sorting reorders the caller's list; names are compared with String.compareTo, so
        // uppercase letters sort before lowercase.
        Collections.sort(params, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                NameValuePair p1 = (NameValuePair) lhs;
                NameValuePair p2 = (NameValuePair) rhs;
                return p1.getName().compareTo(p2.getName());
            }
        });
        StringBuilder text = new StringBuilder();
        for (NameValuePair param : params) {
            text.append(param.getName()).append("=").append(param.getValue()).append("&");
        }
        String checkKey = "key=SIGN_KEY_PLACEHOLDER";
        String base = text.append(checkKey).toString();
        String md5 = FileDigest.md5(base).toUpperCase();

        // Appended after sorting, so sign ends up last and is not part of the signed text.
        params.add(new BasicNameValuePair("sign", md5));
    }

    /**
     * The RequestCallback methods below only forward to the stored listener and do nothing if none
     * is set.
     */
    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    public void onError(Exception e) {
        if (listener != null) {
            listener.onError(e);
        }
    }

    @Override
    public void onResult(List<NameValuePair> params) {
        if (listener != null) {
            listener.onResult(params);
        }
    }

    /**
     * Receives the send-invite outcome; SendInviteTask calls onError(null) for success.
     */
    interface InviteFailureListener {
        void onError(Exception e);

    }

    /**
     * Outcome of the binding check: success with flag 0, or failure with -1 for a cancelled login
     * and -2 for a login error.
     */
    interface InviteCallback {
        void onResult(boolean success, int flag, Exception e);
    }

    /**
     * Result of the server binding lookup; fbUserId and fbName are set only when bound.
     */
    public interface BindInfoCallback {
        void onBindInfo(boolean bindOrNot, String fbUserId, String fbName, Exception e);

    }

    /**
     * Facebook login callback used when binding a new Facebook user to the game account; when a
     * token is present it fetches the Graph profile and hands off to GraphMeCallback.
     */
    final class BindCallback implements FacebookCallback {
        /**
         * Kept as a field so the follow-up listeners can reach the manager through this callback.
         */
        final InviteManager inviteManager = InviteManager.this;
        Context context = null;

        BindCallback(Context ctx) {
            this.context = ctx;

        }

        @Override
        public void onSuccess(Object result) {
            LogUtil.d("bfb-onSuccess");
            final AccessToken token = AccessToken.getCurrentAccessToken();
            // No token despite success: the profile is cleared, the case is logged, and the flow
            // stops with no dialog.
            if (token == null) {
                Profile.setCurrentProfile(null);
                LogUtil.e("AccessToken null");
            } else {
                // Loading shown here is dismissed by GraphMeCallback on a failed lookup or by
                // BindLoginCallback once the bind returns.
                DialogHelper.showLoading(context);
                Utility.getGraphMeRequestWithCacheAsync(token.getToken(), new GraphMeCallback(this, token));
            }
        }

        /**
         * Cancel only logs; the invite listener is not notified.
         */
        @Override
        public void onCancel() {
            LogUtil.d("bfb-onCancel");

        }

        /**
         * A login error shows a bind-failed toast; the invite listener is not notified.
         */
        @Override
        public void onError(FacebookException e) {
            LogUtil.d("bfb-onError" + e.toString());
            ToastUtil.showLongAtCenter(ResourceUtil2.getString(context, "witchsplay_invite_bind_fail", ""), context);
        }
    }
}
