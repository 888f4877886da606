/*
 * Checks that the current game uid has a bound Facebook account and that the current access token
 * belongs to it, reporting through the FBTokenRefreshCallbackListener passed as the single
 * parameter. An unbound account fails with "unbind"; a valid matching token succeeds with the
 * bound name. Otherwise it logs out, logs in again and repeats the token check, failing with
 * "login error account" if another Facebook user signed in.
 */
package com.syvolor.paysdk.command;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.FBTokenRefreshCallbackListener;
import com.syvolor.paysdk.callback.FacebookLoginManager;
import com.syvolor.x.activity.auth.FbInviteChecker;

public class CmdRefreshFbToken extends IComandImpl{
    @Override
    public void doInvoke(InvokeParam param) {
        // doInvoke checks the parameters itself and returns silently when they are wrong, so no
        // listener is notified in that case.
        if(!isParamCorrect(param)){
            return;
        }
        // The cast holds because isParamCorrect has already confirmed the first parameter is this
        // listener type.
        final FBTokenRefreshCallbackListener listener = (FBTokenRefreshCallbackListener) param.getParam(0);

        FbInviteChecker.checkGameUidBinding(param.getContext(), new FbInviteChecker.BindResultListener() {
            @Override
            public void onBound(boolean isBound, final String fname, final String fuid) {
                if (!isBound) {
                    listener.onFail(new Exception("unbind"));
                } else {
                    //已经绑定,检测token是否还有效
                    if (isTokenValueAble(param.getContext(),fuid)) {
                        listener.onSucceed(fname);
                    } else {
                        param.getContext();
                        // Logging out first makes the new login start from a fresh session instead
                        // of reusing the rejected token.
                        FacebookLoginManager.logout();
                        FacebookLoginManager.login((Activity) param.getContext(), new FacebookCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                // After login the token must belong to the bound uid; signing in
                                // with a different account fails rather than succeeds.
                                if (isTokenValueAble(param.getContext(),fuid)) {
                                    listener.onSucceed(fname);
                                }else{
                                    listener.onFail(new Exception("login error account"));
                                }
                            }

                            @Override
                            public void onCancel() {
                                listener.onCancel();
                            }

                            @Override
                            public void onError(FacebookException error) {

                                listener.onFail(error);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(final Exception exception) {
                listener.onFail(exception);
            }
        });
    }

    private boolean isTokenValueAble(Context context,String fuid) {
        // True only when a current token exists, its user id equals the bound uid and it has not
        // expired; any one failing returns false.
        if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getUserId().equals(fuid) && !AccessToken.getCurrentAccessToken().isExpired()) {
           return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        // Requires a context and exactly one parameter, which must be the listener.
        return param.getContext()!=null && param.getParams()!=null && param.getParams().length==1 && param.getParam(0) instanceof FBTokenRefreshCallbackListener;
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }
}
