/*
 * Receives the result of Facebook's game request dialog opened by sendGameRequest. On success it
 * shows loading and starts SendInviteTask on a worker thread. That task uploads the request id,
 * the recipient ids, the chosen friends' names and the select-all flag, and InviteSendCallback
 * turns the upload result into a listener call. Cancel and dialog errors go straight to the
 * listener as code -1, -2 or -3.
 */
package com.syvolor.activity.invite3;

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

/**
 * Fb邀请对话框回调
 */
final class FbRequestDialogCallback implements FacebookCallback {
    final FbInviteHelper helper;
    final FbInviteDialog.InviteResultListener listener;
    final Activity activity;
    /**
     * Raw list of FbInviteDialog.FriendInfo as chosen in the invite dialog; only their names are
     * read here.
     */
    final List friends;
    final boolean selectAll;
    FbRequestDialogCallback(FbInviteHelper pinst, FbInviteDialog.InviteResultListener l, Activity act, List lst, boolean isselectall){
        helper = pinst;
        listener = l;
        activity = act;
        friends = lst;
        selectAll = isselectall;
    }
    @Override
    public void onSuccess(Object r) {
        GameRequestDialog.Result result = (GameRequestDialog.Result)r;
        LogUtil.d("Success!");
        LogUtil.d("FBInvite Request id: " + result.getRequestId() );
        LogUtil.d("FBInvite Recipients id: " + result.getRequestRecipients());
        // Names come from the friends passed to sendGameRequest, not from the recipients the
        // dialog returned, so the two lists are not matched against each other.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < friends.size(); i++) {
            FbInviteDialog.FriendInfo f = (FbInviteDialog.FriendInfo)friends.get(i);
            names.add(f.name);
        }
        LogUtil.d("FBInvite Names id: " + names);
        // A JSONException while building the recipient JSON is reported as -2, and no upload
        // starts.
        try {

            JSONArray arr = new JSONArray(result.getRequestRecipients());
            JSONObject obj = new JSONObject();
            obj.put("list", arr);

            // 上报邀请结果
            FbInviteHelper inviteHelper = helper;
            Activity act = activity;
            List<String> requestRecipients = result.getRequestRecipients();
            String requestId = result.getRequestId();
            boolean isSelectAll = selectAll;
            InviteSendCallback sendCallback = new InviteSendCallback(this);
            DialogHelper.showLoading(act);
            LogUtil.d("isSelectAll-:" + isSelectAll);
            // The upload runs off the calling thread, and SendInviteTask dismisses the loading
            // shown above.
            ThreadUtil2.runInNewThread(new SendInviteTask(inviteHelper, act, requestRecipients, names, requestId, isSelectAll, sendCallback));
        } catch (JSONException e) {
            e.printStackTrace();
            // 当做程序错误
            listener.onResult(false, -2, e);
        }
    }
    @Override
    public void onCancel() {
        LogUtil.d("Canceled");
        // Cancel gives -1 with an exception whose message is cancel.
        listener.onResult(false, -1, new Exception("cancel"));
    }
    @Override
    public void onError(FacebookException error) {
        LogUtil.d(String.format("Error: %s", error.toString()));
        // The code depends on connectivity when the error arrives: no network gives -3, otherwise
        // -2.
        if (!NetUtil.isNetworkAvailable(activity) ) {
            // 网络问题
            listener.onResult(false, -3, error);
        } else {
            // 程序问题
            listener.onResult(false, -2, error);
        }
    }
}
