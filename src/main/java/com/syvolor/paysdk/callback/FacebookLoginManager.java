/*
 * Wraps Facebook SDK login in static methods that share one lazily created CallbackManager and an
 * initialized flag. login, onActivityResult and ensureInitialized each initialize on first use by
 * setting the app id from config and starting the SDK if it is not already running. login
 * registers the caller's callback on the shared manager and requests public_profile and email read
 * permissions. The host activity must forward onActivityResult here so that same manager delivers
 * the result.
 */
package com.syvolor.paysdk.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.config.SyvolorConfig;

import java.util.Arrays;

public final class FacebookLoginManager {

    /**
     * Set only after the SDK start and the callback manager creation have both completed.
     */
    private static volatile boolean initialized = false;
    private static CallbackManager callbackManager;

    private static void initialize(Context context) {

        // The application id is set before sdkInitialize; an SDK already started elsewhere is left
        // as it is.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(SyvolorConfig.getFacebookAccountAppid(context));
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        }

        getCallbackManager();
        initialized = true;
    }

    public static CallbackManager getCallbackManager() {
        // Created on first call and then reused, so the manager that login registers on is the one
        // that onActivityResult feeds.
        if (callbackManager == null)
            callbackManager = CallbackManager.Factory.create();
        return callbackManager;
    }

    public static void login(Activity activity, FacebookCallback callback) {
        Log.d("setest", "FacebookLoginManager--login");
        if (!initialized)
            initialize(activity);

        LogUtil.d("fblogin activity:" + activity.toString());
        LoginManager.getInstance().registerCallback(getCallbackManager(), callback);
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));

    }

    public static void ensureInitialized(Context context) {
        if (!initialized)
            initialize(context);
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
        LogUtil.d("facebook logout");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        if (!initialized)
            initialize(activity);
        getCallbackManager().onActivityResult(requestCode, resultCode, data);

    }

}
