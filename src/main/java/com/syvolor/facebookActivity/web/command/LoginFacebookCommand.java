/*
 * Starts Facebook login for the web page and settles the bridge request from the outcome: success,
 * cancel, or failure with the exception message. The result callback is registered on the shared
 * callback manager before login is launched, and the launch itself is posted to the main thread.
 */
package com.syvolor.facebookActivity.web.command;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.facebookActivity.FacebookActivityController;
import com.syvolor.facebookActivity.web.bridge.BridgeCommand;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;
import com.syvolor.paysdk.callback.FacebookLoginManager;

/**
 * H5启动Facebook登录
 */
public class LoginFacebookCommand extends BridgeCommand {

    @Override
    public void invoke(final BridgeRequest request) {
        LogUtil.d("LoginFacebookCommand-invoke");

        // Registration happens on each invoke, so the callback is tied to this particular request
        // object.
        LoginManager.getInstance().registerCallback(FacebookLoginManager.getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                request.succeed();
            }

            @Override
            public void onCancel() {
                request.cancel();
            }

            @Override
            public void onError(FacebookException exception) {
                request.fail(exception.getMessage());
            }
        });

        // Login is posted to the main thread, so invoke returns before the request is settled.
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FacebookActivityController.loginWithFacebook();
            }
        });

    }

    @Override
    public Object returnValue(String methodName, Object... methodArgs) {
        return null;
    }

}
