// Stand-in for Firebase Analytics (firebase-analytics, served only as an AAR): logged events are
// kept in an in-memory list that tests read; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** One event passed to logEvent. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private final List<LoggedEvent> events = Collections.synchronizedList(new ArrayList<LoggedEvent>());

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
    }

    // Read by tests.
    public List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<LoggedEvent>(events);
    }
}
