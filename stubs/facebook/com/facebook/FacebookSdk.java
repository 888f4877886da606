// Stand-in for the Facebook Android SDK (outside sign-in service) used by this SDK's code.
// No network: initializing only records the application id.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile boolean initialized;
    private static volatile String applicationId;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /** Stand-in: the id set before sdkInitialize, read by the event logger. */
    public static String getApplicationId() {
        return applicationId;
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }
}
