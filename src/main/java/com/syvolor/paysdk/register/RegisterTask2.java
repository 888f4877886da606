/*
 * Registers a login name and password with the server, and on success makes the returned session
 * the current account. The constructor reuses a stored account with the same login name, updating
 * its password, or creates a new one. doRegister posts a signed form to the login URL once through
 * HttpRequestTask and maps the outcome to RegisterCallback on the main thread. Errors come back as
 * -3 for network, -4 for unknown or unreadable replies, or the server's own status code.
 */
package com.syvolor.paysdk.register;

import android.content.Context;

import com.lanvevex.common.util.JsonUtil;
import com.lanvevex.common.system.ResourceUtil2;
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

public final class RegisterTask2 {
    private Context context;
    private String loginName;
    private String password;
    private AccountInfo account;
    private RegisterCallback callback;

    public RegisterTask2(Context context, String loginName, String password, RegisterCallback callback) {
        this.context = context;
        this.loginName = loginName;
        this.password = password;
        this.callback = callback;
        // Reusing the stored object for this login name keeps its other fields when it is saved
        // again below.
        account = SyvolorAccountManager.getInstance(this.context).getAccountByLoginName(this.loginName);
        if (account == null) {
            account = new AccountInfo(loginName, password);
        } else {
            account.setLoginPassword(password);
        }
    }

    public final void doRegister() {
        // The password is sent as this hashKey value, and the same value goes into the signature.
        String hashKey = LocalDataStore.hashKey(password);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("ac", "register"));
        params.add(new BasicNameValuePair("ln", loginName));
        params.add(new BasicNameValuePair("psw", hashKey));
        params.add(new BasicNameValuePair("cpid", PaySdkConfig.getInstance(context).getCpidForLog()));
        params.add(new BasicNameValuePair("gameid", PaySdkConfig.getInstance(context).getGameIdForLog()));
        params.add(new BasicNameValuePair("channelid", PaySdkConfig.getInstance(context).getChannel(context)));
        params.add(new BasicNameValuePair("use_pre_account", String.valueOf(PaySdkConfig.isUsePreAccount(context))));
        // The signature is md5Key of "register", the login name, the hashed password, the cpid,
        // the game id and the channel, joined in that order. These match the ac, ln, psw, cpid,
        // gameid and channelid fields, so a change to any of them must be made here too.
        // use_pre_account is not signed.
        params.add(new BasicNameValuePair("sign", PayFlow.md5Key(String.format("%s%s%s%s%s%s", "register", loginName, hashKey, PaySdkConfig.getInstance(context).getCpidForLog(), PaySdkConfig.getInstance(context).getGameIdForLog(), PaySdkConfig.getInstance(context).getChannel(context)))));


        // A POST, since useGet is false, with retryCount 1, so the request is attempted only once.
        HttpRequestTask httpRequestTask = new HttpRequestTask(context, UrlConfig.loginUrl(), false, params, new HttpRequestTask.ResultListener() {
            @Override
            public final void onResult(int code, String responseBody) {
                // The int code is autoboxed for equals, so the comparison is by value against the
                // Integer constants.
                if (HttpRequestTask.NETWORK_ERROR.equals(code)) {
                    callback.onRegisterFailed(-3, ResourceUtil2.getString(context, "witchsplay_register_failed_network_error", ""));
                } else if (HttpRequestTask.UNKNOWN_ERROR.equals(code)) {
                    callback.onRegisterFailed(-4, ResourceUtil2.getString(context, "witchsplay_register_failed_unknow_error", ""));
                } else if (HttpRequestTask.SUCCESS.equals(code)) {
                    try {
                        ApiResponse response = ApiResponse.parse(responseBody);
                        // The body is non-null after SUCCESS, so parse returns a response, and a
                        // status code of 0 means the registration succeeded.
                        if (response.getStatus().getCode() == 0) {
                            // 注册成功
                            account.setGameUid(response.getData().getString("gameuid"));
                            SyvolorAccountManager.getInstance(context).setCurrentGameUid(context, account.getGameUid());
                            account.setServerUid(JsonUtil.getStringOrDefault(response.getData(), "gameAccountId", ""));
                            account.setSessionToken(response.getData().getString("sessiontoken"));
                            account.setLastLoginTime(System.currentTimeMillis());
                            SyvolorAccountManager.getInstance(context).saveAccount(context, account);
                            SyvolorAccountManager.getInstance(context).setCurrentAccount(account);
                            // Stores the login password given to the constructor locally, keyed by
                            // the login name.
                            LocalDataStore.getInstance(context).saveValue(account.getLoginName(), account.getLoginPassword());
                            callback.onRegisterSuccess(account);
                            // The item list load starts only after the success callback, with a
                            // null listener.
                            ItemListManager.getInstance().loadItemListAsync(context, null);
                        } else {
                            callback.onRegisterFailed(response.getStatus().getCode(), response.getStatus().getMessage());
                        }
                    } catch (Exception ex) {
                        // The stack trace is printed only in test mode. The caller still gets -4.
                        if (PaySdkConfig.getInstance(context).isTestMode()) {
                            ex.printStackTrace();
                        }
                        callback.onRegisterFailed(-4, ResourceUtil2.getString(context, "witchsplay_register_failed_unknow_error", ""));
                    }
                }

            }
        }, 1);
        httpRequestTask.execute();

    }
}
