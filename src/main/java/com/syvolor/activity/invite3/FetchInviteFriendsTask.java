/*
 * Runs on a worker thread to load, from the server, the Facebook friends that can be invited along
 * with reward and share-text settings. It builds and signs the helper's common parameters, makes
 * one blocking request, and reports through onFriendsLoaded with a list and a code. Success gives
 * 0 with the friends, a bad response gives the server code or -2, and a missing network gives -3.
 * On success it also overwrites the helper's share title and message, which later game requests
 * use.
 */
package com.syvolor.activity.invite3;

import android.content.Context;

import com.lanvevex.common.system.NetUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.callback.HeaderManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FetchInviteFriendsTask implements Runnable {
    final FbInviteHelper helper;
    final Context context;
    final FbInviteDialog.FriendListListener callback;

    FetchInviteFriendsTask(FbInviteHelper pobj, Context ctx, FbInviteDialog.FriendListListener l) {
        helper = pobj;
        context = ctx;
        callback = l;
    }

    @Override
    public void run() {
        Context ctx = context;
        String resultString;
        List<NameValuePair> nameValuePairs;
        String url = UrlConfig.fbFriendListUrl();
        List<Header> headers;

        // buildRequestParams also passes this list to the helper's listener before it is signed.
        nameValuePairs = helper.buildRequestParams(context);
        // Signing comes after all parameters are in place, so the sign covers every one of them.
        headers = HeaderManager.instance.getHeaders();
        // 签名
        helper.signParams(nameValuePairs);

        // Blocks this thread for one attempt with retries and caching off; a null result means no
        // response arrived.
        resultString = HttpRequestBuilder.newRequest(ctx, url, nameValuePairs, headers)
                .setRetry(false).setCache(false).execute();

        LogUtil.d("friendsList result:" + resultString);
        List<FbInviteDialog.FriendInfo> items = new ArrayList<FbInviteDialog.FriendInfo>();
        JSONObject obj = null;
        // code starts at -2, so a JSON error before the state code is read is reported as -2 when
        // the network is up.
        int code = -2;

        if (resultString == null) {
            // 网络错误
            callback.onFriendsLoaded(items, -3, new Exception("invite network error"));
        } else {
            try {
                obj = new JSONObject(resultString);
                JSONObject state = obj.getJSONObject("state");
                // A missing state code defaults to 1000 and is reported as a server error.
                code = state.optInt("code", 1000);
                if (code != 0) {
                    String msg = state.optString("msg", "empty msg");
                    // 服务器错误信息
                    callback.onFriendsLoaded(items, code, new Exception(msg));
                } else {
                    // Missing data or a missing friendList is reported with code 0, an exception
                    // and an empty item list.
                    JSONObject data = obj.optJSONObject("data");
                    if (data == null) {
                        callback.onFriendsLoaded(items, code, new Exception("empty data"));
                        return;
                    }
                    JSONArray friendList = data.optJSONArray("friendList");
                    if (friendList == null) {
                        callback.onFriendsLoaded(items, code, new Exception("empty friendList"));
                        return;
                    }
                    LogUtil.d("inviteable friends:" + friendList.toString());
                    int friendSize = friendList.length();
                    // A missing reward object leaves its count at 0 and its item name empty.
                    JSONObject sendReward = data.optJSONObject("sendReward");
                    JSONObject arrivalReward = data.optJSONObject("arrivalReward");
                    data.optString("selectAllReward", "");

                    int sendNum = 0;
                    String sendItemName = "";
                    int arrivalNum = 0;
                    String arrivalItemName = "";
                    if(sendReward != null) {
                        sendNum = sendReward.optInt("num", 0);
                        sendItemName = sendReward.optString("itemName", "");
                    }
                    if(arrivalReward != null) {
                        arrivalNum = arrivalReward.optInt("num", 0);
                        arrivalItemName = arrivalReward.optString("itemName", "");
                    }

                    // 是否全选
                    boolean isSelectAll = data.optBoolean("isSelectAll", false);

                    // A missing title or message keeps the current value, so text from an earlier
                    // load can carry over to the next game request.
                    helper.shareTitle = data.optString("title", helper.shareTitle);
                    helper.shareMessage = data.optString("message", helper.shareMessage);

                    int num;
                    // onLoadStart is called only on this success path, before the list is built.
                    callback.onLoadStart();

                    for (num = 0; num < friendSize; num++) {
                        FbInviteDialog.FriendInfo friendInfo = new FbInviteDialog.FriendInfo();
                        // getJSONObject throws for an entry that is not an object, which sends the
                        // whole load to the catch with the items built so far.
                        JSONObject friend = friendList.getJSONObject(num);
                        boolean iconid = friend.optBoolean("selected", false);
                        friendInfo.id = friend.optString("id", "");
                        // 被邀请人的fb名称
                        friendInfo.name = friend.optString("name", "");
                        friendInfo.picUrl = friend.optString("imgUrl", "");
                        // Every friend gets the same send count and arrival count, as inviteCount
                        // and rank. selected uses a non-short-circuit OR, so isSelectAll false
                        // with selected true still gives true.
                        friendInfo.inviteCount = sendNum;
                        friendInfo.rank = arrivalNum;
                        // 全选时全部选中
                        friendInfo.selected = isSelectAll | iconid;
                        items.add(friendInfo);
                    }
                    callback.onFriendsLoaded(items, code, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Connectivity is checked after the parse failure to choose -3 over the last code
                // read.
                if (!NetUtil.isNetworkAvailable(ctx)) {
                    // 网络错误
                    callback.onFriendsLoaded(items, -3, e);
                } else {
                    // 服务器错误
                    callback.onFriendsLoaded(items, code, e);
                }
            }
        }
    }
}
