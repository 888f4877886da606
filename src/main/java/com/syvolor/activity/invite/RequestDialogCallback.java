/*
 * Handles the outcome of the Facebook game request dialog opened by InviteManager.sendGameRequest.
 * On success it starts SendInviteTask on a new thread to report the request id, recipients and
 * invitee names to the server, and SendResultListener turns the reply into a ResultCallback
 * result. Cancel and error are reported directly with codes -1, -2 or -3.
 */
package com.syvolor.activity.invite;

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

final class RequestDialogCallback implements FacebookCallback {
    final InviteManager inviteManager;
    final InvitePanel.ResultCallback resultCallback;
    final Activity activity;
    /**
     * Friends chosen in the panel, as InvitePanel.InviteFriend items; only their names are used
     * here.
     */
    final List invitees;
    final boolean selectAll;

    RequestDialogCallback(InviteManager inviteMgr, InvitePanel.ResultCallback callback, Activity activity, List invitees, boolean isSelectAll) {
        this.inviteManager = inviteMgr;
        this.resultCallback = callback;
        this.activity = activity;
        this.invitees = invitees;
        this.selectAll = isSelectAll;
    }

    @Override
    public void onSuccess(Object result) {
        GameRequestDialog.Result gameRequestResult = (GameRequestDialog.Result) result;
        LogUtil.d("Success!");
        LogUtil.d("FBInvite Request id: " + gameRequestResult.getRequestId());
        LogUtil.d("FBInvite Recipients id: " + gameRequestResult.getRequestRecipients());
        // Names follow the invitee list, while the ids that are sent come from the dialog's
        // recipient list.
        List names = new ArrayList<String>();
        for (int i = 0; i < invitees.size(); i++) {
            names.add(((InvitePanel.InviteFriend) invitees.get(i)).name);
        }
        LogUtil.d("FBInvite Names id: " + names);
        JSONObject json;
        try {
            // A JSONException while building this JSON reports -2 and skips the upload.
            JSONArray list = new JSONArray(gameRequestResult.getRequestRecipients());
            json = new JSONObject();
            json.put("list", list);
            SendResultListener resultListener = new SendResultListener(this);
            // Loading is shown here and dismissed by SendInviteTask once the server replies.
            DialogHelper.showLoading(activity);
            LogUtil.d("isSelectAll-:" + selectAll);
            ThreadUtil2.runInNewThread(new SendInviteTask(inviteManager, activity, gameRequestResult.getRequestRecipients(), names, gameRequestResult.getRequestId(), selectAll, resultListener));
        } catch (JSONException e) {
            e.printStackTrace();
            resultCallback.onResult(false, -2, e);
        }
    }

    @Override
    public void onCancel() {
        LogUtil.d("Canceled");
        resultCallback.onResult(false, -1, new Exception("cancel"));
    }

    @Override
    public void onError(FacebookException error) {
        LogUtil.d(String.format("Error: %s", error.toString()));
        // Errors while offline are reported as -3, all others as -2.
        if (!NetUtil.isNetworkAvailable(activity)) {
            resultCallback.onResult(false, -3, error);
        } else {
            resultCallback.onResult(false, -2, error);
        }

    }
}
