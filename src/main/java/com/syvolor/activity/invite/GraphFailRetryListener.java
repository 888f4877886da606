/*
 * Dialog callback for a failed Graph me lookup during binding; both buttons restart the invite
 * through InviteManager.onStart, reached via GraphMeCallback.bindCallback.
 */
package com.syvolor.activity.invite;

import com.syvolor.paysdk.DialogHelper;

final class GraphFailRetryListener implements DialogHelper.DialogCallback {
    final GraphMeCallback graphMeCallback;

    GraphFailRetryListener(GraphMeCallback graphMeCallback) {
        this.graphMeCallback = graphMeCallback;
    }

    @Override
    public void onCancel() {
        graphMeCallback.bindCallback.inviteManager.onStart();
    }

    @Override
    public void onConfirm() {
        graphMeCallback.bindCallback.inviteManager.onStart();
    }
}
