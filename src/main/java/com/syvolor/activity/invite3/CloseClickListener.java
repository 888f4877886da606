/*
 * Handles the close tap by dropping the dialog's view, adapter, friend and image-option references
 * and clearing the image loader's memory cache. It then either dismisses only the top helper
 * dialog and fires the close callback's onStart, or dismisses every helper dialog, and finally
 * dismisses the dialog itself if it is still showing.
 */
package com.syvolor.activity.invite3;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvolor.paysdk.DialogHelper;

final class CloseClickListener implements View.OnClickListener {
  final FbInviteDialog dialog;

  CloseClickListener(FbInviteDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
      dialog.friendListView = null;
      dialog.inviteButton = null;
      dialog.selectAllCheckBox = null;
      dialog.friends = null;
      dialog.adapter = null;
      dialog.rootView = null;
      dialog.imageOptions = null;
    dialog.progressView = null;
    dialog.errorView = null;
    ImageLoader.getInstance().clearMemoryCache();
    if (dialog.closeCallback != null) {
      DialogHelper.dismissTop();
      dialog.closeCallback.onStart();
    } else {
      DialogHelper.dismissAll();
    }
    if (dialog.dialog != null) {
        if (dialog.dialog.isShowing()) {
            dialog.dialog.dismiss();
        }
    }
  }

}
