/*
 * Base for bridge commands that need an unexpired access token, and optionally one named
 * permission, before their work runs. invoke checks the current token against permissionInNeed. If
 * both checks pass, it posts doInternal to the main thread; if not, it starts a login when the
 * request allows one and otherwise answers notLoggedIn. doLogin logs out, registers a login
 * callback on the shared callback manager and launches login, then checks the permission again on
 * success before running doInternal. Subclasses set permissionInNeed and implement doInternal, and
 * every reply goes back through the request.
 */
package com.syvolor.facebookActivity.web;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.facebookActivity.FacebookActivityController;
import com.syvolor.facebookActivity.web.bridge.BridgeCommand;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;
import com.syvolor.paysdk.callback.FacebookLoginManager;

public abstract class PermissionCommand extends BridgeCommand {
    /**
     * 需要的facebook权限
     */
    protected String permissionInNeed = "";


    @Override
    public void invoke(final BridgeRequest request) {
        AccessToken mAccessToken = AccessToken.getCurrentAccessToken();
        // A null or expired token is handled like a missing permission, in the else branch below.
        if (mAccessToken != null && !mAccessToken.isExpired()) {
            if (StringUtil.isBlank(permissionInNeed)) {
                // doInternal runs on the main thread whichever thread invoke was called from.
                ThreadUtil2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        doInternal(request);
                    }
                });
            } else {
                if (mAccessToken.getPermissions().contains(permissionInNeed)) {
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            doInternal(request);
                        }
                    });
                } else {
                    // Requests that may not open a login get notLoggedIn (code 1003) instead of a
                    // login prompt.
                    if (request.isLoginAllowed()) {
                        doLogin(request);
                    } else {
                        request.notLoggedIn();
                    }
                }
            }
        } else {
            if (request.isLoginAllowed()) {
                doLogin(request);
            } else {
                request.notLoggedIn();
            }
        }
    }



    private void doCheckPermission(final BridgeRequest request) {
    }

    private void doLogin(final BridgeRequest request) {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Clears the current token before the new login, so the token read in onSuccess
                // comes from that login.
                LoginManager.getInstance().logOut();
                // The callback is registered on the shared callback manager before login starts,
                // so the login result reaches it.
                LoginManager.getInstance().registerCallback(FacebookLoginManager.getCallbackManager(), new FacebookCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        AccessToken newToken = AccessToken.getCurrentAccessToken();
                        // A successful login is not enough when a permission is required: if the
                        // new token is missing or lacks it, the request gets notLoggedIn instead
                        // of running doInternal.
                        if (!StringUtil.isBlank(permissionInNeed)
                                && (newToken == null || !newToken.getPermissions().contains(permissionInNeed))) {
                            request.notLoggedIn();
                            return;
                        }
                        ThreadUtil2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                doInternal(request);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // cancel replies with state code 102.
                        request.cancel();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        request.fail(e.getMessage());
                    }
                });
                FacebookActivityController.loginWithFacebook();
            }
        });

    }

    /**
     * 子类具体实现
     */
    public abstract void doInternal(final BridgeRequest request);

    @Override
    public Object returnValue(String functionName, Object... args) {
        return null;
    }
}
