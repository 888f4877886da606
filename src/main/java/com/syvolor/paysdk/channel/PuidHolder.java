/*
 * Resolves the device id (puid) by trying sources in order. The first is a reflective call to
 * com.banana.Interface.getPuid. Then come the cached value, AppContextProvider once ready,
 * deviceFingerprint when permission is accepted, IdentityHelper's stored copies, and finally a
 * newly generated value. Only the last two paths persist the result, and every path stores it in
 * cachedPuid.
 */
package com.syvolor.paysdk.channel;

import android.content.Context;

import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.bridge.AppContextProvider;

import java.lang.reflect.Method;
import java.util.UUID;

public final class PuidHolder {
    private static String cachedPuid = null;

    public static String resolvePuid(Context context) {
        try {
            // If the reflective call succeeds, its result, even null, is cached and returned at
            // once. Any exception, such as the class being absent, falls through to the other
            // sources.
            Class<?> cls = Class.forName("com.banana.Interface");
            Method m = cls.getMethod("getPuid", Context.class);
            cachedPuid = (String) m.invoke(null, context);

            return cachedPuid;
        } catch (Exception e) {
            e.printStackTrace();
        }


        LogUtil.d("getPuid0: " + cachedPuid);
        if (cachedPuid != null) {
            return cachedPuid;
        }
        LogUtil.d("getPuid1: " + cachedPuid);
        if (AppContextProvider.getInstance().isReady()) {
            cachedPuid = AppContextProvider.getInstance().getPuid();
            LogUtil.d("getPuid2: " + cachedPuid);
        }
        LogUtil.d("getPuid3: " + cachedPuid);
        if (cachedPuid != null) {
            return cachedPuid;
        }
        if (PermissionChecker.isAccepted()) {
            cachedPuid = IdentityHelper.deviceFingerprint(context);
            return cachedPuid;
        }
        cachedPuid = IdentityHelper.resolveId(context, SdkConstants.deviceIdKey, SdkConstants.deviceIdFile);
        if (cachedPuid == null) {
            // The UUID without dashes (32 hex characters) is padded with zeros and hashed. The
            // result is "uu" followed by the first 16 characters of that digest.
            cachedPuid = UUID.randomUUID().toString().replace("-", "");
            cachedPuid = cachedPuid + "00000000000000000000000000000000000000000000000000000000";
            cachedPuid = "uu" + FileDigest.md5(cachedPuid).substring(0, 16);
            AnalyticsReporter.getInstance().reportPuidCreated(context, cachedPuid);
        }
        // A recovered id is persisted as well as a new one, so its preference entry and backups
        // are restored.
        IdentityHelper.persistIdentity(context, SdkConstants.deviceIdKey, cachedPuid, SdkConstants.deviceIdFile);
        return cachedPuid;
    }
}
