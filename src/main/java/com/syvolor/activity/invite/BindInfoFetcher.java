/*
 * Background task that asks the server whether a game uid is bound to a Facebook account, caches
 * the answer per game uid through SyvolorAccountManager, and reports it to a BindInfoCallback.
 * InviteManager.checkFacebookBinding starts it on a new thread, so the callback runs on that
 * thread.
 */
package com.syvolor.activity.invite;

import android.content.Context;
import android.text.TextUtils;

import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.HeaderManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 获取bind info线程
 *
 **/
final class BindInfoFetcher implements Runnable {
    /**
     * Game uid that is queried; also the key under which the bound Facebook uid and nickname are
     * stored.
     */
    final String gameUid;
    final Context context;
    final InviteManager.BindInfoCallback callback;

    BindInfoFetcher(String gameUid, Context context, InviteManager.BindInfoCallback callback) {
        this.gameUid = gameUid;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            List<NameValuePair> message = new ArrayList<NameValuePair>();
            message.add(new BasicNameValuePair("gameuid", this.gameUid));
            // Timestamp in milliseconds as a decimal string; the same text is both sent and fed
            // into the sign.
            String ts = "" + System.currentTimeMillis();
            message.add(new BasicNameValuePair("timestamp", ts));
            // Sign is the MD5 of the game uid followed by the timestamp, cut to characters 8
            // through 23 of the digest string, which gives 16 characters; a shorter digest would
            // throw and end in the catch.
            message.add(new BasicNameValuePair("sign", FileDigest.md5(this.gameUid + ts).substring(8, 8 + 16)));
            String url = UrlConfig.bindGetBindInfoUrl();
            HeaderManager.instance.getHeaders();
            String response = HttpRequestBuilder.create(context, url, message, HeaderManager.instance.getHeaders()).setRetry(false).setCache(false).execute();
            // A null or empty response is reported as a no-network error.
            if (!TextUtils.isEmpty(response)) {
                JSONObject result = new JSONObject(response);
                JSONObject resultState = result.getJSONObject("state");
                int c = resultState.getInt("code");
                if (0 == c) {
                    // All five fields bf, bm, bp, fb and fbId are read with strict getters, so a
                    // missing one throws and ends in the catch with the no-network message.
                    JSONObject resultObj = result.getJSONObject("data");
                    int bindFbFlag = resultObj.getInt("bf");
                    int bindMailFlag = resultObj.getInt("bm");
                    int bindPhoneFlag = resultObj.getInt("bp");
                    String bindFbName = resultObj.getString("fb");
                    String bindFbUid = resultObj.getString("fbId");
                    // Only bf equal to 1 counts as bound; the cached uid and name are overwritten
                    // with the server values before the callback runs.
                    if (bindFbFlag == 1) { // 已绑定
                        SyvolorAccountManager.setGameUidBindFbUid(this.context, this.gameUid, bindFbUid);
                        SyvolorAccountManager.setGameUidBindFbNickName(this.context, this.gameUid, bindFbName);
                        callback.onBindInfo(true, bindFbUid, bindFbName, null);
                    } else { // 提示需要绑定
                        // Any other flag clears the cached binding to empty strings and reports
                        // unbound with no exception, which InviteManager answers with a prompt to
                        // bind.
                        SyvolorAccountManager.setGameUidBindFbUid(this.context, this.gameUid, "");
                        SyvolorAccountManager.setGameUidBindFbNickName(this.context, this.gameUid, "");
                        callback.onBindInfo(false, null, null, null);
                    }
                } else {
                    // Non-zero state code: the server's msg text becomes the exception message
                    // shown to the user.
                    LogUtil.e("gabifs-c!=0:" + c);
                    String m = resultState.getString("msg");
                    LogUtil.e("gabifs-c!=0-m:" + m);
                    callback.onBindInfo(false, null, null, new Exception(m));
                }
            } else {
                LogUtil.e("gabifs-r-null");
                callback.onBindInfo(false, null, null, new Exception(ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_no_network", "")));
            }
        } catch (Exception e) {
            // Any exception, JSON parse errors included, is reported with the no-network message.
            LogUtil.e("gabifs-e1:" + e.toString());
            callback.onBindInfo(false, null, null, new Exception(ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_no_network", "")));
        }
    }
}
