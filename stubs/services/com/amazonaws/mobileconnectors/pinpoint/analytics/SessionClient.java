// Stand-in for the AWS Android SDK's Pinpoint SessionClient (aws-android-sdk-pinpoint): records
// session start and stop events in its AnalyticsClient.
package com.amazonaws.mobileconnectors.pinpoint.analytics;

public class SessionClient {
    private final AnalyticsClient analyticsClient;

    public SessionClient(AnalyticsClient analyticsClient) {
        this.analyticsClient = analyticsClient;
    }

    public void startSession() {
        analyticsClient.record("_session.start");
    }

    public void stopSession() {
        analyticsClient.record("_session.stop");
    }
}
