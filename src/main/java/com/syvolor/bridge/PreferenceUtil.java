package com.syvolor.bridge;

import android.content.Context;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.config.AssetConfig;
import com.syvolor.paysdk.config.SyvolorConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Push registration state, kept in the "push_pref" preferences: the push sender id, the device
 * token and the Pinpoint endpoint id (ppid). initFcm starts Pinpoint and the FCM token request;
 * onRoleLoaded binds the stored token to the player's account and role on the push server.
 */
public final class PreferenceUtil {
    private static final String PREFS = "push_pref";
    static final String KEY_SENDER_ID = "push_key_sender_id";
    static final String KEY_TOKEN = "push_key_gcm_token";
    static final String KEY_PPID = "push_key_ppid";

    public static void initFcm(Context context) {
        PinpointHelper.getInstance().init(context, SyvolorConfig.getPinpointPoolId(context),
                SyvolorConfig.getPinpointAppId(context),
                AssetConfig.getString(AssetConfig.ConfigKey.KEY_Pinpoint_SENDERID, context));
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
    }

    private static void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void saveSenderId(Context context, String senderId) {
        putString(context, KEY_SENDER_ID, senderId);
    }

    public static void saveToken(Context context, String token, String ppid) {
        putString(context, KEY_TOKEN, token);
        putString(context, KEY_PPID, ppid);
    }

    /**
     * Sends the stored token and ppid with the current account, role and server to the push
     * server, on a new thread. Nothing is sent while no token is stored.
     */
    public static void onRoleLoaded(final Context context) {
        final String token = getString(context, KEY_TOKEN, "");
        if (StringUtil.isBlank(token)) {
            LogUtil.d("push token not ready, nothing to bind");
            return;
        }
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("ppid", getString(context, KEY_PPID, "")));
        params.add(new BasicNameValuePair("senderid", getString(context, KEY_SENDER_ID, "")));
        params.add(new BasicNameValuePair("gameuid", SyvolorAccountManager.getInstance(context).getCurrentGameUid(context)));
        params.add(new BasicNameValuePair("roleid", SyvolorAccountManager.getInstance(context).getCurrentRoleID(context)));
        params.add(new BasicNameValuePair("serverid", SyvolorAccountManager.getInstance(context).getCurrentServerID(context)));
        params.add(new BasicNameValuePair("cpid", PaySdkConfig.getInstance(context).getCpidForLog()));
        params.add(new BasicNameValuePair("gameid", PaySdkConfig.getInstance(context).getGameIdForLog()));
        params.add(new BasicNameValuePair("pkg", context.getPackageName()));
        AnalyticsReporter.getInstance().reportGcmTokenSendStart(context);
        ThreadUtil2.runInNewThread(new Runnable() {
            @Override
            public void run() {
                String response = HttpRequestBuilder.create(context, UrlConfig.pinpointIdUploadUrl(), params,
                        HeaderManager.instance.getHeaders()).setShowLoading(false).setCache(false).execute();
                int code = -1;
                Exception error = null;
                try {
                    if (response != null) {
                        code = new JSONObject(response).optInt("code", -1);
                    }
                } catch (Exception e) {
                    error = e;
                }
                AnalyticsReporter.getInstance().reportGcmTokenSendResult(context, code, response, error);
            }
        });
    }
}
