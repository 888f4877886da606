// Stand-in for the AWS Android SDK's Pinpoint NotificationClient (aws-android-sdk-pinpoint): keeps
// the device token and the senders of the pushes handed to it; shows no notification.
package com.amazonaws.mobileconnectors.pinpoint.targeting.notification;

import android.app.Service;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationClient {
    private volatile String deviceToken;
    private final List<String> handledPushes = new ArrayList<String>();

    public final void registerDeviceToken(String token) {
        deviceToken = token;
    }

    public synchronized void handleFCMCampaignPush(String from, Map<String, String> data) {
        handledPushes.add(from);
    }

    public synchronized void handleGCMCampaignPush(String from, Bundle data, Class<? extends Service> serviceClass) {
        handledPushes.add(from);
    }

    // Read by tests.
    public String getDeviceToken() {
        return deviceToken;
    }

    public synchronized List<String> getHandledPushes() {
        return new ArrayList<String>(handledPushes);
    }
}
