/*
 * Holds one shared, mutable header map. addDefaultHeaders fills game, package, device, platform
 * and version entries from a context. putHeader and removeHeader let callers add or drop entries
 * such as the session-token key. getHeaders returns the live map itself rather than a copy.
 */
package com.base.analytics.session;

import android.content.Context;

import com.base.analytics.device.DeviceIds;
import com.lanvevex.common.system.PackageUtil2;

import java.util.HashMap;
import java.util.Map;

public class SessionHeaders {

    public static final String SESSION_TOKEN_KEY = "session-token";

    Map<String, String> headers = new HashMap<>();


    private SessionHeaders() {

    }

    public static SessionHeaders getInstance() {
        return HeadersHolder.INSTANCE;
    }

    public void addDefaultHeaders(Context context,String s) {
        // A null context adds nothing. Calling again overwrites the same keys, and the version
        // entry is the versionCode of the installed package info.
        if (context != null) {
            headers.put("game-id",s);
            headers.put("package-name", context.getPackageName());
            headers.put("device-id", DeviceIds.getDeviceId(context));
            headers.put("system", "android");
            headers.put("package_version", String.valueOf(PackageUtil2.getInstalledPackageInfo(context, context.getPackageName()).versionCode));


        }
    }

    public void removeHeader(String key) {
        if (key != null) {
            headers.remove(key);
        }
    }

    public void putHeader(String key, String value) {
        headers.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    private static class HeadersHolder {
        static SessionHeaders INSTANCE = new SessionHeaders();
    }
}
