// Stand-in for Huawei Ads Kit's ReferrerDetails (not on Maven Central): the seconds are computed
// from the milliseconds.
package com.huawei.hms.ads.installreferrer.api;

public class ReferrerDetails {
    private final String installReferrer;
    private final long referrerClickMillis;
    private final long installBeginMillis;

    public ReferrerDetails(String installReferrer, long referrerClickMillis, long installBeginMillis) {
        this.installReferrer = installReferrer;
        this.referrerClickMillis = referrerClickMillis;
        this.installBeginMillis = installBeginMillis;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getReferrerClickTimestampMillisecond() {
        return referrerClickMillis;
    }

    public long getReferrerClickTimestampSeconds() {
        return referrerClickMillis / 1000L;
    }

    public long getInstallBeginTimestampMillisecond() {
        return installBeginMillis;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginMillis / 1000L;
    }
}
