/*
 * Dialog callback for a two-argument bind failure. Cancel restarts the invite through
 * InviteManager.onStart. Confirm logs a tracking mark, logs out and starts a new Facebook login
 * whose BindCallback repeats the Graph lookup and bind for the same manager and context.
 */
package com.syvolor.activity.invite;

import android.app.Activity;
import android.content.Context;

import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.FacebookLoginManager;

final class LoginFailRetryListener implements DialogHelper.DialogCallback {
    final BindLoginCallback bindLoginCallback;

    LoginFailRetryListener(BindLoginCallback bindLoginCallback) {
        this.bindLoginCallback = bindLoginCallback;
    }

    @Override
    public void onCancel() {
        bindLoginCallback.graphMeCallback.bindCallback.inviteManager.onStart();
    }

    @Override
    public void onConfirm() {
        InviteManager inviteManager = bindLoginCallback.graphMeCallback.bindCallback.inviteManager;
        Context ctx = bindLoginCallback.graphMeCallback.bindCallback.context;
        TrackingHelper.logMark(ctx, "fbinvite", "clickinvitetobindfb");
        SyvolorAccountManager.getInstance(ctx).getCurrentAccount();
        FacebookLoginManager.logout();
        // BindCallback is an inner class, so it is created on the manager taken from the chain.
        FacebookLoginManager.login((Activity) ctx, inviteManager.new BindCallback(ctx));
    }
}
