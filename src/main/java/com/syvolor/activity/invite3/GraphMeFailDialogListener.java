/*
 * Listener for the dialog shown when the Graph me request fails; both buttons forward onStart to
 * the helper through the owning FbBindCallback.
 */
package com.syvolor.activity.invite3;

import com.syvolor.paysdk.DialogHelper;

final class GraphMeFailDialogListener implements DialogHelper.DialogCallback {

    final GraphMeCallback parent;

    GraphMeFailDialogListener(GraphMeCallback pp) {
        parent = pp;
    }

    @Override
    public void onCancel() {
        parent.owner.helper.onStart();
    }

    @Override
    public void onConfirm() {
        parent.owner.helper.onStart();
    }
}
