/*
 * Sends invitations to the selected friends and updates the dialog from the result. The click
 * collects the selected friends and shows a confirm dialog if none are chosen; otherwise it hands
 * the list and the select-all state to InviteSender. On success the sent friends are removed from
 * the shared list, the adapter and totals are refreshed, and a toast is shown. A cancel gets a
 * short toast, and other failures replace the content with an error message; result handling that
 * touches views is posted to the main thread.
 */
package com.syvolor.activity.invite2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.DialogHelper;

import java.util.ArrayList;
import java.util.List;

final class SendClickListener implements View.OnClickListener {

    private final InviteDialog inviteDialog;

    /**
     * Must be an Activity, since the send call casts it; it is also used for resources, dialogs
     * and toasts.
     */
    private final Context context;

    SendClickListener(InviteDialog inviteDialog,Context context){
        this.inviteDialog = inviteDialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        TrackingHelper.logMark(context, "fbinvite", "click_sendInvitation");
        final List<InviteDialog.Friend> list = new ArrayList<>();
        // friends is read without a null check, so the click assumes the list has loaded; the sent
        // list keeps the list's order.
        for (int i=0, s=inviteDialog.friends.size(); i<s; i++) {

            if (inviteDialog.friends.get(i).selected){

                list.add(inviteDialog.friends.get(i));

            }
        }
        // With nothing selected no request is made, and the user gets a confirm dialog asking them
        // to pick a friend.
        if(list.size() == 0){
            DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog_invite"), ResourceUtil2.getString(context, "witchsplay_invite_had_to_select_friend", ""), null);
        }else{
            // Set before the send starts and cleared as the first step of the result callback,
            // whatever the outcome.
            inviteDialog.inviteInProgress = true;
            // The select-all box state travels with the list; the row listeners keep the box
            // checked exactly when every friend is selected.
            InviteSender.InstanceHolder.instance.send((Activity) context, list, inviteDialog.selectAllBox.isChecked(), new InviteDialog.SendCallback() {
                @Override
                public void onResult(boolean succeed, int errCode, Exception e) {
                    // The flag is cleared on whatever thread delivers the result, before anything
                    // is posted to the main thread.
                    inviteDialog.inviteInProgress = false;
                    if (succeed) {
                        TrackingHelper.logMark(context, "fbinvite", "success_sendInvitation");
                        // Success handling is posted to the main thread because it changes the
                        // adapter and views.
                        ThreadUtil2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (inviteDialog.friends != null) {
                                    // removeAll matches by object identity, since Friend does not
                                    // override equals, so exactly the objects sent are dropped;
                                    // for example, 5 friends with 2 sent leave 3.
                                    inviteDialog.friends.removeAll(list);
                                    // An emptied list shows the access-limit text in the error
                                    // view, the same text FriendsLoadCallback shows for code
                                    // 11001.
                                    if(inviteDialog.friends.size() == 0){
                                        final String defaultMessage = ResourceUtil2.getString(context, "witchsplay_invite_access_limit", "");
                                        ThreadUtil2.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (inviteDialog.errorView != null && inviteDialog.contentView != null) {
                                                    inviteDialog.contentView.setVisibility(View.GONE);
                                                    inviteDialog.errorView.setVisibility(View.VISIBLE);
                                                    TextView errorMessage = (TextView) inviteDialog.errorView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_error_text"));
                                                    errorMessage.setText(defaultMessage);
                                                }
                                                if (inviteDialog.itemCountView != null) {
                                                    inviteDialog.itemCountView.setText("");
                                                }
                                                if (inviteDialog.totalPointsView != null) {
                                                    inviteDialog.totalPointsView.setText("");
                                                }
                                            }
                                        });
                                    }
                                    // The adapter still receives an emptied list, so its row count
                                    // drops to zero.
                                    if (inviteDialog.adapter != null) {
                                        inviteDialog.adapter.setFriends(inviteDialog.friends);
                                        // Totals are recounted from what remains; if only selected
                                        // friends were sent, none remain selected and this shows
                                        // x0.
                                        int totalItem = 0, totalPoints = 0;
                                        if (inviteDialog.friends != null) {
                                            for (InviteDialog.Friend _friend : inviteDialog.friends) {
                                                if (_friend.selected) {
                                                    totalItem += _friend.count;
                                                    totalPoints += _friend.points;
                                                }
                                            }
                                        }
                                        if (inviteDialog.itemCountView != null) {
                                            inviteDialog.itemCountView.setText("x" + totalItem);
                                        }
                                        if (inviteDialog.totalPointsView != null) {
                                            inviteDialog.totalPointsView.setText("x" + totalPoints);
                                        }
                                    }
                                }
                                // The success toast appears even when friends was null and nothing
                                // was removed.
                                ToastUtil.showLongAtCenter(ResourceUtil2.getString(context, "witchsplay_invite_succeed", ""), context);
                            }
                        });
                    } else {
                        // -1 is the cancel code and only shows a toast; the list and views are
                        // left unchanged.
                        if (errCode != -1) { // cancel
                            LogUtil.e("invite error code:" + errCode + "e:" + e);
                            // -3 shows the network-error text and every other code shows the
                            // generic invite error; both hide the list behind the error view and
                            // clear the totals.
                            if(errCode == -3) {
                                final String errorCodeNoFbNetwork = ResourceUtil2.getString(context, "witchsplay_invite_network_error", "");
                                ThreadUtil2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (inviteDialog.errorView != null && inviteDialog.contentView != null) {
                                            inviteDialog.contentView.setVisibility(View.GONE);
                                            inviteDialog.errorView.setVisibility(View.VISIBLE);
                                            TextView errorMessage = (TextView) inviteDialog.errorView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_error_text"));
                                            errorMessage.setText(errorCodeNoFbNetwork);
                                        }
                                        if (inviteDialog.itemCountView != null) {
                                            inviteDialog.itemCountView.setText("");
                                        }
                                        if (inviteDialog.totalPointsView != null) {
                                            inviteDialog.totalPointsView.setText("");
                                        }
                                    }
                                });
                            }else{
                                final String errorMessage1002 = ResourceUtil2.getString(context, "witchsplay_invite_error", "");
                                ThreadUtil2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (inviteDialog.errorView != null && inviteDialog.contentView != null) {
                                            inviteDialog.contentView.setVisibility(View.GONE);
                                            inviteDialog.errorView.setVisibility(View.VISIBLE);
                                            TextView errorMessage = (TextView) inviteDialog.errorView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_error_text"));
                                            errorMessage.setText(errorMessage1002);
                                        }
                                        if (inviteDialog.itemCountView != null) {
                                            inviteDialog.itemCountView.setText("");
                                        }
                                        if (inviteDialog.totalPointsView != null) {
                                            inviteDialog.totalPointsView.setText("");
                                        }
                                    }
                                });
                            }
                        }else{
                            // A cancel leaves the selections intact, so the user can send again.
                            ToastUtil.showShortAtBottomAlt(ResourceUtil2.getString(context, "witchsplay_invite_cancel", ""), context);
                        }
                    }
                }
            });
        }
    }
}
