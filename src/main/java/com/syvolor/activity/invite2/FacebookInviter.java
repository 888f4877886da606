/*
 * Drives the Facebook friend-invite flow for the current game account and relays its outcomes to
 * one RequestCallback. startInvite stores the caller's listener and calls showInviteDialog, which
 * first runs verifyFbBinding. An account with login type 2 is checked against the current access
 * token; other accounts ask the server, on a worker thread, whether the game uid is bound. Once
 * verification reports success, the shared InviteDialog is rebuilt on the main thread and the
 * friend list is fetched on another thread. buildRequestParams and signParams shape the signed
 * requests sent by the fetch and send tasks, and sendGameRequest opens the game request dialog for
 * the chosen friends.
 */
package com.syvolor.activity.invite2;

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

/**
 * Used as a singleton through the lazily created InstanceHolder. The listener and the invite texts
 * are shared state: each startInvite overwrites the listener, and each friend-list reply can
 * overwrite the texts.
 */
public final class FacebookInviter implements RequestCallback {
    public static FacebookInviter getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The caller's callback. Each RequestCallback method of this class forwards to it when it is
     * set, and the next startInvite replaces it.
     */
    RequestCallback listener;
    /**
     * Default title and message for the game request. FetchFriendsTask replaces them with the
     * server's title and message fields when the reply has them.
     */
    String inviteTitle = "title";
    String inviteMessage = "msg";

    static final class InstanceHolder {
        public static FacebookInviter instance = new FacebookInviter();
    }

    /**
     * The listener is stored before the dialog is shown because every verification outcome below
     * reports through it.
     */
    public final void startInvite(Context context, RequestCallback requestCallback) {
        TrackingHelper.logMark(context, "fbinvite", "click_invitation");
        this.listener = requestCallback;
        showInviteDialog(context);
    }

