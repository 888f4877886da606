/*
 * Ends an invite attempt with a false result whichever button the user presses.
 * ReloginDialogListener attaches it to the prompts that close its flow after a failed fetch or
 * server check.
 */
package com.syvolor.activity.callback;

import com.syvolor.paysdk.DialogHelper;

final class DismissDialogListener implements DialogHelper.DialogCallback {
    final FacebookInvite.InviteDoneCallback callback;
    final FacebookInvite invite;

    DismissDialogListener(FacebookInvite invite, FacebookInvite.InviteDoneCallback callback) {
        this.invite = invite;
        this.callback = callback;
    }

    @Override
    public void onCancel() {
        callback.onInviteDone(false);
    }

    @Override
    public void onConfirm() {
        callback.onInviteDone(false);
    }
}
