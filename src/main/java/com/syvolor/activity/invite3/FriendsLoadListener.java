/*
 * Receives the friend-list load result, closes the loading indicator and then either gives the
 * friends to the dialog's adapter or shows an error message. Every dialog update is posted to the
 * main thread.
 */
package com.syvolor.activity.invite3;

import android.content.Context;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.x.activity.daily.ImageLoaderManager;

import java.util.List;

final class FriendsLoadListener implements FbInviteDialog.FriendListListener {
  final FbInviteDialog dialog;
  final Context context;

  FriendsLoadListener(FbInviteDialog dialog, Context context) {
    this.dialog = dialog;
    this.context = context;
  }


  @Override
  public void onLoadStart() {
    ThreadUtil2.runOnMainThread(new Runnable() {
      public void run() {
      }
    });
  }

  @Override
  public void onFriendsLoaded(final List<FbInviteDialog.FriendInfo> friends, final int retCode,
                              final Exception e) {
    DialogHelper.dismissLoading();
    // A nonzero code or any exception counts as failure; a zero code with an exception falls to
    // the default case.
    if (retCode != 0
        || e != null) {
      LogUtil.e("getFBFriends error code:" + retCode + " Exception:" + e);
      // Each listed code picks its own string resource; 1000 and any unlisted code share the same
      // friend-list error text.
      switch (retCode) {
        case 1000:
          ThreadUtil2.runOnMainThread(new ErrorTextRunnable(dialog, context,
              ResourceUtil2.getString(context,
              "witchsplay_invite_get_friend_list_error", "")));
          break;
        case 1001:
          ThreadUtil2.runOnMainThread(new ErrorTextRunnable(dialog, context,
              ResourceUtil2.getString(context,
              "witchsplay_invite_token_error", "")));
          break;
        case 1002:
          ThreadUtil2.runOnMainThread(new ErrorTextRunnable(dialog, context,
              ResourceUtil2.getString(context,
              "witchsplay_invite_param_error", "")));
          break;
        case 11001:
          ThreadUtil2.runOnMainThread(new ErrorTextRunnable(dialog, context,
              ResourceUtil2.getString(context, "witchsplay_invite_access_limit", "")));
          break;
        case -3:
          ThreadUtil2.runOnMainThread(new ErrorTextRunnable(dialog, context,
              ResourceUtil2.getString(context,
              "witchsplay_invite_network_error", "")));
          break;
        default:
          ThreadUtil2.runOnMainThread(new ErrorTextRunnable(dialog, context,
              ResourceUtil2.getString(context,
              "witchsplay_invite_get_friend_list_error", "")));
      }
    } else {
      ThreadUtil2.runOnMainThread(new Runnable() {
        public void run() {
          // The dialog keeps this same list object, which the send listener later shrinks in
          // place.
          dialog.friends = friends;
          // A null or empty result shows the add-friend message instead of an empty list.
          if (dialog.friends == null
              || dialog.friends.size() == 0) {
            ThreadUtil2.runOnMainThread(new ErrorTextRunnable(dialog, context,
                ResourceUtil2.getString(context,
                "witchsplay_invite_add_friend", "")));
          } else {
            // The image loader is set up before the adapter binds rows that request avatars.
            ImageLoaderManager.getInstance().init(context);
            dialog.adapter.setFriends(dialog.friends);
          }
        }
      });

    }
  }

}
