/*
 * Background task that fetches the Facebook friends who can be invited and turns them into
 * InvitePanel.InviteFriend entries. It builds the shared request parameters from InviteManager,
 * signs them, posts them and parses the reply. On success it also overwrites InviteManager's title
 * and message, which sendGameRequest later puts on the game request. Each response path ends in
 * onFriendsLoaded with a possibly empty list and a code: 0 on success, the server's code, -3 for
 * no response or no network, or -2 when parsing fails before a code is read.
 */
package com.syvolor.activity.invite;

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

/**
 * 获取可邀请朋友线程
 *
 **/
final class FriendsListTask implements Runnable {
    final InviteManager inviteManager;
    final Context context;
    final InvitePanel.FriendListCallback listener;

    FriendsListTask(final InviteManager inviteManager, Context context, InvitePanel.FriendListCallback listener) {
        this.inviteManager = inviteManager;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        String url = UrlConfig.fbFriendListUrl();

        // Parameters must be built before signing: buildRequestParams lets the invite listener add
        // extras, and signParams sorts them and appends the sign last.
        List<NameValuePair> params = inviteManager.buildRequestParams(context);
        List<Header> headers = HeaderManager.instance.getHeaders();
        inviteManager.signParams(params);

        String response = HttpRequestBuilder.create(context, url, params, headers).setRetry(false).setCache(false).execute();

        InviteManager inviteManager = this.inviteManager;
        Context context = this.context;
        InvitePanel.FriendListCallback callback = this.listener;
        LogUtil.d("friendsList result:" + response);
        List friends = new ArrayList<InvitePanel.InviteFriend>();
        // Code reported if parsing fails before the state code is read; e.g. a non-JSON body
        // leaves it at -2, unless the network is down, in which case -3 is used.
        int code = -2;
        // A null response counts as a network failure with code -3.
        if (response == null) {
            callback.onFriendsLoaded(friends, -3, new Exception("invite network error"));
        } else {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject state = json.getJSONObject("state");
                // A state without a code field reads as 1000, which is non-zero and so handled as
                // a server error.
                code = state.optInt("code", 1000);
                if (0 != code) {
                    callback.onFriendsLoaded(friends, code, new Exception(state.optString("msg", "empty msg")));
                } else {
                    // Missing data or friendList is still reported with the success code 0, but
                    // together with an exception and an empty list.
                    final JSONObject data = json.optJSONObject("data");
                    if (null == data) {
                        callback.onFriendsLoaded(friends, code, new Exception("empty data"));
                    } else {

                        final JSONArray friendList = data.optJSONArray("friendList");
                        if (null == friendList) {
                            callback.onFriendsLoaded(friends, code, new Exception("empty friendList"));
                        } else {
                            LogUtil.d("inviteable friends:" + friendList.toString());
                            int length = friendList.length();


                            // Reward objects are optional; without them every friend's count and
                            // points stay 0.
                            JSONObject sendRewardObj = data.optJSONObject("sendReward");
                            JSONObject arrivalRewardObj = data.optJSONObject("arrivalReward");
                            String selectAllReward = data.optString("selectAllReward", "");
                            int soldAmount = 0;
                            if (sendRewardObj != null) {
                                soldAmount = sendRewardObj.optInt("num", 0);
                                sendRewardObj.optString("itemName", "");
                            }
                            int arrivalAmount = 0;
                            if (arrivalRewardObj != null) {
                                arrivalAmount = arrivalRewardObj.optInt("num", 0);
                                arrivalRewardObj.optString("itemName", "");
                            }

                            // When the server allows select-all, every friend starts selected,
                            // whatever its own selected flag says.
                            boolean canBatchSend = data.optBoolean("isSelectAll", false);

                            // The server can override the game request title and message; a
                            // missing key keeps the current value.
                            inviteManager.title = data.optString("title", inviteManager.title);
                            inviteManager.message = data.optString("message", inviteManager.message);
                            // The select-all reward text is delivered before the friend list.
                            callback.onRewardInfo(selectAllReward);
                            for (int i = 0; i < length; ++i) {
                                InvitePanel.InviteFriend friend = new InvitePanel.InviteFriend();
                                final JSONObject friendData = friendList.getJSONObject(i);
                                boolean preSelected = friendData.optBoolean("selected", false);
                                friend.id = friendData.optString("id", "");
                                friend.name = friendData.optString("name", "");
                                friend.picUrl = friendData.optString("imgUrl", "");
                                // Every friend gets the same send and arrival amounts, taken from
                                // the two reward objects.
                                friend.count = soldAmount;
                                friend.points = arrivalAmount;
                                // Example: isSelectAll false with selected true gives true;
                                // isSelectAll true with selected false also gives true; only both
                                // false leaves the friend unselected.
                                friend.selected = canBatchSend | preSelected;
                                friends.add(friend);
                            }
                            callback.onFriendsLoaded(friends, code, null);

                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure while offline is reported as -3; otherwise the last code read is
                // used, or -2 if none was read.
                if (!NetUtil.isNetworkAvailable(context)) {
                    callback.onFriendsLoaded(friends, -3, e);
                } else {
                    callback.onFriendsLoaded(friends, code, e);
                }

            }

        }
    }
}