    /**
     * Shows a loading indicator, then waits for verifyFbBinding. On success the dialog is built on
     * the main thread. On failure the result code picks the reaction: -1 (cancelled login) ends
     * the flow with onFinish, -2 (login error) toasts the message and calls onError, and any other
     * value toasts the generic invite error.
     */
    void showInviteDialog(final Context context) {
        DialogHelper.showLoading(context);
        verifyFbBinding(context, new InviteResultCallback() {
            public final void onInviteResult(boolean ok, int result, Exception e) {
                if (ok) {
                    // The verification result can arrive on FbBindCheckTask's worker thread, so
                    // all view work is posted to the main thread.
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        public final void run() {
                            // The dialog object is reused across runs. Its listener is replaced,
                            // and any dialog still showing from an earlier run is dismissed before
                            // new views are bound to it.
                            InviteDialog inviteDialog = InviteDialog.InstanceHolder.instance;
                            inviteDialog.listener = FacebookInviter.this.listener;
                            if (inviteDialog.dialog != null && inviteDialog.dialog.isShowing()) {
                                inviteDialog.dialog.dismiss();
                            }
                            ImageLoader.getInstance().clearMemoryCache();
                            ViewGroup group = (ViewGroup) ResourceUtils.inflate(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_fb_recall"), null);
                            // A result of 0 means no such drawable was found, and the layout's own
                            // title image is then left as it is.
                            int titleDrawableId = ResourceUtil2.findResourceId(context, "drawable", "witchsplay_fb_invite_title");
                            if (titleDrawableId != 0) {
                                Drawable drawable = context.getResources().getDrawable(titleDrawableId);
                                ((ImageView) group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_fb_invite_title"))).setImageDrawable(drawable);
                            }
                            if (ResourceUtil2.findResourceId(context, "drawable", "witchsplay_fb_invite_bg") != 0) {
                                Drawable drawable = context.getResources().getDrawable(ResourceUtil2.findResourceId(context, "drawable", "witchsplay_fb_invite_bg"));
                                // setBackground exists from API 16; older devices fall back to the
                                // deprecated setBackgroundDrawable.
                                if (Build.VERSION.SDK_INT >= 16) {
                                    group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_fb_invite_bg")).setBackground(drawable);
                                } else {
                                    group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_fb_invite_bg")).setBackgroundDrawable(drawable);
                                }
                            }
                            // Each view of the freshly inflated layout is stored in the dialog's
                            // fields. The click listeners receive the dialog, so they act on this
                            // run's views.
                            inviteDialog.friendListView = (ListView) group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_fb_invite_list"));
                            inviteDialog.sendButton = (Button) group.findViewById(ResourceUtil2.getResourceId(context, "id", "btn_send"));
                            inviteDialog.sendButton.setOnClickListener(new SendButtonClickListener(inviteDialog, context));
                            inviteDialog.chooseAllBox = (MyCheckBox) group.findViewById(ResourceUtil2.getResourceId(context, "id", "btn_choose_all"));
                            inviteDialog.chooseAllBox.setOnClickListener(new ChooseAllClickListener(inviteDialog, context));
                            inviteDialog.chooseAllBox.setCheckListener(new ChooseAllCheckListener(inviteDialog));
                            inviteDialog.closeButton = (Button) group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_btn_close"));
                            inviteDialog.closeButton.setOnClickListener(new CloseButtonClickListener(inviteDialog));
                            inviteDialog.friendListContent = group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_friend_list_content"));
                            inviteDialog.errorContent = group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplsy_invite_error_content"));
                            inviteDialog.giftContentText = (TextView) group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_fb_invite_title_hint_text_gift_content"));
                            inviteDialog.succeedGiftContentText = (TextView) group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_fb_invite_title_hint_text_succeed_gift_content"));
                            inviteDialog.giftNameText = (TextView) group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_fb_invite_title_hint_text_gift_name"));
                            inviteDialog.succeedGiftNameText = (TextView) group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_fb_invite_title_hint_text_succeed_gift_name"));
                            inviteDialog.selectAllRewardHintText = (TextView) group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_select_all_reward_hint"));
                            inviteDialog.selectAllRewardEndHintText = (TextView) group.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_select_all_reward_end_hint"));
                            // The adapter serves both as the list's adapter and as its scroll
                            // listener.
                            inviteDialog.adapter = inviteDialog.new FriendAdapter(context, inviteDialog.friendListView);
                            inviteDialog.friendListView.setOnScrollListener(inviteDialog.adapter);
                            inviteDialog.friendListView.setAdapter(inviteDialog.adapter);
                            // A transparent divider (color 0) that is 30 pixels high only adds
                            // spacing between rows.
                            inviteDialog.friendListView.setDivider(new ColorDrawable(0));
                            inviteDialog.friendListView.setDividerHeight(30);
                            inviteDialog.dialog = DialogHelper.createDialog(group, context);
                            // Back presses and outside touches do not cancel the dialog; key
                            // events go to InviteDialogKeyListener instead.
                            inviteDialog.dialog.setCancelable(false);
                            inviteDialog.dialog.setOnKeyListener(new InviteDialogKeyListener(inviteDialog));

                            // 加载可邀请的好友列表
                            DialogHelper.showLoading(context);
                            FacebookInviter inviter = FacebookInviter.InstanceHolder.instance;
                            FriendListLoadCallback loadCallback = new FriendListLoadCallback(inviteDialog, context);
                            ThreadUtil2.runInNewThread(new FetchFriendsTask(inviter, context, loadCallback));
                        }
                    });
                } else {
                    // The codes come from promptFbLogin and FbRebindDialogAction: -1 for a
                    // cancelled Facebook login and -2 for a login error carrying the SDK
                    // exception.
                    switch (result) {
                        // fail
                        default: {
                            ToastUtil.showLongAtCenter(ResourceUtil2.getString(context, "witchsplay_invite_error", ""), context);
                            break;
                        }
                        // exception
                        case -2: {
                            if (e != null) {
                                LogUtil.e(e);
                                // The exception's own message is shown; for a login error this is
                                // the SDK's text.
                                ToastUtil.showLongAtCenter(e.getMessage(), context);
                            } else {
                                ToastUtil.showLongAtCenter(ResourceUtil2.getString(context, "witchsplay_invite_error", ""), context);
                            }
                            // The same exception, possibly null, is forwarded to the caller's
                            // onError.
                            FacebookInviter.this.onError(e);
                            break;
                        }
                        // user cancel
                        case -1: {
                            FacebookInviter.this.onFinish();
                            break;
                        }

                    }
                }

            }
        });

    }

