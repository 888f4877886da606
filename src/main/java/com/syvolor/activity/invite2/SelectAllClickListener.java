/*
 * Click handler for the select-all box that only logs an analytics mark, clickchoseall or
 * clickcancelall, from the box's checked state when the click is handled; SelectAllListener
 * changes the selection itself.
 */
package com.syvolor.activity.invite2;

import android.content.Context;
import android.view.View;

import com.syvolor.analytics.TrackingHelper;

final class SelectAllClickListener implements View.OnClickListener {

    private final InviteDialog inviteDialog;

    private final Context context;

    SelectAllClickListener(InviteDialog inviteDialog, Context context){
        this.inviteDialog = inviteDialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if(inviteDialog.selectAllBox.isChecked()){
            TrackingHelper.logMark(context, "fbinvite", "clickchoseall");
        }else{
            TrackingHelper.logMark(context, "fbinvite", "clickcancelall");
        }
    }
}
