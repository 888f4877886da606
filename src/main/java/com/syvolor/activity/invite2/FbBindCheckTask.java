/*
 * Asks the server, off the main thread, whether a game uid has a bound Facebook account, and
 * reports through FriendsCallback. The request carries the uid, a millisecond timestamp and a
 * short signature. A zero state code with bf equal to 1 caches the bound id and nickname for the
 * uid and reports true; any other bf clears the cache and reports false. A non-zero code passes
 * the server message as the error. An empty reply or any exception, including JSON parse errors,
 * reports the no-network text.
 */
package com.syvolor.activity.invite2;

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

final class FbBindCheckTask implements Runnable {
    final String gameUid;
    final Context context;
    final FacebookInviter.FriendsCallback callback;

    FbBindCheckTask(String gid, Context c, FacebookInviter.FriendsCallback cb) {
        this.gameUid = gid;
        this.context = c;
        this.callback = cb;
    }

    @Override
    public final void run() {
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("gameuid", gameUid));
            // The same timestamp text is used in the signature, so the two always match.
            String timestamp = System.currentTimeMillis() + "";
            params.add(new BasicNameValuePair("timestamp", timestamp));
            // The signature input is the uid followed by the timestamp. Only characters 8 to 23 of
            // the digest are sent; a digest shorter than 24 characters makes substring throw,
            // which the catch below handles.
            String sign = FileDigest.digest(gameUid + timestamp);
            sign = sign.substring(8, 24);

            params.add(new BasicNameValuePair("sign", sign));

            String url = UrlConfig.bindGetBindInfoUrl();
            HeaderManager.instance.getHeaders();
            // Sent unencrypted, with retry off.
            String jsonStr = HttpRequestBuilder.create(context, url, params, HeaderManager.instance.getHeaders()).setEncrypt(false).setRetry(false).execute();

            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                // A missing state or data object throws JSONException and lands in the catch.
                JSONObject state = json.getJSONObject("state");

                int status = state.getInt("code");

                if (status != 0) {
                    LogUtil.e("gabifs-c!=0:" + status);
                    final String msg = state.getString("msg");
                    LogUtil.e("gabifs-c!=0-m:" + msg);

                    callback.onBindResult(false, null, null, new Exception(msg));
                } else {

                    JSONObject dataJson;
                    dataJson = json.getJSONObject("data");

                    // bm, bp, fb and fbId must be present even when bf is not 1, because getInt
                    // and getString throw on a missing key.
                    final int bf = dataJson.getInt("bf");
                    dataJson.getInt("bm");
                    dataJson.getInt("bp");
                    final String fb = dataJson.getString("fb");
                    final String id = dataJson.getString("fbId");

                    if (bf == 1) {
                        SyvolorAccountManager.setGameUidBindFbUid(context, gameUid, id);
                        SyvolorAccountManager.setGameUidBindFbNickName(context, gameUid, fb);

                        callback.onBindResult(true, id, fb, null);
                    } else {
                        // Empty strings overwrite any binding cached earlier for this uid.
                        SyvolorAccountManager.setGameUidBindFbUid(context, gameUid, "");
                        SyvolorAccountManager.setGameUidBindFbNickName(context, gameUid, "");
                        callback.onBindResult(false, null, null, null);
                    }

                }
            } else {
                LogUtil.e("gabifs-r-null");
                callback.onBindResult(false, null, null, new Exception(ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_no_network", "")));
            }

        } catch (Exception e) {
            LogUtil.e("gabifs-e1:" + e.toString());
            callback.onBindResult(false, null, null, new Exception(ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_no_network", "")));
        }
    }
}
