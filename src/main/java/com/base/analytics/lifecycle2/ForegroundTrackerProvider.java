/*
 * Returns the ForegroundTracker held by a SingletonFactory whose create builds a plain tracker
 * with its default listener, so callers share pause timing and listener.
 */
package com.base.analytics.lifecycle2;

public class ForegroundTrackerProvider {
    private static final SingletonFactory<ForegroundTracker> PROVIDER = new SingletonFactory<ForegroundTracker>() {
        @Override
        ForegroundTracker create() {
            return new ForegroundTracker();
        }
    };

    public ForegroundTrackerProvider() {
    }

    public static ForegroundTracker getInstance() {
        return PROVIDER.get();
    }
}
