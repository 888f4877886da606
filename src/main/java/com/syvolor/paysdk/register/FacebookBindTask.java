/*
 * Binds a Facebook identity to the game account that is currently logged in, then stores the
 * server's answer as a local account. The constructor prepares the AccountInfo: it reuses a stored
 * one when the OAuth id matches and creates one otherwise. bind() builds a signed parameter list,
 * sends it with HttpRequestTask, and turns the result code and server status into LoginCallback
 * calls. On success the account is saved and made current before the listener hears about it.
 */
package com.syvolor.paysdk.register;

import android.content.Context;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.util.JsonUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class FacebookBindTask {

    private Context context;
    private LoginCallback listener;
    private String fbUserId;
    private String accessToken;
    private int loginType;
    private int expireTime;
    private AccountInfo account;

    public FacebookBindTask(Context context, String fbUserId,
            String accessToken, String nickName, int expireTime, LoginCallback listener) {
        this.context = context;
        this.fbUserId = fbUserId;
        // Fixed at 2, the type value that OauthLoginTask pairs with its Facebook calls; a newly
        // built account below also gets type 2.
        this.loginType = 2;
        this.expireTime = expireTime;
        this.accessToken = accessToken;
        this.listener = listener;
        LogUtil.d("dj-c:" + context.toString());
        // A stored account whose OAuth id equals fbUserId is reused, so its saved fields survive
        // and only the token is refreshed; otherwise a fresh type-2 account is built from the id
        // and token.
        this.account = SyvolorAccountManager.getInstance(context).getAccountByOauthId(
                fbUserId);
        if(account != null) {
                this.account.setOauthToken(accessToken);
        } else {
            this.account = new AccountInfo(this.fbUserId, this.accessToken,
                        2);
        }
        // Unlike OauthLoginTask, the nickname is applied even when empty, and both nickname and
        // expiry go onto whichever account was chosen above.
        this.account.setOauthNickName(nickName);
            this.account.setOauthExpire(expireTime);
    }
    
    public final void bind() {
        LogUtil.d("AsyncTask_BindFaceBook.exectute 1");
        LogUtil.d("AsyncTask_BindFaceBook.exectute 2");
            // The bind target is the current account's game uid, so bind() expects a current
            // account to be set before it is called.
            String loginName = SyvolorAccountManager.getInstance(context).getCurrentAccount().getGameUid();
            
            String puid = FingerInfo.getFinger(context).getUid(context);
        
            // One millisecond timestamp string feeds both the parameter and the sign input, so the
            // two always match.
            String timestamp = "" + System.currentTimeMillis();
            
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("fbaccessToken", accessToken));
            nvps.add(new BasicNameValuePair("fbuserID", fbUserId));
            nvps.add(new BasicNameValuePair("gameuid", loginName));
            nvps.add(new BasicNameValuePair("puid", puid));
            nvps.add(new BasicNameValuePair("timestamp", timestamp));
            // Only loginName, accessToken and timestamp are signed, joined in that order with no
            // separator; for example "g1", "tk" and "123" give "g1tk123". fbUserId and puid are
            // sent but not signed.
            String sourceSign=loginName+accessToken+timestamp;

            String md5 = FileDigest.md5(sourceSign);
            // the sign is the middle 16 characters of the digest
            md5 = md5.substring(8, 24);
            nvps.add(new BasicNameValuePair("sign", md5));
        
        LogUtil.d("AsyncTask_BindFaceBook.exectute 2");
        // The outcome reaches the caller only through listener inside onResult; a result value
        // other than the three constants checked below calls no listener method at all.
        new HttpRequestTask(context, UrlConfig.bindFacebookV2Url(), false, nvps, new HttpRequestTask.ResultListener() {
            @Override
            public void onResult(int what, String arg) {
                                // Transport failures map to fixed negative codes, -3 for network
                                // and -4 for unknown, each with a localized message looked up by
                                // resource name.
                                if(HttpRequestTask.NETWORK_ERROR.equals(what)) {
                                        listener.onLoginFailed(
                                                        -3,
                                                        ResourceUtil2.getString(context,"witchsplay_login_failed_network_error",""));
                                } else if(HttpRequestTask.UNKNOWN_ERROR.equals(what)) {
                                        listener.onLoginFailed(
                                                        -4,
                                                        ResourceUtil2.getString(context,"witchsplay_login_failed_unknow_error",""));
                                } else if(HttpRequestTask.SUCCESS.equals(what)) {
                                        try {
                                            ApiResponse response = ApiResponse.parse(arg);
                                            // Status code 0 is success; any other code goes to
                                            // onLoginFailed together with the server's message.
                                            if (response.getStatus().getCode() == 0) {
                                                            SdkCallbackManager.setNeedRelogin(false);
                                                    // Each server field is read with an empty-string
                                                    // default, so a missing key leaves that account
                                                    // field empty instead of failing the bind.
                                                    account.setServerUid(JsonUtil.getString(response.getData(), "gameAccountId", ""));
                                                    account.setGameUid(JsonUtil.getString(response.getData(), "gameuid", ""));
                                                    account.setSessionToken(JsonUtil.getString(response.getData(), "accessToken", ""));
                                                    account.setNickName(JsonUtil.getString(response.getData(), "nickname", ""));
                                                    account.setLastLoginTime(System.currentTimeMillis());
                                                    // The account is saved and made current before
                                                    // onLoginSuccess, so the listener already sees it as
                                                    // the stored current account.
                                                    SyvolorAccountManager.getInstance(context).saveAccount(context, account);
                                                    SyvolorAccountManager.getInstance(context).setCurrentAccount(account);
                                                    listener.onLoginSuccess(account);
                                            } else {
                                                                listener.onLoginFailed(response.getStatus().getCode(),response.getStatus().getMessage());
                                            }
                                        } catch(Exception e) {
                                            // Any exception while parsing or applying the
                                            // response, including one thrown from the success
                                            // listener, is reported as the same -4 unknown error.
                                            LogUtil.e("AsyncTask_BindFaceBook-" +e.toString());
                                            listener.onLoginFailed(-4,ResourceUtil2.getString(context,"witchsplay_login_failed_unknow_error",""));
                                        }
                                }
            }
        }, 1).execute();
        
        LogUtil.d("AsyncTask_BindFaceBook.exectute 3");
        }

}
