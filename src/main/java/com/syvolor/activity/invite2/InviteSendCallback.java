/*
 * Maps the upload result from SendInviteTask onto the invite dialog's SendCallback. Success
 * becomes (true, 0). A failure while no network is available becomes -3 with a generic exception,
 * and any other failure toasts its message and becomes -2.
 */
package com.syvolor.activity.invite2;

import com.lanvevex.common.system.NetUtil;
import com.lanvevex.common.system.ToastUtil;

final class InviteSendCallback implements FacebookInviter.SendResultCallback {
    final FbInviteRequestCallback requestCallback;

    InviteSendCallback(FbInviteRequestCallback callback) {
        this.requestCallback = callback;
    }

    @Override
    public final void onSendFinished(Exception e) {
        if (e == null) {
            requestCallback.sendCallback.onSendResult(true, 0, null);
            return;
        }

        // The network is checked only after a failure, so a server error seen while offline is
        // reported as -3 instead of with its own message.
        if (NetUtil.isNetworkAvailable(this.requestCallback.requestActivity) == false)
            requestCallback.sendCallback.onSendResult(false, -3, new Exception("send invite network error"));
        else {
            ToastUtil.showLongAtCenter(e.getMessage(), this.requestCallback.requestActivity);
            requestCallback.sendCallback.onSendResult(false, -2, e);
        }
    }
}
