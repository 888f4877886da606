/*
 * Background task that reports a sent game request to the server. It joins the recipient ids and
 * names into comma-separated strings and adds them, with the request id and the select-all flag,
 * to the shared signed parameters before posting. The reply goes to the InviteFailureListener,
 * where a null exception means success.
 */
package com.syvolor.activity.invite;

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

/**
 * 发送invite数据线程
 *
 **/
final class SendInviteTask implements Runnable {
    final InviteManager inviteManager;
    final Context context;
    final List uids;
    final List names;
    final String requestId;
    final boolean selectAll;
    final InviteManager.InviteFailureListener listener;

    SendInviteTask(InviteManager inviteManager, Context context, List uids, List names, String requestId, boolean isSelectAll, InviteManager.InviteFailureListener listener) {
        this.inviteManager = inviteManager;
        this.context = context;
        this.uids = uids;
        this.names = names;
        this.requestId = requestId;
        this.selectAll = isSelectAll;
        this.listener = listener;
    }

    @Override
    public void run() {
        String url = UrlConfig.sendInviteResultUrl();
        StringBuilder idBuilder = new StringBuilder();
        StringBuilder nameBuilder = new StringBuilder();
        // Joins with commas and no trailing comma: ids a and b give a,b, and an empty list gives
        // an empty string.
        for (int i = 0; i < uids.size(); i++) {
            if (i != 0) {
                idBuilder.append(",");
            }
            idBuilder.append((String) uids.get(i));
        }


        for (int i = 0; i < names.size(); i++) {
            if (i != 0) {
                nameBuilder.append(",");
            }
            nameBuilder.append((String) names.get(i));
        }

        // Shared parameters come first; the four request-specific ones are appended afterwards but
        // before signing, so the sign covers them all.
        List<NameValuePair> params = inviteManager.buildRequestParams(context);
        params.add(new BasicNameValuePair("requestid", requestId));
        params.add(new BasicNameValuePair("invite_uids", idBuilder.toString()));
        params.add(new BasicNameValuePair("invite_names", nameBuilder.toString()));
        // Sent as the text true or false.
        params.add(new BasicNameValuePair("isSelectAll", String.valueOf(selectAll)));
        List<Header> headers = HeaderManager.instance.getHeaders();

        inviteManager.signParams(params);
        String response = HttpRequestBuilder.create(context, url, params, headers).setRetry(false).setCache(false).execute();
        InviteManager.InviteFailureListener oListener = this.listener;
        Context context = this.context;
        LogUtil.d("sendInvite result:" + response);
        List users = new ArrayList<String>();
        // Loading shown by RequestDialogCallback is dismissed before the reply is examined,
        // whatever it contains.
        DialogHelper.dismissLoading();
        // No response is reported with the localized no-network message.
        if (response == null) {
            oListener.onError(new Exception(ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_no_network", "")));
        } else {
            try {
                JSONObject result = new JSONObject(response);
                JSONObject state = result.getJSONObject("state");
                // A missing code reads as -2 and is handled as a server error.
                int code = state.optInt("code", -2);
                if (code != 0) {
                    oListener.onError(new Exception(state.optString("msg", "empty msg")));
                } else {
                    // Success is signalled by a null exception; the manager's onCancel then
                    // forwards to the invite listener.
                    oListener.onError(null);
                    inviteManager.onCancel();

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An unparseable reply is passed on as the JSONException itself.
                oListener.onError(e);
            }
        }
    }
}
