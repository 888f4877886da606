/*
 * Handles the outcome of the game request dialog. On success it collects the chosen friends'
 * names, shows loading and hands the request id, recipient ids and names to SendInviteTask on a
 * new thread; the upload result comes back through InviteSendCallback. Cancel reports -1. An SDK
 * error reports -3 when no network is available and -2 otherwise. All codes go to the dialog's
 * SendCallback.
 */
package com.syvolor.activity.invite2;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;
import com.lanvevex.common.system.NetUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FbInviteRequestCallback implements FacebookCallback<GameRequestDialog.Result> {
    FbInviteRequestCallback(FacebookInviter inviter, InviteDialog.SendCallback sendCallback, Activity activity, List<InviteDialog.Friend> list, boolean isSelectAll) {
        this.inviter = inviter;
        this.sendCallback = sendCallback;
        this.requestActivity = activity;
        this.friends = list;
        this.selectAll = isSelectAll;
    }

    final FacebookInviter inviter;
    final InviteDialog.SendCallback sendCallback;
    final Activity requestActivity;
    final List<InviteDialog.Friend> friends;
    final boolean selectAll;

    @Override
    public final void onSuccess(GameRequestDialog.Result result) {
        LogUtil.d("Success!");
        LogUtil.d("FBInvite Request id: " + result.getRequestId());
        LogUtil.d("FBInvite Recipients id: " + result.getRequestRecipients());

        // Names come from the friends the dialog was opened with, while recipient ids come from
        // the SDK result.
        List<String> inviteName = new ArrayList<String>();
        for (int i = 0; i < this.friends.size(); i++) {
            inviteName.add(this.friends.get(i).name);
        }
        LogUtil.d("FBInvite Names id: " + inviteName);

        try {
            // json.put declares JSONException; if it is thrown, -2 is reported and nothing is
            // uploaded.
            JSONArray recipients = new JSONArray(result.getRequestRecipients());
            JSONObject json = new JSONObject();
            json.put("list", recipients);

            // 把邀请结果上报到服务器
            List<String> requestRecipients = result.getRequestRecipients();
            String requestId = result.getRequestId();
            InviteSendCallback sendResultCallback = new InviteSendCallback(this);
            // SendInviteTask dismisses this loading indicator once the server replies.
            DialogHelper.showLoading(this.requestActivity);
            LogUtil.d("isSelectAll-:" + this.selectAll);
            ThreadUtil2.runInNewThread(new SendInviteTask(this.inviter, this.requestActivity, requestRecipients, inviteName, requestId, this.selectAll, sendResultCallback));

        } catch (JSONException e1) {
            e1.printStackTrace();
            sendCallback.onSendResult(false, -2, e1);
        }
    }

    @Override
    public final void onCancel() {
        LogUtil.d("Canceled");
        sendCallback.onSendResult(false, -1, new Exception("cancel"));
    }

    @Override
    public final void onError(FacebookException error) {
        LogUtil.d(String.format("Error: %s", error.toString()));
        if (NetUtil.isNetworkAvailable(this.requestActivity) == false)
            sendCallback.onSendResult(false, -3, error);
        else
            sendCallback.onSendResult(false, -2, error);
    }

}
