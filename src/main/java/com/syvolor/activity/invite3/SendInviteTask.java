/*
 * Runs on a worker thread to tell the server which friends a Facebook game request invited. It
 * joins the recipient ids and names into comma lists and adds them, with the request id and
 * select-all flag, to the helper's common parameters. It then signs them and sends one blocking
 * request. It dismisses loading and reports through SendCallback: null on success, followed by the
 * helper's onComplete, or an exception for no response, a server error or bad JSON.
 */
package com.syvolor.activity.invite3;

import android.content.Context;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.callback.HeaderManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

final class SendInviteTask implements Runnable {
    final FbInviteHelper helper;
    final Context context;
    final List recipients;
    final List names;
    final String requestId;
    final boolean selectAll;
    final FbInviteHelper.SendCallback callback;

    SendInviteTask(FbInviteHelper outer, Context ctx, List rps, List nms, String rq, boolean sl, FbInviteHelper.SendCallback cb) {
        helper = outer;
        context = ctx;
        recipients = rps;
        names = nms;
        requestId = rq;
        selectAll = sl;
        callback = cb;
    }

    @Override
    public void run() {
        Context ctx = context;
        String resultString;
        List<NameValuePair> nameValuePairs;
        String url = UrlConfig.sendInviteResultUrl();

        // 被邀请人的fb id集合
        StringBuilder ruid = new StringBuilder();
        // 被邀请人fb名
        StringBuilder rnm = new StringBuilder();

        // Comma-joins the recipient ids with no trailing comma; for example, ids 11 and 22 give
        // 11,22, and an empty list gives an empty string.
        for (int i = 0; i < recipients.size(); i++) {
            if (i != 0) {
                ruid.append(",");
            }
            String r = (String)recipients.get(i);
            ruid.append(r);
        }

        // Names are joined the same way from the chosen friends, a list that may differ in length
        // from the recipient ids.
        for (int i = 0; i < names.size(); i++) {
            if (i != 0) {
                rnm.append(",");
            }
            String r = (String)names.get(i);
            rnm.append(r);
        }

        // 构建基础参数
        nameValuePairs = helper.buildRequestParams(context);
        // The invite fields are added after the common parameters and before signing, so the sign
        // covers them.
        nameValuePairs.add(new BasicNameValuePair("requestid", requestId));
        // 被邀请人
        nameValuePairs.add(new BasicNameValuePair("invite_uids", ruid.toString()));
        // 被邀请人fb名
        nameValuePairs.add(new BasicNameValuePair("invite_names", rnm.toString()));

        // String.valueOf gives the text true or false.
        nameValuePairs.add(new BasicNameValuePair("isSelectAll", String.valueOf(selectAll)));

        // Signing must follow the last add; anything added afterwards would not be covered by the
        // sign.
        List<Header> headers = HeaderManager.instance.getHeaders();
        // 加签名
        helper.signParams(nameValuePairs);
        resultString = HttpRequestBuilder.newRequest(ctx, url, nameValuePairs, headers)
                .setRetry(false).setCache(false).execute();

        LogUtil.d("sendInvite result:" + resultString);
        JSONObject obj = null;

        new ArrayList<String>();

        // Loading is dismissed before the result is examined, whether a response arrived or not.
        DialogHelper.dismissLoading();

        if (resultString == null) {
            // 网络错误
            callback.onFailure(new Exception(ResourceUtil2.getString(ctx, "witchsplay_fbactivity_hint_no_network", "")));
        } else {
            try {
                obj = new JSONObject(resultString);
                JSONObject state = obj.getJSONObject("state");
                // A missing state code defaults to -2 and is treated as a server error carrying
                // msg.
                int code = state.optInt("code", -2);
                if (code != 0) {
                    String msg = state.optString("msg", "empty msg");
                    // 服务器错误信息
                    callback.onFailure(new Exception(msg));
                } else {
                    // Success is signalled as onFailure(null) before the helper's listener gets
                    // onComplete.
                    callback.onFailure(null);
                    helper.onComplete();
                }
            } catch (JSONException e) {
                // A bad JSON reply is passed to the callback as the JSONException itself.
                e.printStackTrace();
                callback.onFailure(e);
            }
        }
    }
}
