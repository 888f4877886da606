// Stand-in for the AppsFlyer Android SDK (com.appsflyer:af-android-sdk, not served as a plain jar):
// keeps what the caller hands it in memory and sends nothing anywhere.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** One event passed to trackEvent. */
    public static final class TrackedEvent {
        public final String name;
        public final Map<String, Object> values;

        TrackedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private final List<TrackedEvent> trackedEvents = Collections.synchronizedList(new ArrayList<TrackedEvent>());
    private String customerUserId;
    private String imeiData;
    private String androidIdData;
    private String devKey;
    private Application application;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** The stand-in names itself instead of an SDK version. */
    public String getSdkVersion() {
        return "stand-in";
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setImeiData(String imei) {
        imeiData = imei;
    }

    public void setAndroidIdData(String androidId) {
        androidIdData = androidId;
    }

    public void startTracking(Application application, String key) {
        this.application = application;
        this.devKey = key;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    /** An id per app install: derived from the package name and its first install time. */
    public String getAppsFlyerUID(Context context) {
        if (context == null) {
            return null;
        }
        long installed = 0L;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
        }
        return UUID.nameUUIDFromBytes((context.getPackageName() + ":" + installed).getBytes()).toString();
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        trackedEvents.add(new TrackedEvent(eventName,
                eventValues == null ? null : new HashMap<String, Object>(eventValues)));
    }

    // Read by tests.
    public List<TrackedEvent> getTrackedEvents() {
        return new ArrayList<TrackedEvent>(trackedEvents);
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public String getImeiData() {
        return imeiData;
    }

    public String getAndroidIdData() {
        return androidIdData;
    }

    public String getDevKey() {
        return devKey;
    }

    public boolean isTracking() {
        return application != null;
    }

    public AppsFlyerConversionListener getConversionListener() {
        return conversionListener;
    }
}
