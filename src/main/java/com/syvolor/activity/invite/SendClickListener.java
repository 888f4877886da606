/*
 * Sends invitations to the friends currently selected in the panel. With nothing selected it only
 * shows a confirm dialog; otherwise it hands the selection to the invite manager and reacts to the
 * result. Success removes the sent friends, refreshes the adapter and totals and shows a toast. An
 * error code other than -1 shows a message in the error view, and -1 shows a cancel toast.
 */
package com.syvolor.activity.invite;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.DialogHelper;

import java.util.ArrayList;
import java.util.List;

final class SendClickListener implements View.OnClickListener {
    final InvitePanel panel;
    final Context context;
    SendClickListener(final InvitePanel panel, final Context context) {
        this.panel = panel;
        this.context = context;
    }
    @Override
    public void onClick(final View v) {
        TrackingHelper.logMark(context, "fbinvite", "click_sendInvitation");  
        // Expects panel.friends to be loaded; selected friends are collected in list order.
        final List<InvitePanel.InviteFriend> selectedFriends = new ArrayList<InvitePanel.InviteFriend>();
        for (int i = 0, size = panel.friends.size(); i < size; ++i) {
        	if (panel.friends.get(i).selected) {
        		selectedFriends.add(panel.friends.get(i));
        	}
        }
       if (selectedFriends.size() == 0) {
           DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), ResourceUtil2.getString(context, "witchsplay_invite_had_to_select_friend", ""), null);
       } else {
           // Marks a send in progress; the callback clears it on every outcome.
           panel.sending = true;
           // The context must be an Activity; the select-all state is passed along with the
           // selection.
           InviteManager.InstanceHolder.instance.sendInvites((Activity) context, selectedFriends, panel.selectAllBox.isCheckedState(), new InvitePanel.ResultCallback() {
               @Override
               public void onResult(final boolean success, final int errorCode, final Exception e) {

                   panel.sending = false;
                   if (success == true) {
                       TrackingHelper.logMark(context, "fbinvite", "success_sendInvitation");
                       // List and adapter changes are posted to the main thread.
                       ThreadUtil2.runOnMainThread(new Runnable() {
                           @Override
                           public void run() {
                               if (panel.friends != null) {
                                   // selectedFriends holds the same objects taken from this list,
                                   // and InviteFriend keeps identity equality, so exactly the sent
                                   // friends are removed.
                                   panel.friends.removeAll(selectedFriends);
                                   // When everyone was invited, the error view is shown instead of
                                   // an empty list.
                                   if(panel.friends.size() == 0) {
                                       panel.showError(context,
                                               ResourceUtil2.getString(context, "witchsplay_invite_access_limit", ""));
                                   }
                                   if (panel.adapter != null) {
                                   	panel.adapter.setFriends(panel.friends);
                                   	// The removed friends were all selected, so recomputing drops
                                   	// their counts from the totals.
                                   	panel.updateTotals();
                                   }
                               }
                               ToastUtil.showLongAtCenter(ResourceUtil2.getString(context, "witchsplay_invite_succeed", ""), context);
                               
                           }
                           
                       });
                   } else if (errorCode != -1) {
                   	// Code -3 gets the network message; all other failing codes share a generic
                   	// one.
                   	LogUtil.e("invite error code:" + errorCode + "e:" + e);
                   	if(errorCode == -3) {
                   		panel.showError(context,
                                  ResourceUtil2.getString(context, "witchsplay_invite_network_error", ""));
                   	} else {
                   		panel.showError(context,
                                 ResourceUtil2.getString(context, "witchsplay_invite_error", ""));
                   	}
                       
                   } else {
                   	// Code -1 is treated as cancellation: the panel is left as it was and only a
                   	// toast is shown.
                   	ToastUtil.showShortAtBottomAlt( ResourceUtil2.getString(context, "witchsplay_invite_cancel", ""), context);
                   }
               }
           });
       }
    }

   
}
