// Stand-in for the Facebook Android SDK (outside sign-in service) used by this SDK's code.
// A login opens nothing: with no account signed in on the device it is cancelled; otherwise the
// account's token, renewed and granting the asked permissions too, becomes the current token and
// the callback registered last gets onSuccess (both on the main thread, through CallbackManager).
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static final int REQUEST_CODE = 1;
    /** Lifetime of a token handed out by a login. */
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken account = AccessToken.getSignedInAccount();
        if (account == null) {
            CallbackManager.deliver(REQUEST_CODE, null);
            return;
        }
        Set<String> granted = new HashSet<>(account.getPermissions());
        granted.addAll(permissions);
        AccessToken.setCurrentAccessToken(new AccessToken(account.getToken(), account.getUserId(), granted,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS)));
        CallbackManager.deliver(REQUEST_CODE, new LoginResult());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
