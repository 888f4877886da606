/*
 * Dialog callback: confirm restarts the invite through onStart and cancel ends it through
 * onFinish, both forwarded by the inviter to the caller's listener.
 */
package com.syvolor.activity.invite2;

import com.syvolor.paysdk.DialogHelper;

final class InviteDialogAction implements DialogHelper.DialogCallback {
    final FacebookInviter inviter;

    InviteDialogAction(FacebookInviter inviter) {
        this.inviter = inviter;
    }

    @Override
    public final void onCancel() {
        this.inviter.onFinish();
    }

    @Override
    public final void onConfirm() {
        this.inviter.onStart();
    }
}
