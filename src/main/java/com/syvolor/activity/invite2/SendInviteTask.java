/*
 * Uploads the result of a sent game request on a worker thread. It joins the recipient ids and
 * friend names into comma-separated strings, adds them with the request id and the select-all flag
 * to the shared account parameters, signs the list and posts it. Loading is dismissed once the
 * reply arrives. A null reply reports the no-network text and a non-zero state code reports the
 * server message. A zero code reports success and then calls the inviter's onCancel.
 */
package com.syvolor.activity.invite2;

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
    final FacebookInviter inviter;
    final Context context;
    final List recipients;
    final List names;
    final String requestId;
    final boolean selectAll;
    final FacebookInviter.SendResultCallback callback;

    SendInviteTask(FacebookInviter inviter, Context c, List rs, List ns, String req, boolean isSelectAll, FacebookInviter.SendResultCallback cb) {
        this.inviter = inviter;
        this.context = c;
        this.recipients = rs;
        this.names = ns;
        this.requestId = req;
        this.selectAll = isSelectAll;
        this.callback = cb;
    }

    @Override
    public final void run() {
        String url = UrlConfig.sendInviteResultUrl();

        // Commas go only between items, so ids a, b, c become a,b,c and an empty list gives an
        // empty string.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < recipients.size(); i++) {
            if (i != 0) {
                ids.append(",");
            }
            // The cast requires every recipient to be a String.
            ids.append((String) recipients.get(i));
        }

        StringBuilder names = new StringBuilder();
        for (int i = 0; i < this.names.size(); i++) {
            if (i != 0) {
                names.append(",");
            }
            names.append((String) this.names.get(i));
        }

        // The extra fields are appended before signParams, so the signature covers them.
        List<NameValuePair> params = inviter.buildRequestParams(context);
        params.add(new BasicNameValuePair("requestid", requestId));
        params.add(new BasicNameValuePair("invite_uids", ids.toString()));
        params.add(new BasicNameValuePair("invite_names", names.toString()));
        params.add(new BasicNameValuePair("isSelectAll", String.valueOf(selectAll)));
        List<Header> headers = HeaderManager.instance.getHeaders();

        inviter.signParams(params);

        String jsonStr = HttpRequestBuilder.create(context, url, params, headers).setEncrypt(false).setRetry(false).execute();
        LogUtil.d("sendInvite result:" + jsonStr);
        new ArrayList<>();
        DialogHelper.dismissLoading();
        if (jsonStr == null) {
            callback.onSendFinished(new Exception(ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_no_network", "")));
        } else {
            try {
                JSONObject state = new JSONObject(jsonStr).getJSONObject("state");
                // A missing code defaults to -2, so a state without a code is a failure.
                if (state.optInt("code", -2) != 0) {
                    callback.onSendFinished(new Exception(state.optString("msg", "empty msg")));
                } else {
                    callback.onSendFinished(null);
                    // The caller's listener gets onCancel right after the success callback.
                    inviter.onCancel();
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON, or has no state object, is passed on as the
                // failure; InviteSendCallback toasts its message when the network is up.
                e.printStackTrace();
                callback.onSendFinished(e);
            }
        }
    }

}
