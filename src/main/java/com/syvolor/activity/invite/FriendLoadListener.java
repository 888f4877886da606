/*
 * Receives the friend-list and reward results for the invite panel and turns them into view
 * updates. A successful load stores the list on the panel and hands it to the adapter; an empty
 * list or any error code shows a message in the panel's error view. Reward info is parsed from
 * JSON into the reward name and count labels. View changes are posted to the main thread, either
 * here or inside showError.
 */
package com.syvolor.activity.invite;

import android.content.Context;
import android.text.TextUtils;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.activity.invitation.ImageLoaderHelper;
import com.syvolor.paysdk.DialogHelper;

import org.json.JSONObject;

import java.util.List;

final class FriendLoadListener implements InvitePanel.FriendListCallback {
	final InvitePanel panel;
	final Context context;
	FriendLoadListener(final InvitePanel panel, final Context context) {
		this.panel = panel;
		this.context = context;
	}
	@Override
	public void onFriendsLoaded(final List<InvitePanel.InviteFriend> friends, int errorCode, Exception e) {
		// The loading dialog is dismissed first, whatever the outcome.
		DialogHelper.dismissLoading();
		// Success needs both a zero code and no exception; anything else falls to the error
		// switch.
		if (errorCode == 0 && e == null) {
			ThreadUtil2.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					panel.friends = friends;
					// A null or empty list is treated like an error, so the user sees a prompt
					// instead of a blank list.
					if (panel.friends == null || panel.friends.size() == 0){
						panel.showError(context, ResourceUtil2.getString(context, "witchsplay_invite_add_friend", ""));
					} else if (panel.adapter != null) {
						ImageLoaderHelper.getInstance().init(context);
						panel.adapter.setFriends(panel.friends);
					}
				}
			});       	    
		} else {
			LogUtil.e("getFBFriends error code:" + errorCode + " Exception:" + e);
			// Unlisted codes get the same generic message as 1000.
			switch (errorCode) {
				case 1001:
					panel.showError(context, ResourceUtil2.getString(context, "witchsplay_invite_token_error", ""));
					break;
		    	case 11001:
		    		panel.showError(context, ResourceUtil2.getString(context, "witchsplay_invite_access_limit", ""));
		    		break;
		    	case -3:
		    		panel.showError(context, ResourceUtil2.getString(context, "witchsplay_invite_network_error", ""));
		    		break;
		    	case 1000:
		    		panel.showError(context, ResourceUtil2.getString(context, "witchsplay_invite_get_friend_list_error", ""));
		    		break;
		    	case 1002:
		    		panel.showError(context, ResourceUtil2.getString(context, "witchsplay_invite_param_error", ""));
		    		break;
			    default:
			    	panel.showError(context, ResourceUtil2.getString(context, "witchsplay_invite_get_friend_list_error", ""));
			}
		}
	}
	@Override
	public void onRewardInfo(final String rewardInfo) {
		ThreadUtil2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Nothing is done when the reward labels are absent.
				if (panel.rewardNameText != null && panel.rewardCountText != null)
				{
					try
					{
						
						if(!TextUtils.isEmpty(rewardInfo))
						{			
							// Expects JSON with an integer num and an optional itemName; for
							// example {"num":3} shows the fallback name and "x3".
							JSONObject reward = new JSONObject(rewardInfo);
							int count = reward.getInt("num");
							String itemName = null;
							if (reward.has("itemName")) {
								itemName = reward.getString("itemName");
							}
							if (TextUtils.isEmpty(itemName))
							{
								itemName = ResourceUtil2.getString(panel.rewardCountText.getContext(), "witchsplay_fbactivity_hint_select_all_hint", "");
							}
							
							panel.rewardNameText.setText(itemName);
							panel.rewardCountText.setText("x" + count);			
						} 
						else 
						{
							panel.rewardNameText.setText("");
							panel.rewardCountText.setText("");
							LogUtil.e("chooseAllReward-null");
						}
					} catch (Exception e) {
						LogUtil.e("chooseAllReward-e:" + e.toString());
						panel.rewardNameText.setText("");
						panel.rewardCountText.setText("");
					}
				}
			}
		});
	}
}
