/*
 * Dialog callback that maps cancel to InviteManager.onFinish and confirm to InviteManager.onStart,
 * both of which forward to the invite's RequestCallback.
 */
package com.syvolor.activity.invite;

import com.syvolor.paysdk.DialogHelper;

final class ConfirmDialogListener implements DialogHelper.DialogCallback {
    final InviteManager inviteManager;

    ConfirmDialogListener(InviteManager inviteManager) {
        this.inviteManager = inviteManager;
    }

    @Override
    public void onCancel() {
        inviteManager.onFinish();
    }

    @Override
    public void onConfirm() {
        inviteManager.onStart();
    }
}
