// Stand-in for the AWS Android SDK's Pinpoint AnalyticsClient (aws-android-sdk-pinpoint): recorded
// event types wait in memory; submitEvents moves them to the submitted list that tests read.
package com.amazonaws.mobileconnectors.pinpoint.analytics;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsClient {
    private final List<String> pending = new ArrayList<String>();
    private final List<String> submitted = new ArrayList<String>();

    synchronized void record(String eventType) {
        pending.add(eventType);
    }

    public synchronized void submitEvents() {
        submitted.addAll(pending);
        pending.clear();
    }

    // Read by tests.
    public synchronized List<String> getSubmittedEvents() {
        return new ArrayList<String>(submitted);
    }
}
