// Stand-in for Huawei Ads Kit's InstallReferrerClient (not on Maven Central): the device has no
// referrer service (setup answers SERVICE_UNAVAILABLE) unless a test sets one with setDeviceReferrer.
package com.huawei.hms.ads.installreferrer.api;

import android.content.Context;

public class InstallReferrerClient {
    public static final int OK = 0;
    public static final int SERVICE_UNAVAILABLE = 1;
    public static final int FEATURE_NOT_SUPPORTED = 2;

    private static volatile ReferrerDetails deviceReferrer;

    private boolean connected;

    /** Test hook: the referrer the device's service reports; null means no service. */
    public static void setDeviceReferrer(ReferrerDetails details) {
        deviceReferrer = details;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        connected = deviceReferrer != null;
        listener.onInstallReferrerSetupFinished(connected ? OK : SERVICE_UNAVAILABLE);
    }

    public ReferrerDetails getInstallReferrer() {
        if (!connected) {
            throw new IllegalStateException("not connected");
        }
        return deviceReferrer;
    }

    public void endConnection() {
        connected = false;
    }

    public static final class Builder {
        private boolean test;

        public Builder setTest(boolean test) {
            this.test = test;
            return this;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
