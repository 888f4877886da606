package com.lanvevex.paysdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.component.ActivityClassResolver;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the role the player entered (logon stat) and answers the game's role-loaded listener:
 * code 0 when the server answers state.code 0, otherwise the failure reason.
 */
public class RoleLoadedService extends IntentService {

    public RoleLoadedService() {
        super("RoleLoadedService");
    }

    public static void start(Context context, String uid, String serverId, String serverName, String roleName, int roleRank) {
        Intent intent = new Intent(context, ActivityClassResolver.resolveService(context, RoleLoadedService.class));
        intent.putExtra("gameuid", uid);
        intent.putExtra("serverid", serverId);
        intent.putExtra("servername", serverName);
        intent.putExtra("rolename", roleName);
        intent.putExtra("rolelevel", roleRank);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (String key : new String[]{"gameuid", "serverid", "servername", "rolename"}) {
            params.add(new BasicNameValuePair(key, intent.getStringExtra(key)));
        }
        params.add(new BasicNameValuePair("rolelevel", String.valueOf(intent.getIntExtra("rolelevel", 0))));
        params.add(new BasicNameValuePair("cpid", PaySdkConfig.getInstance(this).getCpidForLog()));
        params.add(new BasicNameValuePair("gameid", PaySdkConfig.getInstance(this).getGameIdForLog()));
        params.add(new BasicNameValuePair("channel", PaySdkConfig.getInstance(this).getChannel(this)));
        String response = HttpRequestBuilder.create(this, UrlConfig.onUserLogonUrl(), params,
                HeaderManager.instance.getHeaders()).setShowLoading(false).setCache(false).execute();
        String reason = "network error";
        try {
            if (response != null) {
                JSONObject state = new JSONObject(response).getJSONObject("state");
                reason = state.getInt("code") == 0 ? null : state.optString("msg");
            }
        } catch (Exception e) {
            LogUtil.e(e);
            reason = "bad response";
        }
        final String failure = reason;
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    SdkCallbackManager.notifyRoleLoaded();
                } else {
                    SdkCallbackManager.notifyRoleLoadFailed(failure);
                }
            }
        });
    }
}
