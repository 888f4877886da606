/*
 * Starts Firebase messaging and hands the device's instance token to a callback. init first calls
 * checkPlayServices, which needs the Firebase component discovery service to be declared and
 * Google Play services to report SUCCESS, and caches that answer. It then calls hasRequiredConfig,
 * which needs six non-blank asset config values. Only after both pass does init initialize
 * FirebaseApp and request the instance ID asynchronously. Every failure, whether thrown or
 * reported by the task, ends at callback.onError, and a null callback is allowed throughout.
 */
package com.syvolor.fcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentDiscoveryService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.syvolor.bridge.ResultCallback;
import com.syvolor.paysdk.config.AssetConfig;

public final class FirebaseManager {
    // cached result of checkPlayServices
    static Boolean playServicesReady = null;
    // private constructor
    private FirebaseManager() {

    }

    // Static inner class Singleton
    public static final class FirebaseHolder {
        /**
         * The singleton is created when FirebaseHolder is first used, and class initialization
         * makes that creation happen once even with concurrent getInstance calls.
         */
        static FirebaseManager instance = new FirebaseManager();
    }

    public static FirebaseManager getInstance() {
        return FirebaseHolder.instance;
    }

    public final void init(final Context context, final ResultCallback callback) {
        try {
            // Throwables thrown in this block are caught below and wrapped in an Exception before
            // they reach the callback.
            if (!checkPlayServices(context)) {
                throw new Throwable("FirebaseApp FCM is unuseable");
            }
            if (!hasRequiredConfig(context)) {
                throw new Throwable("FirebaseApp params is unvalidate");
            }
            FirebaseApp firebaseApp = FirebaseApp.initializeApp(context);
            if (firebaseApp == null) {
                Log.i("FirebaseInitProvider", "FirebaseApp initialization unsuccessful");
                throw new Throwable("FirebaseApp initialization unsuccessful");
            }
            Log.i("FirebaseInitProvider", "FirebaseApp initialization successful");
            FirebaseInstanceId r = FirebaseInstanceId.getInstance();
            //getInstanceId get registry id
            r.getInstanceId().addOnCompleteListener(
                    new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            // This runs after init has already returned, and a failed task hands
                            // its own exception to onError instead of a token.
                            if (!task.isSuccessful()) {
                                Log.w("FirebaseManager", "getInstanceId failed", task.getException());
                                if (callback != null) {
                                    callback.onError(task.getException());
                                }
                                return;
                            }
                            String token = task.getResult().getToken();
                            if(callback != null) {
                                callback.onSuccess(token);
                            }
                        }
                    }
            );
        } catch (Throwable t) {
            t.printStackTrace();
            if (callback != null) {
                callback.onError(new Exception(t));
            }
        }
    }

    public static boolean checkPlayServices(Context context) {
        boolean result = false;
        if (context != null) {
            // Only the first call with a non-null context does the checks, and later calls return
            // the cached true or false. A null context returns false without caching anything.
            if (playServicesReady != null) {
                return playServicesReady;
            }
            // The name is built in package/class form so that unflattenFromString can parse it. If
            // no such service is declared for this package, the result is cached as false.
            String discoveryService = context.getPackageName() + "/" + ComponentDiscoveryService.class.getName();
            try {
                // check the discovery service is declared
                context.getPackageManager().getServiceInfo(ComponentName.unflattenFromString(discoveryService), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                LogUtil.e(discoveryService + " not found");
                playServicesReady = false;
                return playServicesReady;
            }
            // verify google play services
            result = (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
            playServicesReady = result;
        }
        return result;
    }

    public static boolean hasRequiredConfig(Context context) {
        try {
            // Each of the six keys must be non-blank, and the && chain stops at the first blank
            // one.
            return !StringUtil.isBlank(AssetConfig.getString(AssetConfig.ConfigKey.KEY_google_app_id, context)) &&
                    !StringUtil.isBlank(AssetConfig.getString(AssetConfig.ConfigKey.KEY_google_api_key, context)) &&
                    !StringUtil.isBlank(AssetConfig.getString(AssetConfig.ConfigKey.KEY_firebase_database_url, context)) &&
                    !StringUtil.isBlank(AssetConfig.getString(AssetConfig.ConfigKey.KEY_gcm_defaultSenderId, context)) &&
                    !StringUtil.isBlank(AssetConfig.getString(AssetConfig.ConfigKey.KEY_google_storage_bucket, context)) &&
                    !StringUtil.isBlank(AssetConfig.getString(AssetConfig.ConfigKey.KEY_project_id, context));
        } catch (Throwable t) {
            // An error while reading the asset config counts the same as missing configuration.
            return false;
        }
    }
}
