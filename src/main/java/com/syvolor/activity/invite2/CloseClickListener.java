/*
 * Close-button handler that tears down the invite dialog. It drops the dialog's view, list and
 * image references and clears the image loader's memory cache. It then closes helper dialogs
 * through DialogHelper, and finally closes the dialog itself if it is still showing.
 */
package com.syvolor.activity.invite2;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvolor.paysdk.DialogHelper;

final class CloseClickListener implements View.OnClickListener {

    private final InviteDialog inviteDialog;

    CloseClickListener (InviteDialog inviteDialog){
        this.inviteDialog = inviteDialog;
    }

    @Override
    public void onClick(View v) {
        inviteDialog.friendList = null;
        inviteDialog.inviteButton = null;
        inviteDialog.selectAllBox = null;
        inviteDialog.friends = null;
        inviteDialog.adapter = null;
        inviteDialog.closeButton = null;
        inviteDialog.imageOptions = null;

        inviteDialog.contentView = null;
        inviteDialog.errorView = null;
        inviteDialog.itemCountView = null;
        inviteDialog.totalPointsView = null;
        ImageLoader.getInstance().clearMemoryCache();
        // With a dismiss callback, only the topmost helper dialog is closed before the callback's
        // onStart runs; without one, every helper dialog is closed.
        if(inviteDialog.dismissCallback != null){
            DialogHelper.dismissTop();
            inviteDialog.dismissCallback.onStart();
        }else{
            DialogHelper.dismissAll();
        }
        if (inviteDialog.dialog != null && inviteDialog.dialog.isShowing()){
            inviteDialog.dialog.dismiss();
        }
    }
}
