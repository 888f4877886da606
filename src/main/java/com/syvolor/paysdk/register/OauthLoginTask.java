/*
 * Logs in through a third-party OAuth identity, given as an integer login type, an open id and an
 * open token. Both constructors settle on one AccountInfo, reusing the stored account whose OAuth
 * id matches when there is one. login() first checks the saved expiry locally and fails without a
 * request once it has passed; otherwise it sends a signed request with HttpRequestTask and maps
 * the result to LoginCallback. Types 1 and 2 get extra steps: type 1 takes its id and token from
 * holders in the account-based constructor. Type 2 logs out of Facebook on local expiry and
 * fetches app requests on success.
 */
package com.syvolor.paysdk.register;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanvevex.common.util.JsonUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analyze.TimeCostTracker;
import com.syvolor.facebookActivity.FacebookActivityController;
import com.syvolor.paysdk.ItemListManager;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.FacebookLoginManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.channel.OpenIdHolder;
import com.syvolor.paysdk.channel.TokenHolder;
import com.syvolor.paysdk.func.PayFlow;
import com.syvolor.paysdk.support.AbTestManager;
import com.syvolor.paysdk.view.DialogAskToBindAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class OauthLoginTask {
    
    private Context context;
    private LoginCallback listener;
    private String openId;
    private String openToken;
    private int loginType;
    private int expireTime;
    private AccountInfo account;
    
    
    /**
     * A stored account with this open id is reused, keeping its saved fields and taking the new
     * token; otherwise a new account of the given type is created. The nickname replaces the
     * stored one only when non-empty, while the expiry is always overwritten.
     */
    public OauthLoginTask(Context context, int loginType, String openId, 
            String openToken, int expireTime, String nickName, LoginCallback listener) {
        this.context = context;
        this.openId = openId;
        this.loginType = loginType;
        this.expireTime = expireTime;
        this.openToken = openToken;
        this.listener = listener;
        this.account = SyvolorAccountManager.getInstance(context).getAccountByOauthId(
                openId);
        if(account != null) {
                this.account.setOauthToken(openToken);
        } else {
            this.account = new AccountInfo(this.openId, openToken,
                        loginType);
        }
        if (!TextUtils.isEmpty(nickName)) {
            this.account.setOauthNickName(nickName);
        }
        this.account.setOauthExpire(expireTime);
    }
    
    /**
     * accountInfo must be non-null: the null check covers only the type-1 refresh, and the lines
     * after it read from accountInfo directly.
     */
    public OauthLoginTask(Context context, AccountInfo accountInfo, LoginCallback listener) {
        if(accountInfo!=null&&accountInfo.getLoginType()== 1){
            // For type 1 the id and token come from OpenIdHolder and TokenHolder, and they are
            // written into accountInfo before being copied to the fields.
            accountInfo.setOauthId(OpenIdHolder.getOpenId(context));
            accountInfo.setOauthToken(TokenHolder.getToken(context));
        }

        this.context = context;
        this.openId = accountInfo.getOauthId();
        this.loginType = accountInfo.getLoginType();
        this.expireTime = accountInfo.getOauthExpire();
        this.openToken = accountInfo.getOauthToken();
        this.listener = listener;
        // The account used is the one the manager finds by open id, which can be a different
        // instance from accountInfo; only when none is found is a new account built from the
        // copied values.
        this.account = SyvolorAccountManager.getInstance(context).getAccountByOauthId(
                openId);
        if(account != null) {
                this.account.setOauthToken(openToken);
        } else {
            this.account = new AccountInfo(this.openId, this.openToken,
                        loginType);
        }
        this.account.setOauthExpire(expireTime);
    }

    public void login() {
        LogUtil.d("AsyncTask_Oauth_Login.exectute 1");
        // Seconds since the epoch, the unit the OAuth expiry is compared in.
        int curTime = (int) (System.currentTimeMillis() / 1000);
        // the saved token has expired
        if((account.getOauthExpire()>0 && account.getOauthExpire() < curTime)) {
            LogUtil.d("AsyncTask_Oauth_Login.exectute 11");
            // For type 2 the expiry is reset to 0 and saved before reporting 1008, so the next
            // login with this account skips the local check and asks the server; other types keep
            // the expired value and fail with 1005 each time.
            if(2 == loginType) {
                LogUtil.d("AsyncTask_Oauth_Login.exectute 111");
                FacebookLoginManager.logout();
                account.setOauthExpire(0);
                SyvolorAccountManager.getInstance(context).saveAccount(context, account);
                listener.onLoginFailed(1008,
                        ResourceUtil2.getString(context,"witchsplay_login_message_failed_1008",""));
            } else {
                LogUtil.d("AsyncTask_Oauth_Login.exectute 12");
                listener.onLoginFailed(1005,
                        ResourceUtil2.getString(context,"witchsplay_login_message_failed",""));
            }
        } else {
            LogUtil.d("AsyncTask_Oauth_Login.exectute 2");
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // Parameters and sign both carry type, open id, token and expiry; the sign then
            // appends cpid, game id and channel in the same order as the list, with no separators.
            nvps.add(new BasicNameValuePair("type", Integer
                    .toString(loginType)));
            nvps.add(new BasicNameValuePair("openid", openId));
            nvps.add(new BasicNameValuePair("opentoken", openToken));
            nvps.add(new BasicNameValuePair("expire", Integer.toString(expireTime)));
            nvps.add(new BasicNameValuePair("cpid", PaySdkConfig.getInstance(context).getCpidForLog()));
            nvps.add(new BasicNameValuePair("gameid", PaySdkConfig.getInstance(context).getGameIdForLog()));
            nvps.add(new BasicNameValuePair("channelid",PaySdkConfig.getInstance(context).getChannel(context)));
            
            // For type 2, id "a", token "b", expiry 0, cpid "1", game "2", channel "3" the sign
            // input is "2ab0123"; expireTime is the constructor's value, which the constructors
            // also wrote into the account.
            String sourceSign = String.format("%s%s%s%s%s%s%s", 
                    loginType,openId,openToken,expireTime,
                    PaySdkConfig.getInstance(context).getCpidForLog(), 
                    PaySdkConfig.getInstance(context).getGameIdForLog(),
                    PaySdkConfig.getInstance(context).getChannel(context));
            String sign = PayFlow.md5Key(sourceSign);
            nvps.add(new BasicNameValuePair("sign", sign));

            LogUtil.d("AsyncTask_Oauth_Login.exectute 2");
            
            // Only the start event carries the login type as an extra parameter; the tracker below
            // records the URL and a success flag.
            Map<String,Object> extra_parms = new HashMap<String, Object>();
            extra_parms.put("type", Integer.toString(loginType));
            
            AnalyticsReporter.getInstance().reportPageUrlEventWithParams(context, 
                    "SDK_AsyncTask_Oauth_Login_start", UrlConfig.openLoginUrl(),extra_parms);
            
            // Started before the request and reported in onResult before any listener call, with
            // success true only for HttpRequestTask.SUCCESS.
            final TimeCostTracker tracker=TimeCostTracker.start("SDK_AsyncTask_Oauth_Login_end");
            tracker.putUrl(UrlConfig.openLoginUrl());
            
            new HttpRequestTask(context, UrlConfig.openLoginUrl(), false, nvps, new HttpRequestTask.ResultListener() {
    
                @Override
                public void onResult(int what, String arg) {
                    if(HttpRequestTask.SUCCESS.equals(what)){
                        tracker.putResultState(true);
                    }else{
                        tracker.putResultState(false);
                    }
                    
                    tracker.report(context);
                    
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
                            if (response.getStatus().getCode() == 0) {
                                // A successful login clears the need-relogin flag that the 1005
                                // branch below sets for type 2.
                                SdkCallbackManager.setNeedRelogin(false);
                                JSONObject data=response.getData();
                                account.setServerUid(JsonUtil.getString(response.getData(), "gameAccountId", ""));
                                account.setGameUid(JsonUtil.getString(response.getData(), "gameuid", ""));
                                SyvolorAccountManager.getInstance(context).setCurrentGameUid(context,
                                        JsonUtil.getString(data, "gameuid", ""));
                                // The game uid is tagged with this task's login type, where
                                // LoginTask uses 0.
                                SyvolorAccountManager.getInstance(context).setGameUidType(context,
                                        JsonUtil.getString(data, "gameuid", ""), loginType);
                                account.setSessionToken(JsonUtil.getString(response.getData(), "sessiontoken", ""));
                                account.setNickName(JsonUtil.getString(response.getData(), "nickname", ""));
                                account.setLastLoginTime(System.currentTimeMillis());
                                AbTestManager.getInstance().setAbTestTag(context,
                                        JsonUtil.getValue(data, "abtest_tag"));
                                SyvolorAccountManager.getInstance(context).saveAccount(context, account);
                                SyvolorAccountManager.getInstance(context)
                                        .setCurrentAccount(account);

                                SyvolorAccountManager.setReloginAccountName(context, "");
                                
                                try {
                                    // getJSONObject throws when warndata is absent or not an
                                    // object, so the catch stores null; either way setWarndata is
                                    // reached on every successful login.
                                    JSONObject warnData = data.getJSONObject("warndata");
                                    if(warnData == null) {
                                        
                                        DialogAskToBindAccount.setWarndata(
                                                null, 
                                                DialogAskToBindAccount.KEY_LOGIN, 
                                                context);
                                    } else {

                                        DialogAskToBindAccount.setWarndata(
                                                warnData, 
                                                DialogAskToBindAccount.KEY_LOGIN, 
                                                context);
                                    }
                                }catch (Exception e){
                                    DialogAskToBindAccount.setWarndata(
                                            null, 
                                            DialogAskToBindAccount.KEY_LOGIN, 
                                            context);
                                    LogUtil.e("asy-get-warn-e:" + e.toString());   
                                }

                                // Type 1 logins also pass the returned nickname to
                                // setVisterNickName.
                                if (account.getLoginType() == 1) {
                                    SyvolorAccountManager.setVisterNickName(context,account.getNickName());
                                }

                                try{
                                    // getString throws when autoswitchmsg is absent and the empty
                                    // catch ignores that. The message is copied into a final local
                                    // so the Runnable can capture it, and the toast shows only
                                    // when the message is non-empty and
                                    // SyvolorAccountManager.clickAutoLognButton is set.
                                    String msg=data.getString("autoswitchmsg");
                                    if(!TextUtils.isEmpty(msg)&& SyvolorAccountManager.clickAutoLognButton) {
                                        final String autoSwitchMsg=msg;
                                        ThreadUtil2.runOnMainThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                Toast.makeText(context, autoSwitchMsg, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        
                                    }
                                }catch(Exception e){
                                    
                                }
                                
                                // For type 2, app requests are fetched before onLoginSuccess;
                                // unlike LoginTask, no APK update is started after the item list
                                // load.
                                if(account.getLoginType()==2){
                                    FacebookActivityController.getInstance(context).fetchAppRequests();
                                }
                                
                                listener.onLoginSuccess(account);
                            
                                ItemListManager.getInstance().loadItemListAsync(context, null);
                            } else if (response.getStatus().getCode() == 1005) {
                                if(2 == loginType) {
                                        account.setOauthExpire(0);
                                    SyvolorAccountManager.getInstance(context).saveAccount(context, account);
                                        SdkCallbackManager.setNeedRelogin(true);

                                        // The three-argument onLoginFailed is used only when data
                                        // has ec equal to "190"; sc is then parsed as the int
                                        // second argument with a single space as message. A
                                        // missing ec or a non-numeric sc throws and lands in the
                                        // catch as -4, after the expiry was already saved.
                                        if(response.getData()!=null && response.getData().getString("ec") != null && response.getData().getString("ec").equals("190"))
                                        {
                                            int failures = Integer.parseInt(response.getData().getString("sc"));
                                            listener.onLoginFailed(response.getStatus().getCode(),failures," ");
                                        } else {
                                            listener.onLoginFailed(response.getStatus().getCode(),response.getStatus().getMessage());
                                        }
                                } else {
                                    listener.onLoginFailed(response.getStatus().getCode(),response.getStatus().getMessage());
                                }
                                
                            } else if (response.getStatus().getCode() == 1010) {
                                // Status 1010 sends the redirecturl field, or an empty string when
                                // absent, to onLoginForbidden.
                                listener.onLoginForbidden(JsonUtil.getString(response.getData(), "redirecturl", ""));
                            } else 
                            {
                                listener.onLoginFailed(response.getStatus().getCode(),response.getStatus().getMessage());
                            }
                            
                            
                        } catch(Exception e) {
                            // Any exception, including those from the JSON reads above, becomes
                            // the -4 unknown error.
                            LogUtil.e(e);
                            listener.onLoginFailed(-4,ResourceUtil2.getString(context,"witchsplay_login_failed_unknow_error",""));
                        }
                    }
                }
            }, 1).execute();
            
            LogUtil.d("AsyncTask_Oauth_Login.exectute 3");
        }
    }
    
    public static boolean enabled = false;
}
