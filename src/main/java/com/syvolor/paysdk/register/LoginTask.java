/*
 * Logs in with a login name and password. login() hashes the password, sends a signed request with
 * HttpRequestTask, and reports the outcome through LoginCallback, with an analytics start event
 * and a tracker around the request. On server success the account is filled from the response,
 * saved and made current, and the bind-warning data is refreshed. The listener is then told, and
 * only after that do the item list load and APK update start.
 */
package com.syvolor.paysdk.register;

import android.content.Context;

import com.lanvevex.common.util.JsonUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analyze.TimeCostTracker;
import com.syvolor.paysdk.ItemListManager;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.apkupdate.ApkUpdateManager;
import com.syvolor.paysdk.func.PayFlow;
import com.syvolor.paysdk.support.AbTestManager;
import com.syvolor.paysdk.support.LocalDataStore;
import com.syvolor.paysdk.view.DialogAskToBindAccount;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class LoginTask {

    private Context context;
    private LoginCallback listener;
    private String loginName, password;
    private AccountInfo account;

    /**
     * Builds a new AccountInfo from the raw name and password; the second constructor instead
     * reuses a given account and copies its stored name and password.
     */
    public LoginTask(Context context, String loginName, String password, LoginCallback listener) {
        this.context = context;
        this.loginName = loginName;
        this.password = password;
        this.listener = listener;
        this.account = new AccountInfo(loginName, password);
    }

    public LoginTask(Context context, AccountInfo account, LoginCallback listener) {
    this.context = context;
    this.loginName = account.getLoginName();
    this.password = account.getLoginPassword();
    this.listener = listener;
    this.account = account;
    }

    public final void login() {

        // Only the hashed password is sent, and the same hashed value is used in both the psw
        // parameter and the sign input.
        final String pwd = LocalDataStore.hashKey(password);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("ac", "login"));
        nvps.add(new BasicNameValuePair("ln", loginName));
        nvps.add(new BasicNameValuePair("psw", pwd));
        nvps.add(new BasicNameValuePair("cpid",PaySdkConfig.getInstance(context).getCpidForLog()));
        nvps.add(new BasicNameValuePair("gameid", PaySdkConfig.getInstance(context).getGameIdForLog()));
        nvps.add(new BasicNameValuePair("channelid",PaySdkConfig.getInstance(context).getChannel(context)));
        // use_pre_account is sent but not included in the sign below.
        nvps.add(new BasicNameValuePair("use_pre_account", String.valueOf(PaySdkConfig.isUsePreAccount(context))));
        // Sign input is the literal "login" followed by login name, hashed password, cpid, game id
        // and channel with no separators; for name "u", hash "h", cpid "1", game "2", channel "3"
        // it is "loginuh123".
        String sourceSign = String.format("%s%s%s%s%s%s", "login", loginName, pwd,
                PaySdkConfig.getInstance(context).getCpidForLog(), PaySdkConfig.getInstance(context)
                        .getGameIdForLog(), PaySdkConfig.getInstance(context).getChannel(context));
        String sign = PayFlow.md5Key(sourceSign);
        nvps.add(new BasicNameValuePair("sign", sign));

        AnalyticsReporter.getInstance().reportPageUrlEvent(context,
                "SDK_AsyncTask_Login_start", UrlConfig.loginUrl());
        LogUtil.i("print event oreder: SDK_AsyncTask_Login_start");
        
        // Started before the request and reported in onResult before any listener call; its result
        // state is true only for HttpRequestTask.SUCCESS.
        final TimeCostTracker tracker=TimeCostTracker.start("SDK_AsyncTask_Login_end");
        tracker.putUrl(UrlConfig.loginUrl());
        
        new HttpRequestTask(context, UrlConfig.loginUrl(), false, nvps, new HttpRequestTask.ResultListener() {

            @Override
            public void onResult(int what, String arg) {
                if(HttpRequestTask.SUCCESS.equals(what)){
                    tracker.putResultState(true);
                }else{
                    tracker.putResultState(false);
                    }
                
                tracker.report(context);
                
                LogUtil.i("print event oreder: SDK_AsyncTask_Login_end");

                // Transport failures give -3 or -4 with localized messages; a result value
                // matching none of the three constants calls no listener method.
                if (HttpRequestTask.NETWORK_ERROR.equals(what)) {
                    listener.onLoginFailed(-3, ResourceUtil2
                            .getString(context, "witchsplay_login_failed_network_error", ""));
                } else if (HttpRequestTask.UNKNOWN_ERROR.equals(what)) {
                    listener.onLoginFailed(-4, ResourceUtil2
                            .getString(context, "witchsplay_login_failed_unknow_error", ""));
                } else if (HttpRequestTask.SUCCESS.equals(what)) {
                    try {
                        ApiResponse response = ApiResponse.parse(arg);
                        if (response.getStatus().getCode() == 0) {


                            JSONObject data = response.getData();
                            account.setServerUid(JsonUtil.getString(data, "gameAccountId", ""));
                            account.setGameUid(JsonUtil.getString(data, "gameuid", ""));
                            // The returned game uid is also recorded as current and tagged with
                            // type 0, the value this password path uses; OauthLoginTask passes its
                            // own loginType here.
                            SyvolorAccountManager.getInstance(context).setCurrentGameUid(context,
                                    JsonUtil.getString(data, "gameuid", ""));
                            SyvolorAccountManager.getInstance(context).setGameUidType(context,
                                    JsonUtil.getString(data, "gameuid", ""), 0);
                            // The session token comes from the sessiontoken key here, while
                            // FacebookBindTask reads accessToken.
                            account.setSessionToken(JsonUtil.getString(data, "sessiontoken", ""));
                            account.setNickName(JsonUtil.getString(data, "nickname", ""));
                            account.setLastLoginTime(System.currentTimeMillis());
                            AbTestManager.getInstance().setAbTestTag(context,
                                    JsonUtil.getValue(data, "abtest_tag"));


                            SyvolorAccountManager.getInstance(context).saveAccount(context, account);
                            SyvolorAccountManager.getInstance(context)
                                    .setCurrentAccount(account);
                            SyvolorAccountManager.setReloginAccountName(context, "");
                            try {
                                // org.json getJSONObject throws when warndata is missing or not an
                                // object, so the catch then stores null; every successful login
                                // still reaches setWarndata with either the object or null.
                                JSONObject warnData = data.getJSONObject("warndata");
                                if (warnData == null) {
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
                                        context
                                );
                                LogUtil.e("asy-get-warn-e:" + e.toString());
                            }

                            // The listener is notified before the item list load and APK update
                            // start.
                            listener.onLoginSuccess(account);
                            ItemListManager.getInstance().loadItemListAsync(context, null);
                            ApkUpdateManager.create().init(context);
                        } else if (response.getStatus().getCode() == 1010) {
                            listener.onLoginForbidden(JsonUtil.getString(response.getData(), "redirecturl", ""));
                        } else {
                            listener.onLoginFailed(response.getStatus().getCode(), response
                                    .getStatus().getMessage());
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onLoginFailed(-4, ResourceUtil2
                                .getString(context, "witchsplay_login_failed_unknow_error", ""));
                    }
                }
            }
        }, 1).execute();

    }
}
