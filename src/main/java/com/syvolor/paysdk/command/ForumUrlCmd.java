/*
 * Opens the forum URL from SyvolorConfig in the shared GameWebViewDialog. It uses the
 * GameWebViewClient passed as parameter 0. isParamCorrect requires exactly two parameters, though
 * only the first is read.
 */
package com.syvolor.paysdk.command;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.GameWebViewClient;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.view.GameWebViewDialog;

public class ForumUrlCmd extends IComandImpl {
    @Override
    public void doInvoke(final InvokeParam param) {
        // Dialog work is done on the main thread: a call from another thread reposts the same
        // invoke there and returns, and the reposted call passes this check and falls through.
        if (!ThreadUtil2.isMainThread()) {
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    doInvoke(param);
                }
            });
            return;
        }
        GameWebViewDialog panel = GameWebViewDialog.getInstance(param.getContext());
        String url = SyvolorConfig.getBuoyBbsUrl(param.getContext());
        // A non-GameWebViewClient first parameter throws here; this method has no catch.
        panel.setClient((GameWebViewClient) param.getParams()[0]);
        panel.showUrl(url);
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return param.getParams().length == 2;
    }
}
