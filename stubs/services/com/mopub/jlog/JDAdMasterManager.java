// Stand-in for the outside ad SDK's com.mopub.jlog.JDAdMasterManager (not served): holds the ad
// settings host the caller sets; nothing connects to it.
package com.mopub.jlog;

public class JDAdMasterManager {
    public static String adsettingHost;
}
