/*
 * Tells the caller whether the current game account can use Facebook invites. After it checks for
 * a context and a single CheckFBAccessableCallbackListener, it asks FbInviteChecker about the game
 * uid binding. It turns the answer into onEnable with the account name, or into onDisable.
 */
package com.syvolor.paysdk.command;

import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.CheckFBAccessableCallbackListener;
import com.syvolor.x.activity.auth.FbInviteChecker;

public class CmdCheckFBAccessable extends IComandImpl {

    @Override
    protected boolean isParamCorrect(final InvokeParam param) {
        return param.getContext() != null
                && param.getParams() != null
                && param.getParams().length == 1
                && param.getParam(0) instanceof CheckFBAccessableCallbackListener;
    }

    @Override
    public void doInvoke(final InvokeParam param) {
        // Invalid parameters are ignored without notice, and the listener is never called.
        if (isParamCorrect(param)) {
            final CheckFBAccessableCallbackListener listener =
                    (CheckFBAccessableCallbackListener) param.getParam(0);
            FbInviteChecker.checkGameUidBinding(
                    param.getContext(),
                    new FbInviteChecker.BindResultListener() {
                        @Override
                        public void onError(Exception e) {
                            // Errors are reported as disabled, so the caller cannot tell a failure
                            // apart from a binding that does not allow invites.
                            listener.onDisable();
                        }

                        @Override
                        public void onBound(
                                boolean canInvite, String accountName, String sessionKey) {
                            if (!canInvite) {
                                listener.onDisable();
                                return;
                            }

                            listener.onEnable(accountName);
                            return;
                        }
                    });
        }
    }

    @Override
    public Object returnValue(String method, Object... params) {
        return null;
    }
}
