/*
 * Drives the Facebook friend-invite flow for the current game account through one shared instance.
 * startInvite stores the caller's listener, then checkFbBinding calls ensureFbLogin to make sure
 * the current Facebook token belongs to the account's own Facebook login, or to the Facebook
 * account the server has bound to it. Where it does not, dialogs prompt new logins or a bind.
 * After success it builds the invite dialog and loads invitable friends on a worker thread, and
 * sendGameRequest later shows Facebook's game request dialog for the chosen friends.
 * buildRequestParams and signParams supply the signed parameter set shared by the friend-list and
 * invite-result requests, and lifecycle events are relayed to the stored listener.
 */
package com.syvolor.activity.invite3;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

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
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.FacebookLoginManager;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.x.activity.daily.ImageLoaderManager;
import com.syvolor.activity.view.MyCheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Fb邀请逻辑助手
 */
public final class FbInviteHelper implements com.syvolor.x.activity.auth.FbBindCallback {

    /**
     * 单例模式
     */
    public static final class InstanceHolder {
        /**
         * Created once, when InstanceHolder is first used. checkFbBinding hands this same instance
         * to the friend-list task, so shareTitle, shareMessage and listener are shared across the
         * whole flow.
         */
        public static FbInviteHelper instance = new FbInviteHelper();
    }

    // 邀请对话框显示标题
    String shareTitle = "title";

    // 邀请对话框显示文字
    String shareMessage = "msg";

    /**
     * Set by startInvite and read by every relay method below; until it is set, or when null is
     * passed, the relayed events are dropped.
     */
    com.syvolor.x.activity.auth.FbBindCallback listener;
    /**
     * The five overrides only relay to listener; nested dialog callbacks and the worker tasks
     * report progress by calling them on the helper.
     */
    @Override
    public void onStart() {
        if(listener !=null){
            listener.onStart();
        }
    }

    @Override
    public void onComplete() {
        if(listener !=null){
            listener.onComplete();
        }
    }

    @Override
    public void onCancel() {
        if(listener !=null){
            listener.onCancel();
        }
    }

    @Override
    public void onError(Exception e) {
        if(listener !=null){
            listener.onError(e);
        }
    }

    @Override
    public void onSuccess(List<NameValuePair> params) {
        if(listener !=null){
            listener.onSuccess(params);
        }
    }

    /**
     * Implemented by InviteSendCallback; SendInviteTask calls onFailure(null) on success and
     * passes an exception otherwise.
     */
    interface SendCallback {

        // e为null时表示发送成功
        void onFailure(Exception e);
    }

    /**
     * Codes 0, -1 and -2 come from showReloginDialog and FbLoginFlowCallback, and checkFbBinding
     * decides what each one does.
     */
    interface InviteResultCallback {
        // 0：成功
        // -1：用户取消
        // -2：请求错误
        void onResult(boolean success, int code, Exception e);
    }

    /**
     * fetchBindStatus reports success, with the bound id and name, only when the server returns bf
     * 1. A false result with a null exception means the account has no binding.
     */
    public interface BindResultCallback {
        // boolean success：是否绑定成功
        // String fbid：绑定的fb id
        // String fbname：绑定的fb名
        // Exception e：出错信息
        void onBindResult(boolean success, String fbid, String fbname, Exception e);
    }

    /**
     * The listener must be stored before checkFbBinding runs, because the success path copies it
     * into the invite dialog's closeCallback.
     */
    public void startInvite(Context context, com.syvolor.x.activity.auth.FbBindCallback listener) {
        TrackingHelper.logMark(context, "fbinvite", "click_invitation");
        this.listener = listener;
        checkFbBinding(context);
    }

