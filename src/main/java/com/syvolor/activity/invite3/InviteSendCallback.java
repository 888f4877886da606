/*
 * Turns the invite upload result into the invite dialog listener's outcome: a null exception is
 * success with code 0, no network gives -3, and any other error is shown as a toast and reported
 * as -2.
 */
package com.syvolor.activity.invite3;

import com.lanvevex.common.system.NetUtil;
import com.lanvevex.common.system.ToastUtil;

final class InviteSendCallback implements FbInviteHelper.SendCallback {
    final FbRequestDialogCallback outer;

    InviteSendCallback(FbRequestDialogCallback pouter) {
        outer = pouter;
    }

    @Override
    public void onFailure(Exception e) {
        if (e == null) {
            outer.listener.onResult(true, 0, null);
        } else {
            // Connectivity is tested when the result arrives, so a server error is still reported
            // as -3 if the network has dropped since the request.
            if (!NetUtil.isNetworkAvailable(outer.activity)) {
                // 网络问题
                outer.listener.onResult(false, -3, new Exception("send invite network error"));
            } else {
                // 服务器返回的错误
                ToastUtil.showLongAtCenter(e.getMessage(), outer.activity);
                outer.listener.onResult(false, -2, e);
            }
        }
    }
}
