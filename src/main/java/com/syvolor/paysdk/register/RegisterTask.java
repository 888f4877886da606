/*
 * Registers a new account from only a password. register() hashes it and sends a signed request
 * with cpid, game id and channel. On success it fills in the login name, game uid, server uid and
 * session token the server assigned. The account is then saved and made current, the listener is
 * told, and the item list load starts; other outcomes go to onRegisterFailed.
 */
package com.syvolor.paysdk.register;

import android.content.Context;

import com.lanvevex.common.util.JsonUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.ItemListManager;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.func.PayFlow;
import com.syvolor.paysdk.support.LocalDataStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class RegisterTask {

    private Context context;
    private RegisterCallback listener;
    private AccountInfo account;
    private String password;

    public RegisterTask(Context context, String password, RegisterCallback listener) {
        this.context = context;
        this.password = password;
        this.listener = listener;
        // The login name starts empty because the server returns it as loginname on success.
        this.account = new AccountInfo("", password);
    }

    public  void register() {
        final String pwd = LocalDataStore.hashKey(password);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("psw", pwd));
        nvps.add(new BasicNameValuePair("cpid",PaySdkConfig.getInstance(context).getCpidForLog()));
        nvps.add(new BasicNameValuePair("gameid", PaySdkConfig.getInstance(context).getGameIdForLog()));
        nvps.add(new BasicNameValuePair("channelid",PaySdkConfig.getInstance(context).getChannel(context)));
        // Sign order here is channel, cpid, game id, then hashed password, unlike LoginTask's
        // order; for channel "3", cpid "1", game "2", hash "h" the input is "312h".
        String sourceSign = String.format("%s%s%s%s", 
                PaySdkConfig.getInstance(context).getChannel(context),
                PaySdkConfig.getInstance(context).getCpidForLog(), 
                PaySdkConfig.getInstance(context).getGameIdForLog(),
                pwd);
        String sign = PayFlow.md5Key(sourceSign);
        nvps.add(new BasicNameValuePair("sign", sign));

        new HttpRequestTask(context, UrlConfig.registerUrl(), false, nvps, new HttpRequestTask.ResultListener() {

            @Override
            public void onResult(int what, String arg) {

                // Network and unknown transport results map to -3 and -4 with register-specific
                // messages; a result value matching none of the three constants calls no listener
                // method.
                if(HttpRequestTask.NETWORK_ERROR.equals(what)) {
                    listener.onRegisterFailed(-3,ResourceUtil2.getString(context,"witchsplay_register_failed_network_error",""));
                } else if(HttpRequestTask.UNKNOWN_ERROR.equals(what)) {
                    listener.onRegisterFailed(-4,ResourceUtil2.getString(context,"witchsplay_register_failed_unknow_error",""));
                } else if(HttpRequestTask.SUCCESS.equals(what)) {
                    try {
                        ApiResponse response = ApiResponse.parse(arg);
                        if (response.getStatus().getCode() == 0) {

                            // loginname, gameuid and sessiontoken use org.json getString, which
                            // throws when a key is missing, so the account is not saved and the
                            // failure becomes -4; only gameAccountId falls back to an empty
                            // string.
                            account.setLoginName(response.getData().getString("loginname"));
                            account.setGameUid(response.getData().getString("gameuid"));
                            account.setServerUid(JsonUtil.getString(response.getData(), "gameAccountId", ""));
                            account.setSessionToken(response.getData().getString("sessiontoken"));
                            account.setLastLoginTime(System.currentTimeMillis());
                            SyvolorAccountManager.getInstance(context).saveAccount(context, account);
                            SyvolorAccountManager.getInstance(context).setCurrentAccount(account);
                            listener.onRegisterSuccess(account);
                            ItemListManager.getInstance().loadItemListAsync(context, null);
                        } else {
                            listener.onRegisterFailed(response.getStatus().getCode(),response.getStatus().getMessage());
                        }
                    } catch(Exception e) {
                        LogUtil.e(e);
                        listener.onRegisterFailed(-4,ResourceUtil2.getString(context,"witchsplay_register_failed_unknow_error",""));
                    }
                }

            }
        }, 1).execute();
    }
}
