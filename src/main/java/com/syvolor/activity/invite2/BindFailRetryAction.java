/*
 * Dialog callback for a bind failure reported without a sub-code. Cancel forwards onStart to the
 * caller's listener. Confirm logs a tracking mark and starts a fresh Facebook login whose result
 * goes to a new FbLoginCallback, so the bind flow runs again from the start.
 */
package com.syvolor.activity.invite2;

import android.content.Context;

import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.FacebookLoginManager;

import android.app.Activity;

final class BindFailRetryAction implements DialogHelper.DialogCallback {
    final FbBindLoginListener bindListener;

    BindFailRetryAction(FbBindLoginListener listener) {
        this.bindListener = listener;
    }

    @Override
    public final void onCancel() {
        this.bindListener.graphCallback.loginCallback.inviter.onStart();
    }

    @Override
    public final void onConfirm() {
        // The inviter and its context are reached through the bind listener, the graph callback
        // and the login callback that started this bind.
        FacebookInviter inviter = this.bindListener.graphCallback.loginCallback.inviter;
        Context c = this.bindListener.graphCallback.loginCallback.context;
        TrackingHelper.logMark(c, "fbinvite", "clickinvitetobindfb");
        // 绑定facebook
        SyvolorAccountManager.getInstance(c).getCurrentAccount();
        // Clears the current Facebook session before the new login. The context must be an
        // Activity, or the cast on the next line throws ClassCastException.
        FacebookLoginManager.logout();
        FacebookLoginManager.login((Activity) c, (inviter.new FbLoginCallback(c)));
    }
}
