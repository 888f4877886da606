/*
 * Dialog callback for the error shown when finishing a successful bind throws; both buttons call
 * InviteManager.onStart, reached through the BindLoginCallback, GraphMeCallback and BindCallback
 * chain.
 */
package com.syvolor.activity.invite;

import com.syvolor.paysdk.DialogHelper;

final class ErrorRetryListener implements DialogHelper.DialogCallback {
    final BindLoginCallback bindLoginCallback;

    ErrorRetryListener(BindLoginCallback bindLoginCallback) {
        this.bindLoginCallback = bindLoginCallback;
    }

    @Override
    public void onCancel() {
        bindLoginCallback.graphMeCallback.bindCallback.inviteManager.onStart();
    }

    @Override
    public void onConfirm() {
        bindLoginCallback.graphMeCallback.bindCallback.inviteManager.onStart();
    }
}