    /**
     * Collects the account, Facebook token, game, server and role fields that both the friend-list
     * request and the send-result request carry. The list goes to the listener's onResult before
     * it is returned. It needs a current account and a current access token; if either is null,
     * the dereference throws NullPointerException. The list is returned unsigned: callers append
     * their own fields and then call signParams.
     */
    final List<NameValuePair> buildRequestParams(Context context) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        AccountInfo account = SyvolorAccountManager.getInstance(context).getCurrentAccount();
        String gameUid = SyvolorAccountManager.getInstance(context).getCurrentGameUid(context);
        SyvolorAccountManager.getGameUidBindFbUid(context, gameUid);
        SyvolorAccountManager.getGameUidBindFbNickName(context, gameUid);
        // fbuid and fbname come from the stored account, while fbtoken comes from the SDK's live
        // token.
        params.add(new BasicNameValuePair("fbuid", account.getOauthId()));
        params.add(new BasicNameValuePair("fbname", (account.getNickName())));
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

        // The listener sees the unsigned parameters here. This runs on the worker thread of the
        // fetch or send task that called this method.
        onResult(params);

        return params;
    }

    /**
     * Decides whether the invite may start and reports (true, 0, null) to callback when it may.
     * Login type 2 is checked locally against the SDK token. Any other login type asks the server
     * whether the game uid has a bound Facebook account, and the answer leads to a confirm dialog
     * or to success.
     */
    private void verifyFbBinding(final Context context, @NonNull final InviteResultCallback callback) {
        final AccountInfo accountInfo = SyvolorAccountManager.getInstance(context).getCurrentAccount();
        boolean shouldVerify = false;

        // Only login type 2 takes the local path. For every other type, shouldVerify stays false
        // and the server check below runs.
        switch (accountInfo.getLoginType()) {
            // facebook登录
            case 2: {
                // Token present and matching the account's Facebook id: an expired token asks for
                // a new login, and a live one passes verification at once.
                if (AccessToken.getCurrentAccessToken() != null && !StringUtil.isBlank(accountInfo.getOauthId()) && AccessToken.getCurrentAccessToken().getUserId().equals(accountInfo.getOauthId())) {
                    DialogHelper.dismissLoading();
                    if (AccessToken.getCurrentAccessToken().isExpired()) {
                        promptFbLogin(context, ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_ask_to_relogin_fb", ""), accountInfo.getOauthId(), callback);
                    } else {
                        callback.onInviteResult(true, 0, null);
                    }
                } else if (AccessToken.getCurrentAccessToken() != null && !StringUtil.isBlank(accountInfo.getOauthId()) && !AccessToken.getCurrentAccessToken().getUserId().equals(accountInfo.getOauthId())) {
                    // Token present but for a different Facebook user: the prompt is formatted
                    // with the account's nickname so the user can switch back.
                    promptFbLogin(context, String.format(ResourceUtil2.getString(context, "witchsplay_invite_fb_change", ""), accountInfo.getNickName()), accountInfo.getOauthId(), callback);
                } else {
                    // No token, or no stored Facebook id: ask for a new login.
                    promptFbLogin(context, ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_ask_to_relogin_fb", ""), accountInfo.getOauthId(), callback);
                }
                // Marks the local path as taken, so the server check below is skipped.
                shouldVerify = true;
            }
        }

        if (!shouldVerify) {
            // Receives the server's bind answer on FbBindCheckTask's worker thread. Not bound,
            // with an error: the error text is shown; confirm retries with onStart and cancel ends
            // with onFinish. Not bound, without an error: the user is offered a bind, and
            // confirming starts a Facebook login handled by FbLoginCallback. Bound: success only
            // when the current token is live and belongs to the bound id; otherwise
            // FbRebindDialogAction asks the user to log in as that account.
            FriendsCallback friendsCallback = new FriendsCallback() {
                public final void onBindResult(boolean bindNeeded, String fbId, String fbNickName, Exception e) {
                    DialogHelper.dismissLoading();

                    if (!bindNeeded) {
                        if (e != null) {
                            LogUtil.e(e);
                            DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), e.getMessage(), new DialogHelper.DialogCallback() {
                                public final void onCancel() {
                                    FacebookInviter.this.onFinish();
                                }

                                public final void onConfirm() {
                                    FacebookInviter.this.onStart();
                                }
                            });
                        } else {
                            DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_no_bind_info", ""), new DialogHelper.DialogCallback() {
                                public final void onCancel() {
                                    FacebookInviter.this.onFinish();
                                }

                                public final void onConfirm() {
                                    TrackingHelper.logMark(context, "fbinvite", "clickinvitetobindfb");
                                    // 绑定facebook
                                    SyvolorAccountManager.getInstance(context).getCurrentAccount();
                                    FacebookLoginManager.logout();
                                    FacebookLoginManager.login((Activity) context, (new FbLoginCallback(context)));
                                }
                            });
                        }
                    } else {
                        // 判断是否是绑定的fb帐号登录着
                        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired() || !AccessToken.getCurrentAccessToken().getUserId().equals(fbId)) {
                            // The bound account's nickname is appended to the relogin prompt.
                            DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_ask_to_relogin_binded_fb", "") + fbNickName, new FbRebindDialogAction(FacebookInviter.this, context, fbId, fbNickName, callback));
                        } else {
                            callback.onInviteResult(true, 0, null);
                        }
                    }
                }
            };
            LogUtil.d("gabifs-s");
            // With a null context this returns without calling the callback.
            if (context == null) {
                LogUtil.e("gabifs-c-null");
                return;
            }
            String gameUid = SyvolorAccountManager.getInstance(context).getCurrentGameUid(context);
            // An empty game uid cannot be looked up, so it is reported as an unbound account with
            // the gameuid error, which the not-bound path above shows in a dialog.
            if(!TextUtils.isEmpty(gameUid)){
                ThreadUtil2.runInNewThread(new FbBindCheckTask(gameUid, context, friendsCallback));
            }else {
                LogUtil.d("gabifs-g-null");
                friendsCallback.onBindResult(false, null, null, new Exception(ResourceUtil2.getString(context, "witchsplay_invite_gameuid_error", "")));
            }
        }
    }

    /**
     * Shows str in a confirm dialog. Cancel dismisses loading and ends the flow with onFinish.
     * Confirm logs whether there was no live token or a token for another user, logs out and
     * starts a new login. A successful login reruns verifyFbBinding so the new token is checked
     * from the start; a cancelled login reports -1 and a failed one -2 to callback.
     */
    private void promptFbLogin(final Context context, String str, final String fbId, final InviteResultCallback callback) {
        DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), str, new DialogHelper.DialogCallback() {
            public final void onCancel() {
                DialogHelper.dismissLoading();
                FacebookInviter.this.onFinish();
            }

            public final void onConfirm() {
                // 如果当前fb没有登录
                if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
                    // 未登录
                    TrackingHelper.logMark(context, "fbinvite", "clickinvitetoloadfb");
                } else if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getUserId().equals(fbId)) {
                    TrackingHelper.logMark(context, "fbinvite", "clickinvitetochangefb");
                }
                FacebookLoginManager.logout();
                // Success does not finish verification here. verifyFbBinding runs again and can
                // return to this prompt if the new token still does not match.
                FacebookLoginManager.login((Activity) context, new FacebookCallback() {
                    public final void onSuccess(Object result) {
                        verifyFbBinding(context, callback);
                    }

                    public final void onCancel() {
                        DialogHelper.dismissLoading();
                        callback.onInviteResult(false, -1, null);
                    }

                    public final void onError(FacebookException error) {
                        DialogHelper.dismissLoading();
                        callback.onInviteResult(false, -2, error);
                    }
                });
            }
        });
    }

    /**
     * Registers FbInviteRequestCallback with the shared callback manager, builds a game request
     * addressed to the selected friends' ids with the current title and message, and shows it when
     * the SDK reports it can. When canShow is false, only a log line is written and sendCallback
     * is not called.
     */
    public final void sendGameRequest(Activity activity, List<InviteDialog.Friend> friendList, boolean isSelectAll, InviteDialog.SendCallback sendCallback) {
        GameRequestDialog dialog = new GameRequestDialog(activity);
        dialog.registerCallback(FacebookLoginManager.getCallbackManager(), new FbInviteRequestCallback(this, sendCallback, activity, friendList, isSelectAll));

        // Setup List
        List<String> friendIds = new ArrayList<String>();
        // Recipient ids keep the order of friendList.
        for (int i = 0; i < friendList.size(); i++) {
            friendIds.add(friendList.get(i).id);
        }

        // Setup Object
        GameRequestContent content = new GameRequestContent.Builder().setTitle(inviteTitle).setMessage(inviteMessage).setRecipients(friendIds).build();
        if (GameRequestDialog.canShow()) {
            GameRequestDialog.show(activity, content);
        } else
            LogUtil.e("can not Show");
    }

    /**
     * Sorts params by name in place, joins them as name=value& pairs, appends the key field and
     * adds the uppercased digest of that string as the sign parameter. For example, pairs b=2 and
     * a=1 give a digest input of a=1&b=2& followed by the key field. Names compare with
     * String.compareTo, so the order is case-sensitive, and Collections.sort is stable, so equal
     * names keep their insertion order. A null value is concatenated as the text null. Any
     * parameter added after this call is not covered by the sign.
     */
    public final void signParams(List<NameValuePair> params) {
        Collections.sort(params, new Comparator() {
            public final int compare(Object o1, Object o2) {
                NameValuePair pair1 = (NameValuePair) o1;
                NameValuePair pair2 = (NameValuePair) o2;
                return pair1.getName().compareTo(pair2.getName());
            }

        });
        // Each pair ends with &, so the key field follows the last pair directly.
        String p = "";
        for (NameValuePair nvp : params) {
            p += nvp.getName() + "=" + nvp.getValue() + "&";
        }

        p += "key=YOUR_SIGN_KEY";
        // The digest is uppercased before it is sent.
        String sign = FileDigest.digest(p).toUpperCase();
        params.add(new BasicNameValuePair("sign", sign));
    }

    /**
     * Handles a Facebook login started to bind the account. On success with a token it shows
     * loading and fetches the graph profile, and the flow continues in GraphMeCallback. A missing
     * token clears the current profile and stops there. Cancel only logs, and an error toasts the
     * bind-failure text. Later steps reach the shared inviter and this context through its fields.
     */
    final class FbLoginCallback implements FacebookCallback {
        final FacebookInviter inviter = FacebookInviter.this;
        Context context = null;

        FbLoginCallback(Context context) {
            this.context = context;
        }

        public final void onSuccess(Object result) {
            LogUtil.d("bfb-onSuccess");
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null) {
                Profile.setCurrentProfile(null);
                LogUtil.e("AccessToken null");
            } else {
                DialogHelper.showLoading(context);
                Utility.getGraphMeRequestWithCacheAsync(accessToken.getToken(), new GraphMeCallback(this, accessToken));
            }
        }

        public final void onCancel() {
            LogUtil.d("bfb-onCancel");
        }

        public final void onError(FacebookException error) {
            LogUtil.d("bfb-onError" + error.toString());
            ToastUtil.showLongAtCenter(ResourceUtil2.getString(context, "witchsplay_invite_bind_fail", ""), context);
        }

    }

    /**
     * A null exception means the server accepted the send result.
     */
    interface SendResultCallback {
        void onSendFinished(Exception e);
    }

    /**
     * ok true always comes with rt 0; false uses -1 for a cancelled login and -2 for a login
     * error.
     */
    interface InviteResultCallback {
        void onInviteResult(boolean ok, int rt, Exception e);
    }

    /**
     * bindFlag true comes with the bound id and nickname. false comes with null ids, and with an
     * exception only when the check failed rather than found no binding.
     */
    public interface FriendsCallback {
        void onBindResult(boolean bindFlag, String fbId, String fbNickName, Exception e);
    }

    /**
     * This and the four methods below forward to the caller's listener and do nothing when no
     * listener is set.
     */
    @Override
    public final void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public final void onCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public final void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    public final void onError(Exception e) {
        if (listener != null) {
            listener.onError(e);
        }
    }

    @Override
    public final void onResult(List<NameValuePair> params) {
        if (listener != null) {
            listener.onResult(params);
        }
    }
}
