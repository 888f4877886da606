// Stand-in for the AWS Android SDK's PinpointManager (aws-android-sdk-pinpoint). The real SDK is a
// plain jar on Maven Central, but its clients call Cognito and Pinpoint on AWS from background
// threads as soon as they are built; this one keeps everything in memory and sends nothing.
package com.amazonaws.mobileconnectors.pinpoint;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.SessionClient;
import com.amazonaws.mobileconnectors.pinpoint.targeting.TargetingClient;
import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationClient;

public class PinpointManager {
    private final AnalyticsClient analyticsClient = new AnalyticsClient();
    private final SessionClient sessionClient = new SessionClient(analyticsClient);
    private final TargetingClient targetingClient;
    private final NotificationClient notificationClient = new NotificationClient();

    public PinpointManager(PinpointConfiguration config) {
        targetingClient = new TargetingClient(config.appId + ":" + config.context.getPackageName());
    }

    public NotificationClient getNotificationClient() {
        return notificationClient;
    }

    public TargetingClient getTargetingClient() {
        return targetingClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public AnalyticsClient getAnalyticsClient() {
        return analyticsClient;
    }
}
