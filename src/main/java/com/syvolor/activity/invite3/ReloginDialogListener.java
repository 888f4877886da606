/*
 * Listener for the change-account dialogs in FbLoginFlowCallback: confirm forwards onStart and
 * cancel forwards onCancel to the helper's listener.
 */
package com.syvolor.activity.invite3;

import com.syvolor.paysdk.DialogHelper;

final class ReloginDialogListener implements DialogHelper.DialogCallback {

    final FbInviteHelper helper;

    ReloginDialogListener(FbInviteHelper pouter){
        helper = pouter;
    }


    @Override
    public void onCancel() {
        helper.onCancel();
    }

    @Override
    public void onConfirm() {
        helper.onStart();
    }
}
