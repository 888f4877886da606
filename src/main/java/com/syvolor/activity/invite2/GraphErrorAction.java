/*
 * Dialog callback for a failed graph profile request during binding. Both buttons follow the login
 * callback back to the inviter and forward onStart to the caller's listener.
 */
package com.syvolor.activity.invite2;

import com.syvolor.paysdk.DialogHelper;

final class GraphErrorAction implements DialogHelper.DialogCallback {
    final GraphMeCallback graphCallback;

    GraphErrorAction(GraphMeCallback callback) {
        this.graphCallback = callback;
    }

    @Override
    public final void onCancel() {
        this.graphCallback.loginCallback.inviter.onStart();
    }

    @Override
    public final void onConfirm() {
        this.graphCallback.loginCallback.inviter.onStart();
    }
}
