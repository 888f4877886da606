/*
 * Dialog callback for a bind login that fails with a sub-code; both buttons only forward onStart
 * to the invite helper's listener.
 */
package com.syvolor.activity.invite3;

import com.syvolor.paysdk.DialogHelper;

final class BindErrorDialogListener implements DialogHelper.DialogCallback {
    final BindLoginCallback parent;

    BindErrorDialogListener(BindLoginCallback p) {
        parent = p;
    }

    @Override
    public void onCancel() {
        parent.outer.owner.helper.onStart();
    }

    @Override
    public void onConfirm() {
        parent.outer.owner.helper.onStart();
    }
}