    /**
     * Shows loading and leaves the decision to ensureFbLogin; each outcome below either opens the
     * invite dialog or ends with onCancel, onError or a toast.
     */
    void checkFbBinding(final Context ctx) {
        DialogHelper.showLoading(ctx);
        ensureFbLogin(ctx, new InviteResultCallback() {
            @Override
            public void onResult(boolean success, int code, Exception e) {
                // Success can be reported from fetchBindStatus's worker thread, so all view work
                // is posted to the main thread.
                if (success) {
                    // 成功
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // 构建并显示好友邀请对话框
                            FbInviteDialog inviteDialog = FbInviteDialog.InstanceHolder.instance;
                            Context context = ctx;
                            inviteDialog.closeCallback = FbInviteHelper.this.listener;
                            // The dialog object is a shared singleton, so a dialog still showing
                            // from an earlier invite is closed before its view fields are replaced
                            // with the newly inflated layout.
                            if (inviteDialog.dialog != null && inviteDialog.dialog.isShowing()) {
                                inviteDialog.dialog.dismiss();
                            }
                            // the image loader is set up before its cache is cleared: on a first
                            // invite nothing has set it up yet
                            ImageLoaderManager.getInstance().init(context);
                            ImageLoader.getInstance().clearMemoryCache();
                            ViewGroup group = (ViewGroup) ResourceUtils.inflateLayout(context,
                                    ResourceUtil2.getResourceId(context, "layout", "x_witchsplay_fb_invite"), null);
                            inviteDialog.friendListView = (ListView) group.findViewById(
                                    ResourceUtil2.getResourceId(context, "id", "witchsplay_fb_invite_list"));
                            inviteDialog.inviteButton = (Button) group.findViewById(
                                    ResourceUtil2.getResourceId(context, "id", "btn_send"));
                            inviteDialog.inviteButton.setOnClickListener(new SendClickListener(inviteDialog, context));
                            inviteDialog.selectAllCheckBox = (MyCheckBox) group.findViewById(
                                    ResourceUtil2.getResourceId(context, "id", "btn_choose_all"));
                            inviteDialog.selectAllCheckBox.setOnClickListener(new SelectAllClickListener(inviteDialog, context));
                            inviteDialog.selectAllCheckBox.setOnCheckedListener(new SelectAllCheckListener(inviteDialog));
                            inviteDialog.closeButton = group.findViewById(
                                    ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_btn_close"));
                            inviteDialog.closeButton.setOnClickListener(new CloseClickListener(inviteDialog));
                            inviteDialog.progressView = group.findViewById(
                                    ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_friend_list_content"));
                            inviteDialog.errorView = group.findViewById(
                                    ResourceUtil2.getResourceId(context, "id", "witchsplsy_invite_error_content"));
                            // Stops pending image loading tasks before a new adapter replaces the
                            // previous one.
                            ImageLoader.getInstance().stop();
                            // The adapter also serves as the list's scroll listener, so it is
                            // registered in both roles.
                            inviteDialog.adapter = inviteDialog.new FriendListAdapter(context, inviteDialog.friendListView);
                            inviteDialog.friendListView.setOnScrollListener(inviteDialog.adapter);
                            inviteDialog.friendListView.setAdapter(inviteDialog.adapter);
                            // A transparent divider 13 pixels high spaces the rows without drawing
                            // a line.
                            inviteDialog.friendListView.setDivider(new ColorDrawable(0));
                            inviteDialog.friendListView.setDividerHeight(13);
                            // Back presses and outside touches cannot cancel the dialog, and key
                            // events go to KeyIgnoreListener.
                            inviteDialog.dialog = DialogHelper.createViewDialogWithDim(group, context, 0.5f);
                            inviteDialog.dialog.setCancelable(false);
                            inviteDialog.dialog.setOnKeyListener(new KeyIgnoreListener(inviteDialog));
                            // Loading is shown again for the friend-list fetch, whose result
                            // reaches FriendsLoadListener from the worker thread started below.
                            DialogHelper.showLoading(context);
                            // 后台加载可邀请的好友列表
                            FbInviteHelper helper = InstanceHolder.instance;
                            FriendsLoadListener loadCallback = new FriendsLoadListener(inviteDialog, context);
                            ThreadUtil2.runInNewThread(new FetchInviteFriendsTask(helper, context, loadCallback));
                        }
                    });
                } else {
                    // -1 is a declined Facebook login and ends the flow through onCancel. -2
                    // carries the login error, which is shown as a toast (the error message, or
                    // the generic invite error when it is empty) before onError is called. Any
                    // other code only shows the generic toast.
                    switch (code) {
                        case -1:
                            // 取消
                            onCancel();
                            break;
                        case -2:
                            // 失败
                            if (e != null) {
                                LogUtil.e(e);
                                String msg = e.getMessage();
                                if (msg == null || msg.isEmpty()) {
                                    ToastUtil.showLongAtCenter(ResourceUtil2.getString(ctx, "witchsplay_invite_error", ""), ctx);
                                } else {
                                    ToastUtil.showLongAtCenter(msg, ctx);
                                }
                            } else {
                                ToastUtil.showLongAtCenter(ResourceUtil2.getString(ctx, "witchsplay_invite_error", ""), ctx);
                            }
                            onError(e);
                            break;
                        default:
                            ToastUtil.showLongAtCenter(ResourceUtil2.getString(ctx, "witchsplay_invite_error", ""), ctx);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Builds the common parameters for the current account, server and role. Callers then sign
     * with signParams, which sorts this same list in place and appends sign.
     */
    final List<NameValuePair> buildRequestParams(Context ctx) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        AccountInfo info = SyvolorAccountManager.getInstance(ctx).getCurrentAccount();

        String gameuid = SyvolorAccountManager.getInstance(ctx).getCurrentGameUid(ctx);
        String bindFbuid = SyvolorAccountManager.getGameUidBindFbUid(ctx, gameuid);
        String bindFbName = SyvolorAccountManager.getGameUidBindFbNickName(ctx, gameuid);

        // Login type 2 is treated as a Facebook login, so the account's own oauth id and nickname
        // are sent. Other accounts send the Facebook uid and name stored for the game uid by
        // fetchBindStatus or BindLoginCallback, and these are empty strings after a check that
        // found no binding.
        if(info.getLoginType()==2) {
            // fb用户，传fb的uid
            nameValuePairs.add(new BasicNameValuePair("fbuid", info.getOauthId()));
            nameValuePairs.add(new BasicNameValuePair("fbname", info.getNickName()));
        }else{
            // 非fb用户，传绑定帐号
            nameValuePairs.add(new BasicNameValuePair("fbuid", bindFbuid));
            nameValuePairs.add(new BasicNameValuePair("fbname", bindFbName));
        }

        // Needs a current access token; the callers shown here run only after ensureFbLogin has
        // reported success.
        nameValuePairs.add(new BasicNameValuePair("fbtoken", AccessToken.getCurrentAccessToken().getToken()));
        nameValuePairs.add(new BasicNameValuePair("cpid", PaySdkConfig.getInstance(ctx).getCpid()));
        nameValuePairs.add(new BasicNameValuePair("gameid", PaySdkConfig.getInstance(ctx).getGameIdForLog()));
        nameValuePairs.add(new BasicNameValuePair("pn", ctx.getPackageName()));
        nameValuePairs.add(new BasicNameValuePair("serverid", SyvolorAccountManager.getInstance(ctx).getCurrentServerID(ctx)));
        nameValuePairs.add(new BasicNameValuePair("servername", SyvolorAccountManager.getInstance(ctx).getCurrentServerName(ctx)));
        nameValuePairs.add(new BasicNameValuePair("gameuid", SyvolorAccountManager.getInstance(ctx).getCurrentAccount().getGameUid()));
        nameValuePairs.add(new BasicNameValuePair("rolename", SyvolorAccountManager.getInstance(ctx).getCurrentRoleName(ctx)));
        nameValuePairs.add(new BasicNameValuePair("roleid", SyvolorAccountManager.getInstance(ctx).getCurrentRoleIDUseGameUidInplace(ctx)));
        nameValuePairs.add(new BasicNameValuePair("sessionToken", SyvolorAccountManager.getInstance(ctx).getCurrentAccount().getSessionToken()));

        // The listener is handed this same list object, before the caller's signParams sorts it
        // and appends sign.
        onSuccess(nameValuePairs);

        return nameValuePairs;
    }

    /**
     * Calls callback directly only when the Facebook token is usable for this account. Otherwise
     * it leads the user through dialogs that retry this check after a new login, finish with code
     * -1 or -2, or hand control to the helper's listener.
     */
    private void ensureFbLogin(final Context ctx, @NonNull final InviteResultCallback callback) {
        // oauth marks the Facebook-login branch, so the server bind lookup below is skipped for
        // those accounts.
        boolean oauth = false;
        final AccountInfo info = SyvolorAccountManager.getInstance(ctx).getCurrentAccount();
        // For a Facebook-login account the current token must belong to the account's oauth id. A
        // match with an unexpired token succeeds at once, while an expired token, another Facebook
        // user or no token at all leads to showReloginDialog.
        if (info.getLoginType() == 2) {
            oauth = true;
            String ask = ResourceUtil2.getString(ctx, "witchsplay_fbactivity_hint_ask_to_relogin_fb", "");
            // 已验证
            if (AccessToken.getCurrentAccessToken() != null
                    && !StringUtil.isBlank(info.getOauthId())
                    && AccessToken.getCurrentAccessToken().getUserId().equals(info.getOauthId())) {
                // 已验证，已登陆
                DialogHelper.dismissLoading();
                if (!AccessToken.getCurrentAccessToken().isExpired()) {
                    // 没过期
                    callback.onResult(true, 0, null);
                } else {
                    // 过期
                    showReloginDialog(ctx, ask, info.getOauthId(), callback);
                }
            } else if (AccessToken.getCurrentAccessToken() != null
                    && !StringUtil.isBlank(info.getOauthId())
                    && !AccessToken.getCurrentAccessToken().getUserId().equals(info.getOauthId())) {
                // The account nickname is formatted into the change-account hint.
                String confirm = String.format(ResourceUtil2.getString(ctx, "witchsplay_invite_fb_change", ""), info.getNickName());
                // 已验证，用户登陆的fb账户与当前帐号绑定的fb账户不一致
                showReloginDialog(ctx, confirm, info.getOauthId(), callback);
            } else {
                // 已验证，未登陆
                showReloginDialog(ctx, ask, info.getOauthId(), callback);
            }
        }

        // Other accounts ask the server which Facebook account is bound to the game uid. The
        // answer arrives on a worker thread, or immediately when the game uid is empty.
        if (!oauth) {
            // 未验证，检查绑定情况
            fetchBindStatus(ctx, new BindResultCallback() {
                @Override
                public void onBindResult(boolean success, String fbid, String fbname, Exception e) {
                    DialogHelper.dismissLoading();
                    // A failure with an exception shows its message, and either button ends
                    // through onCancel or onStart. A failure without an exception means there is
                    // no binding, and confirming starts a new Facebook login whose result goes to
                    // FbBindCallback to create one.
                    if (!success) {
                        if (e != null) {
                            LogUtil.e(e);
                            DialogHelper.showConfirmWithDim(ctx, ResourceUtil2.getResourceId(ctx, "layout", "x_witchsplay_confirm_dialog_invite"),
                                    e.getMessage(), new DialogHelper.DialogCallback() {
                                        @Override
                                        public void onCancel() {
                                            FbInviteHelper.this.onCancel();
                                        }

                                        @Override
                                        public void onConfirm() {
                                            FbInviteHelper.this.onStart();
                                        }
                                    }, 0.5f);
                        } else {
                            // 该帐号还未绑定fb，提示可以绑定，点击去绑定fb
                            DialogHelper.showConfirmWithDim(ctx, ResourceUtil2.getResourceId(ctx, "layout", "x_witchsplay_confirm_dialog_invite"),
                                    ResourceUtil2.getString(ctx, "witchsplay_fbactivity_hint_no_bind_info", ""), new DialogHelper.DialogCallback() {
                                        @Override
                                        public void onCancel() {
                                            FbInviteHelper.this.onCancel();
                                        }

                                        @Override
                                        public void onConfirm() {
                                            TrackingHelper.logMark(ctx, "fbinvite", "clickinvitetobindfb");

                                            SyvolorAccountManager.getInstance(ctx).getCurrentAccount();
                                            FacebookLoginManager.logout();
                                            FacebookLoginManager.login((Activity) ctx,
                                                    new FbBindCallback(ctx));
                                        }
                                    }, 0.5f);
                        }
                    } else {
                        // 该帐号已经绑定fb
                        // 弹出提示需要验证，点击登陆到已绑定的fb
                        String ask = ResourceUtil2.getString(ctx, "witchsplay_fbactivity_hint_ask_to_relogin_binded_fb", "") + fbname;

                        // 已绑定，已登陆
                        if (AccessToken.getCurrentAccessToken() != null &&
                                !AccessToken.getCurrentAccessToken().isExpired() &&
                                AccessToken.getCurrentAccessToken().getUserId().equals(fbid)) {
                            // 已登陆到绑定的fb
                            // 没过期
                            callback.onResult(true, 0, null);
                        } else {
                            // 未登陆，过期，登陆到别的fb
                            FbLoginFlowCallback loginFlowCallback = new FbLoginFlowCallback(FbInviteHelper.this, ctx, fbid, fbname, callback);
                            // The bound id and name travel with FbLoginFlowCallback so that, after
                            // a new login, it can compare the token's user with the bound id
                            // before completing callback.
                            DialogHelper.showConfirmWithDim(ctx, ResourceUtil2.getResourceId(ctx, "layout", "x_witchsplay_daily_activity_confirm_dialog"),
                                    ask, loginFlowCallback, 0.5f);
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the user to log into Facebook again. Cancel dismisses loading and calls onCancel
     * without using callback. Confirm logs out and logs in, and on success re-runs ensureFbLogin,
     * so the new token is checked against the oauth id again until it matches or the user stops.
     */
    private void showReloginDialog(final Context ctx, String ask, final String fbid,
                                   final InviteResultCallback callback) {
        DialogHelper.showConfirmWithDim(ctx, ResourceUtil2.getResourceId(ctx, "layout", "x_witchsplay_daily_activity_confirm_dialog"),
                ask, new DialogHelper.DialogCallback() {
                    @Override
                    public void onCancel() {
                        DialogHelper.dismissLoading();
                        FbInviteHelper.this.onCancel();
                    }

                    @Override
                    public void onConfirm() {
                        // Only the tracking mark differs: an unexpired token for another user is
                        // marked as a change, a missing or expired token as a fresh login, and an
                        // unexpired token for the same user records no mark.
                        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
                            if (AccessToken.getCurrentAccessToken() != null &&
                                    !AccessToken.getCurrentAccessToken().getUserId().equals(fbid)) {
                                TrackingHelper.logMark(ctx, "fbinvite", "clickinvitetochangefb");
                            }
                        } else {
                            TrackingHelper.logMark(ctx, "fbinvite", "clickinvitetoloadfb");
                        }
                        FacebookLoginManager.logout();
                        FacebookLoginManager.login((Activity) ctx, new FacebookCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                ensureFbLogin(ctx, callback);
                            }

                            @Override
                            public void onCancel() {
                                DialogHelper.dismissLoading();
                                // Login cancel and login error become codes -1 and -2 for
                                // checkFbBinding.
                                callback.onResult(false, -1, null);
                            }

                            @Override
                            public void onError(FacebookException e) {
                                DialogHelper.dismissLoading();
                                callback.onResult(false, -2, e);
                            }
                        });
                    }
                }, 0.5f);
    }

    /**
     * Asks the server which Facebook account is bound to the current game uid and caches the
     * answer locally per game uid. Without a context it returns without calling back. With an
     * empty game uid it calls back at once on the caller's thread, and otherwise the callback runs
     * on a new worker thread.
     */
    public static void fetchBindStatus(final Context ctx, final BindResultCallback callback) {
        LogUtil.d("gabifs-s");
        if (ctx == null) {
            LogUtil.e("gabifs-c-null");
            return;
        }
        final String gameUid = SyvolorAccountManager.getInstance(ctx).getCurrentGameUid(ctx);
        if (TextUtils.isEmpty(gameUid)) {
            LogUtil.d("gabifs-g-null");
            callback.onBindResult(false, null, null, new Exception(ResourceUtil2.getString(ctx, "witchsplay_invite_gameuid_error", "")));
            return;
        }
        ThreadUtil2.runInNewThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                    // 游戏账号id
                    nameValuePairList.add(new BasicNameValuePair("gameuid", gameUid));
                    // 当前时间戳
                    String timeStamp = "" + System.currentTimeMillis();
                    nameValuePairList.add(new BasicNameValuePair("timestamp", timeStamp));
                    // 加签
                    String _32bitsMD5Str = gameUid + timeStamp;
                    // The signature input is the game uid followed by the millisecond timestamp;
                    // for example, uid 42 at 1234 hashes the text 421234.
                    String md5 = FileDigest.digest(_32bitsMD5Str);
                    // 取md5中间16位字符串,下标为8-23
                    String sign = md5.substring(8, 24);
                    // substring(8, 24) needs a digest of at least 24 characters; a shorter one
                    // throws and is reported through the catch below as the no-network hint.
                    nameValuePairList.add(new BasicNameValuePair("sign", sign));
                    String url = UrlConfig.bindGetBindInfoUrl();
                    HeaderManager.instance.getHeaders();
                    // One blocking attempt with retries and caching off, so each check reads the
                    // server's current state.
                    String resultString = HttpRequestBuilder.newRequest(ctx, url,
                            nameValuePairList, HeaderManager.instance.getHeaders())
                            .setRetry(false).setCache(false).execute();
                    // An empty or null body is treated as a network failure.
                    if (!TextUtils.isEmpty(resultString)) {
                        // 解析返回结果
                        JSONObject json = new JSONObject(resultString);
                        JSONObject stateObj = json.getJSONObject("state");
                        int code = stateObj.getInt("code");
                        // A non-zero state code passes the server's msg on as the exception text,
                        // which ensureFbLogin shows in its dialog; a missing msg key throws into
                        // the catch instead.
                        if (code != 0) {
                            LogUtil.e("gabifs-c!=0:" + code);
                            String msg = stateObj.getString("msg");
                            LogUtil.e("gabifs-c!=0-m:" + msg);
                            callback.onBindResult(false, null, null, new Exception(msg));
                        } else {
                            // 获取返回数据
                            JSONObject dataObj = json.getJSONObject("data");
                            // Only bf decides the result. bf 1 stores the returned id and name for
                            // this game uid, and any other value clears both stored values to
                            // empty strings. The getInt calls on bm and bp still throw if either
                            // key is missing, which sends the whole response to the catch.
                            int bf = dataObj.getInt("bf");
                            dataObj.getInt("bm");
                            dataObj.getInt("bp");
                            String fb = dataObj.getString("fb"); // fb名
                            String fbid = dataObj.getString("fbId"); // fbid

                            if (bf == 1) {
                                SyvolorAccountManager.setGameUidBindFbUid(ctx, gameUid, fbid);
                                SyvolorAccountManager.setGameUidBindFbNickName(ctx, gameUid, fb);
                                callback.onBindResult(true, fbid, fb, null);
                            } else {
                                SyvolorAccountManager.setGameUidBindFbUid(ctx, gameUid, "");
                                SyvolorAccountManager.setGameUidBindFbNickName(ctx, gameUid, "");
                                callback.onBindResult(false, null, null, null);
                            }
                            return;
                        }
                    } else {
                        LogUtil.e("gabifs-r-null");
                        callback.onBindResult(false, null, null, new Exception(ResourceUtil2.getString(ctx, "witchsplay_fbactivity_hint_no_network", "")));
                        return;
                    }
                } catch (Exception e) {
                    LogUtil.e("gabifs-e1:" + e.toString());
                    callback.onBindResult(false, null, null, new Exception(ResourceUtil2.getString(ctx, "witchsplay_fbactivity_hint_no_network", "")));
                    return;
                }
            }
        });
    }

    /**
     * Facebook login callback used when the user agrees to bind a Facebook account. It also gives
     * GraphMeCallback and the bind dialog listeners their route back to the helper and the
     * context.
     */
    final class FbBindCallback implements FacebookCallback {
        Context context = null;
        // 所属的邀请助手
        final FbInviteHelper helper = FbInviteHelper.this;
        FbBindCallback(Context context){
            this.context = context;
        }
        @Override
        public void onSuccess(final Object result) {
            LogUtil.d("bfb-onSuccess");
            final AccessToken token = AccessToken.getCurrentAccessToken();
            // With no current token the cached Profile is cleared and nothing is reported to the
            // helper.
            if(token == null) {
                Profile.setCurrentProfile(null);
                LogUtil.e("AccessToken null");
            } else {
                DialogHelper.showLoading(context);
                GraphMeCallback callback = new GraphMeCallback(this, token);
                Utility.getGraphMeRequestWithCacheAsync(token.getToken(), callback);
            }
        }

        /**
         * Cancelling only logs; neither the helper nor its listener hears about it.
         */
        @Override
        public void onCancel() {
            LogUtil.d("bfb-onCancel");
        }

        /**
         * An error shows the bind-failed toast, and the helper's listener is not told.
         */
        @Override
        public void onError(FacebookException e) {
            LogUtil.d("bfb-onError"+e.toString());
            ToastUtil.showLongAtCenter(ResourceUtil2.getString(context, "witchsplay_invite_bind_fail", ""), context);
        }
    }

    /**
     * Shows Facebook's game request dialog addressed to the chosen friends' ids, using the title
     * and message last set by FetchInviteFriendsTask, or their initial values. If the dialog
     * cannot be shown it only logs, and listener receives no result.
     */
    public void sendGameRequest(final Activity ctx, final List<FbInviteDialog.FriendInfo> invites, final boolean isSelectAll, final FbInviteDialog.InviteResultListener listener) {
        final Activity act = ctx;

        // FbRequestDialogCallback is registered with the shared Facebook callback manager and
        // keeps the friends list and select-all flag for the upload that follows a sent request.
        GameRequestDialog requestDialog = new GameRequestDialog(ctx);
        requestDialog.registerCallback(
                FacebookLoginManager.getCallbackManager(),
                new FbRequestDialogCallback(this, listener, act, invites, isSelectAll));


        // 请求内容
        List<String> rids = new ArrayList<String>();
        // Recipients are the friends' Facebook ids in the order given; an empty list gives a
        // request with no recipients.
        for (int i = 0; i < invites.size(); i++) {
            final FbInviteDialog.FriendInfo f = invites.get(i);
            rids.add(f.id);
        }

        GameRequestContent gameRequestContent = new GameRequestContent.Builder()
                .setTitle(shareTitle)
                .setMessage(shareMessage)
                .setRecipients(rids)
                .build();
        if (GameRequestDialog.canShow()) {
            GameRequestDialog.show(ctx, gameRequestContent);
        } else {
            LogUtil.e("can not Show");
        }
    }
    /**
     * Signs the list in place; for example, pairs b=2 and a=1 are signed over a=1&b=2& followed by
     * the key entry. Call it after every other parameter has been added, because anything added
     * later is not covered. The list stays sorted afterwards with sign last, and a null value is
     * written as the text null.
     */
    public void signParams(List<NameValuePair> nameValuePairs) {

        // api签名
        // 签名规则
        // 1、参数key根据字典顺序从小到大排序
        // 2、按照参数key、"="、参数value的方式写入字符串，"&"分割各个字符串，拼接成签名串
        // 3、签名串最后加入签名密钥
        // 4、对签名串做md5，结果转成大写

        Collections.sort(nameValuePairs, new Comparator(){
            @Override
            public int compare(Object arg0, Object arg1) {
                NameValuePair n0 = (NameValuePair)arg0;
                NameValuePair n1 = (NameValuePair)arg1;
                // String.compareTo orders by UTF-16 code units, so upper-case names sort before
                // lower-case ones (Z before a); equal names keep their order because
                // Collections.sort is stable.
                return n0.getName().compareTo(n1.getName());
            }
        });

        // Each pair ends with & so that the key entry follows directly after the last pair.
        String _32bitsMD5Str = "";
        for(NameValuePair p:nameValuePairs){
            _32bitsMD5Str += p.getName();
            _32bitsMD5Str += "=";
            _32bitsMD5Str += p.getValue();
            _32bitsMD5Str += "&";
        }
        _32bitsMD5Str += "key=YOUR_SIGN_KEY";
        String sign = FileDigest.digest(_32bitsMD5Str).toUpperCase();

        nameValuePairs.add(new BasicNameValuePair("sign", sign));
    }

}
