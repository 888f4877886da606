package com.syvolor.paysdk.command;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.CheckFbBindInfoCallbackListener;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.x.activity.auth.FbInviteChecker;

/**
 * Asks whether the current game account is bound to a Facebook account. Params: [0]
 * CheckFbBindInfoCallbackListener, kept in SdkCallbackManager; the answer comes on the main
 * thread through resultcallback(bound), or errcallback(message) when the check failed.
 */
public class CheckFbBindInfoCmd extends IComandImpl {

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return param.getContext() != null && param.getParams() != null && param.getParams().length == 1
                && param.getParam(0) instanceof CheckFbBindInfoCallbackListener;
    }

    @Override
    public void doInvoke(InvokeParam param) {
        SdkCallbackManager.setCheckFbBindListener((CheckFbBindInfoCallbackListener) param.getParam(0));
        FbInviteChecker.checkGameUidBinding(param.getContext(), new FbInviteChecker.BindResultListener() {
            @Override
            public void onBound(final boolean bind, String name, String uid) {
                ThreadUtil2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkCallbackManager.getCheckFbBindListener().resultcallback(bind);
                    }
                });
            }

            @Override
            public void onError(final Exception exception) {
                ThreadUtil2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkCallbackManager.getCheckFbBindListener().errcallback(exception.getMessage());
                    }
                });
            }
        });
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }
}
