/*
 * Dialog callback used when finishing a Facebook bind throws. Whichever button is pressed, it
 * reaches the shared inviter through the listener chain and forwards onStart to the caller's
 * listener.
 */
package com.syvolor.activity.invite2;

import com.syvolor.paysdk.DialogHelper;

/**
 * Built by FbBindLoginListener.onLoginSuccess when its profile or caching steps throw.
 */
final class BindErrorAction implements DialogHelper.DialogCallback {
    final FbBindLoginListener bindListener;

    BindErrorAction(FbBindLoginListener listener) {
        this.bindListener = listener;
    }

    @Override
    public final void onCancel() {
        this.bindListener.graphCallback.loginCallback.inviter.onStart();
    }

    @Override
    public final void onConfirm() {
        this.bindListener.graphCallback.loginCallback.inviter.onStart();
    }
}
