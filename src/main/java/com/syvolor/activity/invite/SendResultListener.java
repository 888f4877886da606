/*
 * Maps the send-invite outcome to the panel's ResultCallback: a null exception is success (true,
 * 0). Otherwise the result is -3 when the network is unavailable, with the exception replaced by a
 * generic one, or -2 after the error message is shown as a toast.
 */
package com.syvolor.activity.invite;

import com.lanvevex.common.system.NetUtil;
import com.lanvevex.common.system.ToastUtil;

final class SendResultListener implements InviteManager.InviteFailureListener {
    final RequestDialogCallback requestDialogCallback;

    SendResultListener(RequestDialogCallback requestDialogCallback) {
        this.requestDialogCallback = requestDialogCallback;
    }

    @Override
    public void onError(Exception e) {
        if (null == e) {
            requestDialogCallback.resultCallback.onResult(true, 0, null);
        } else if (!NetUtil.isNetworkAvailable(requestDialogCallback.activity)) {
            requestDialogCallback.resultCallback.onResult(false, -3, new Exception("send invite network error"));
        } else {
            ToastUtil.showLongAtCenter(e.getMessage(), requestDialogCallback.activity);
            requestDialogCallback.resultCallback.onResult(false, -2, e);
        }
    }
}
