/*
 * Lists invitable friends by paging /me/invitable_friends. When the current token holds
 * user_friends, it fetches at once. Otherwise it registers a login callback on the shared callback
 * manager, launches a login and fetches after any successful login. It extends BridgeCommand
 * directly, so PermissionCommand's expiry check, isLoginAllowed rule and main-thread posting do
 * not apply here.
 */
package com.syvolor.facebookActivity.web.command;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.syvolor.facebookActivity.FacebookActivityController;
import com.syvolor.facebookActivity.web.GraphRequestHelper;
import com.syvolor.facebookActivity.web.bridge.BridgeCommand;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;
import com.syvolor.paysdk.callback.FacebookLoginManager;

public class GetInviteableFriends extends BridgeCommand {
    public static final String GRAP_PATH = "/me/invitable_friends";

    @Override
    public void invoke(final BridgeRequest request) {
        AccessToken mAccessToken = AccessToken.getCurrentAccessToken();
        if (mAccessToken != null && mAccessToken.getPermissions().contains("user_friends")) {
            GraphRequestHelper.fetchPage(request, null, GRAP_PATH,null);
        } else {
            // Registered before the login starts, so the result reaches this callback; a cancel
            // replies with code 102 and an error replies with fail.
            LoginManager.getInstance().registerCallback(FacebookLoginManager.getCallbackManager(), new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The fetch follows any successful login without checking the permission
                    // again; a Graph error then comes back through fetchPage's fail.
                    GraphRequestHelper.fetchPage(request, null, GRAP_PATH,null);
                }

                @Override
                public void onCancel() {
                    request.cancel();
                }

                @Override
                public void onError(FacebookException error) {
                    request.fail(error.getMessage());
                }
            });
            FacebookActivityController.loginWithFacebook();
        }
    }

    @Override
    public Object returnValue(String functionName, Object... args) {
        return null;
    }

}
