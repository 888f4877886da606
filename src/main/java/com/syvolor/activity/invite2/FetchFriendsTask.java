/*
 * Loads the invitable friend list on a worker thread. It builds and signs the shared request
 * parameters, posts them to the friend-list endpoint and turns the reply into InviteDialog.Friend
 * objects. Reward counts and the select-all flag apply to every friend. The server's title and
 * message replace the inviter's invite texts, and the select-all reward text goes to the
 * callback's onError before the list arrives through onLoaded. Each failure handled here reports
 * through onLoaded with an exception; only a full parse reports code 0 with a null exception.
 */
package com.syvolor.activity.invite2;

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

final class FetchFriendsTask implements Runnable {
    final FacebookInviter inviter;
    final Context context;
    final InviteDialog.FriendsCallback callback;

    FetchFriendsTask(FacebookInviter inviter, Context c, InviteDialog.FriendsCallback cb) {
        this.inviter = inviter;
        this.context = c;
        this.callback = cb;
    }

    @Override
    public final void run() {
        String url = UrlConfig.fbFriendListUrl();
        // The parameters must be complete before signParams, because it signs exactly what is in
        // the list at that moment.
        List<NameValuePair> params = inviter.buildRequestParams(context);
        List<Header> headers = HeaderManager.instance.getHeaders();
        inviter.signParams(params);

        String jsonStr = HttpRequestBuilder.create(context, url, params, headers).setEncrypt(false).setRetry(false).execute();
        LogUtil.d("friendsList result:" + jsonStr);
        List<InviteDialog.Friend> friends = new ArrayList<InviteDialog.Friend>();
        // The code stays -2 if parsing fails before the state code is read. -3 is used for a null
        // reply, or in the catch when the network is down.
        int code = -2;
        if (jsonStr == null) {
            callback.onLoaded(friends, -3, new Exception("invite network error"));
        } else {
            try {
                JSONObject json = new JSONObject(jsonStr);
                JSONObject state = json.getJSONObject("state");
                // A state without a code counts as 1000, which is non-zero and so a failure.
                code = state.optInt("code", 1000);
                if (code != 0) {
                    callback.onLoaded(friends, code, new Exception(state.optString("msg", "empty msg")));
                } else {
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        callback.onLoaded(friends, code, new Exception("empty data"));
                    } else {
                        JSONArray friendArray = data.optJSONArray("friendList");
                        if (friendArray == null) {
                            callback.onLoaded(friends, code, new Exception("empty friendList"));
                        } else {
                            LogUtil.d("inviteable friends:" + friendArray.toString());
                            int length = friendArray.length();
                            JSONObject sendReward = data.optJSONObject("sendReward");
                            JSONObject arrivalReward = data.optJSONObject("arrivalReward");
                            String selectAllReward = data.optString("selectAllReward", "");
                            int sendRewardNum = 0;
                            int arrivalRewardNum = 0;
                            if (sendReward != null) {
                                sendRewardNum = sendReward.optInt("num", 0);
                                sendReward.optString("itemName", "");
                            }
                            if (arrivalReward != null) {
                                arrivalRewardNum = arrivalReward.optInt("num", 0);
                                arrivalReward.optString("itemName", "");
                            }
                            // When isSelectAll is true, every friend starts selected; otherwise
                            // each friend keeps its own selected flag.
                            boolean isSelectAll = data.optBoolean("isSelectAll", false);
                            // The current values are the fallbacks, so a reply without a title or
                            // message keeps the previous texts, which start as the defaults.
                            inviter.inviteTitle = data.optString("title", inviter.inviteTitle);
                            inviter.inviteMessage = data.optString("message", inviter.inviteMessage);
                            // Delivers the select-all reward text, possibly empty, through onError
                            // before the list is loaded.
                            callback.onError(selectAllReward);
                            for (int i = 0; i < length; i++) {
                                InviteDialog.Friend friend = new InviteDialog.Friend();
                                JSONObject item = friendArray.getJSONObject(i);
                                boolean selected = item.optBoolean("selected", false);
                                friend.id = item.optString("id", "");
                                friend.name = item.optString("name", "");
                                friend.imageUrl = item.optString("imgUrl", "");
                                // Every friend gets the same send and arrival reward counts from
                                // the top-level reward objects; a missing object leaves the count
                                // at 0.
                                friend.sendRewardNum = sendRewardNum;
                                friend.arrivalRewardNum = arrivalRewardNum;
                                friend.selected = isSelectAll | selected;
                                friends.add(friend);
                            }
                            callback.onLoaded(friends, code, null);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error counts as a network error (-3) when no network is available.
                // Otherwise the last code read is passed along: a bad friend entry after a zero
                // code reports code 0 with the exception and the friends parsed so far.
                if (!NetUtil.isNetworkAvailable(context)) {
                    callback.onLoaded(friends, -3, e);
                } else {
                    callback.onLoaded(friends, code, e);
                }
            }
        }
    }

}
