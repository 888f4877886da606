/*
 * Produces the open id. When PermissionChecker reports acceptance, it comes from
 * SyvolorLoginDialog.generateVisitorOpenid. Otherwise it comes from IdentityHelper's stored
 * copies, or is created as the first 16 characters of an MD5 of the puid plus a fixed suffix, and
 * is then persisted. resolveOpenId recomputes on every call, while getOpenId keeps its first
 * result in cachedOpenId.
 */
package com.syvolor.paysdk.channel;

import android.content.Context;

import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.SyvolorLoginDialog;

public final class OpenIdHolder {
    private static String cachedOpenId = null;

    public static String resolveOpenId(Context context) {
        String id;
        if (PermissionChecker.isAccepted()) {
            id = SyvolorLoginDialog.generateVisitorOpenid(context);
        } else {
            id = IdentityHelper.resolveId(context, SdkConstants.openIdKey, SdkConstants.openIdFile);
            if (id == null) {
                // A new id is derived from the puid, so the same puid always yields the same open
                // id.
                id = FileDigest.md5(PuidHolder.resolvePuid(context) + "SALT_PLACEHOLDER").substring(0, 16);
                AnalyticsReporter.getInstance().reportOpenIdCreated(context, id);
            }
            // Persisting also runs for a recovered id, which restores the preference entry and any
            // missing backup files.
            IdentityHelper.persistIdentity(context, SdkConstants.openIdKey, id, SdkConstants.openIdFile);
        }
        return id;
    }

    public static String getOpenId(Context context) {
        // cachedOpenId is set only in getOpenId and is never reset in this class, so later calls
        // skip both the permission check and the storage reads.
        if (cachedOpenId != null) {
            return cachedOpenId;
        }
        if (PermissionChecker.isAccepted()) {
            cachedOpenId = SyvolorLoginDialog.generateVisitorOpenid(context);
            return cachedOpenId;
        }
        LogUtil.d("getOpenId: 111" + cachedOpenId);
        cachedOpenId = IdentityHelper.resolveId(context, SdkConstants.openIdKey, SdkConstants.openIdFile);
        LogUtil.d("getOpenId: 222" + cachedOpenId);
        if (cachedOpenId == null) {
            cachedOpenId = FileDigest.md5(PuidHolder.resolvePuid(context) + "SALT_PLACEHOLDER").substring(0, 16);
            AnalyticsReporter.getInstance().reportOpenIdCreated(context, cachedOpenId);
        }
        LogUtil.d("getOpenId: 333" + cachedOpenId);
        IdentityHelper.persistIdentity(context, SdkConstants.openIdKey, cachedOpenId, SdkConstants.openIdFile);
        LogUtil.d("getOpenId: 444" + cachedOpenId);
        return cachedOpenId;
    }
}
