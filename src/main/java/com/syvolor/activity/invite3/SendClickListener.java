/*
 * Handles the send tap: it logs the tap, gathers the selected friends, and either asks the user to
 * pick someone or passes them to the invite helper. On success, the sent friends are removed from
 * the dialog's list and the adapter is rebound. A failure shows an error text, and a cancel shows
 * a toast.
 */
package com.syvolor.activity.invite3;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.x.activity.toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;

final class SendClickListener implements View.OnClickListener {
  final FbInviteDialog dialog;
  final Context context;

  SendClickListener(FbInviteDialog dialog, Context context) {
    this.dialog = dialog;
    this.context = context;
  }

  @Override
  public void onClick(View v) {
    // The extra value "1" marks a send made while select-all is checked.
    if (dialog.selectAllCheckBox.isChecked()) {
      TrackingHelper.logMarkWithValue(context, "fbinvite", "click_sendInvitation", "1");
    } else {
      TrackingHelper.logMark(context, "fbinvite", "click_sendInvitation");
    }
    final List<FbInviteDialog.FriendInfo> selected = new ArrayList<FbInviteDialog.FriendInfo>();
    // Collects the same FriendInfo objects the list holds, so removeAll below matches them by
    // identity, since FriendInfo does not override equals.
    for (int i = 0, l = dialog.friends.size(); i < l; i++) {
      if (dialog.friends.get(i).selected) {
        selected.add(dialog.friends.get(i));
      }
    }

    // With nothing selected, no request is sent; a confirm dialog with 0.5 dim asks for a
    // selection.
    if (selected.size() == 0) {
      DialogHelper.showConfirmWithDim(context,
          ResourceUtil2.getResourceId(context,
          "layout", "x_witchsplay_confirm_dialog_invite"), ResourceUtil2.getString(context,
          "witchsplay_invite_had_to_select_friend", ""), null, 0.5f);
    } else {
      dialog.sending = true;
      // The context must be an Activity for this cast; the select-all state is passed along with
      // the list.
      FbInviteHelper.InstanceHolder.instance.sendGameRequest((Activity) context, selected, dialog.selectAllCheckBox.isChecked(),

          new FbInviteDialog.InviteResultListener() {
            public void onResult(boolean ok, int retCode, Exception e) {
              // Cleared first, so every result, including failure and cancel, ends the in-flight
              // state.
              dialog.sending = false;
              if (ok) {
                TrackingHelper.logMark(context, "fbinvite", "success_sendInvitation");
                ThreadUtil2.runOnMainThread(new Runnable() {
                  public void run() {
                    // friends is null once the dialog has closed, in which case only the toast
                    // appears.
                    if (dialog.friends != null) {
                        dialog.friends.removeAll(selected);
                      // When every friend has been invited, the error view shows the access-limit
                      // text in place of the empty list.
                      if (dialog.friends.size() == 0){
                        ThreadUtil2.runOnMainThread(new ErrorTextRunnable(dialog, context,
                            ResourceUtil2.getString(context,
                            "witchsplay_invite_access_limit", "")));
                      }
                      if (dialog.adapter != null) {
                        dialog.adapter.setFriends(dialog.friends);
                        for (FbInviteDialog.FriendInfo friend : dialog.friends) {
                        }
                      }
                    }
                    ToastHelper.show(ResourceUtil2.
                            getString(context,"witchsplay_invite_succeed",""),
                            context);
                  }
                });

              } else if (retCode != -1) {
                // Reached for any failure code except -1, which falls to the cancel toast below;
                // -3 shows the network error text and any other code the generic invite error.
                LogUtil.e("invite error code:" + retCode + "e:" + e);
                if (retCode == -3){
                  ThreadUtil2.runOnMainThread(new ErrorTextRunnable(dialog, context,
                      ResourceUtil2.getString(context,
                      "witchsplay_invite_network_error", "")));
                }else {
                  ThreadUtil2.runOnMainThread(new ErrorTextRunnable(dialog, context,
                      ResourceUtil2.getString(context,
                      "witchsplay_invite_error", "")));
                }
              } else {
                ToastHelper.show(ResourceUtil2.
                        getString(context,"witchsplay_invite_cancel",""), context);
              }

            }

          });
    }
  }

}
