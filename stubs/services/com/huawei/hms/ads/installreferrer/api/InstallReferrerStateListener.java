// Stand-in for Huawei Ads Kit's InstallReferrerStateListener (not on Maven Central).
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
