/*
 * Key listener for the invite dialog that returns true for every key event, back included, so the
 * dialog's own key handling never runs.
 */
package com.syvolor.activity.invite2;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {

    private final InviteDialog inviteDialog;

    BackKeyListener(InviteDialog inviteDialog){
        this.inviteDialog = inviteDialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        }
        return true;
    }
}
