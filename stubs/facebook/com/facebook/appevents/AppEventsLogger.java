// Stand-in for the Facebook Android SDK (outside sign-in service) used by this SDK's code.
// No network: events are written to the device log under the application id they belong to.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(FacebookSdk.getApplicationId());
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public static void activateApp(Context context, String applicationId) {
        Log.d(TAG, applicationId + ": app activated");
    }

    public static void deactivateApp(Context context, String applicationId) {
        Log.d(TAG, applicationId + ": app deactivated");
    }

    public void logEvent(String eventName) {
        Log.d(TAG, applicationId + ": " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d(TAG, applicationId + ": " + eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.d(TAG, applicationId + ": " + eventName + " " + valueToSum + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.d(TAG, applicationId + ": purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
