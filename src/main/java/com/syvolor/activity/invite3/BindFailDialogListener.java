/*
 * Handles the confirm dialog shown when the bind login fails with a plain error code. Cancel
 * forwards onStart to the helper's listener. Confirm records a tracking mark, logs out of Facebook
 * and starts a new login whose result goes to a fresh FbBindCallback, so the user can try binding
 * again.
 */
package com.syvolor.activity.invite3;

import android.app.Activity;
import android.content.Context;

import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.FacebookLoginManager;

final class BindFailDialogListener implements DialogHelper.DialogCallback {
    final BindLoginCallback parent;

    BindFailDialogListener(BindLoginCallback p) {
        parent = p;
    }

    @Override
    public void onCancel() {
        parent.outer.owner.helper.onStart();
    }

    @Override
    public void onConfirm() {
        FbInviteHelper helper = parent.outer.owner.helper;
        Context ctx = parent.outer.owner.context;

        TrackingHelper.logMark(ctx, "fbinvite", "clickinvitetobindfb");

        SyvolorAccountManager.getInstance(ctx).getCurrentAccount();
        // Logs out first so the login below starts without a current Facebook session.
        FacebookLoginManager.logout();
        FacebookLoginManager.login((Activity) ctx,
                helper.new FbBindCallback(ctx));
    }
}
