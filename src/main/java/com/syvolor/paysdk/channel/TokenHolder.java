/*
 * Supplies a visitor token and keeps it in one static field that both methods share. If
 * PermissionChecker reports acceptance, the token comes from
 * SyvolorLoginDialog.generateVisitorToken; otherwise it is read through IdentityHelper, created
 * new if absent, and saved back. resolveToken recomputes on every call, while getToken reuses any
 * cached value.
 */
package com.syvolor.paysdk.channel;

import android.content.Context;

import com.lanvevex.common.util.StringUtil;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analyze.comman.Event;
import com.syvolor.paysdk.SyvolorLoginDialog;

public final class TokenHolder {
    private static String cachedToken = null;

    public static String resolveToken(Context context) {
        String tok;
        // The accepted branch only caches the generated token and does not persist it.
        if (PermissionChecker.isAccepted()) {
            tok = SyvolorLoginDialog.generateVisitorToken(context);
            cachedToken = tok;
        } else {
            tok = IdentityHelper.resolveId(context, SdkConstants.tokenKey, SdkConstants.tokenFile);
            if (tok == null) {
                tok = SyvolorLoginDialog.newVisitorToken();
            }
            cachedToken = tok;
            IdentityHelper.persistIdentity(context, SdkConstants.tokenKey, cachedToken, SdkConstants.tokenFile);
        }
        return tok;
    }

    public static String getToken(Context context) {
        // Once cached, a change in acceptance does not affect getToken until resolveToken
        // overwrites the field.
        if (cachedToken != null) {
            return cachedToken;
        }
        if (PermissionChecker.isAccepted()) {
            cachedToken = SyvolorLoginDialog.generateVisitorToken(context);
            return cachedToken;
        }
        cachedToken = IdentityHelper.resolveId(context, SdkConstants.tokenKey, SdkConstants.tokenFile);
        if (cachedToken == null) {
            cachedToken = SyvolorLoginDialog.newVisitorToken();
            AnalyticsReporter.getInstance();
            String newToken = cachedToken;
            // the event is built here but not submitted
            Event event = new Event("SDK_openToken_create_new", context);
            if (!StringUtil.isBlank(newToken)) {
                event.putIfAbsent("value", newToken);
            }
        }
        // Runs for both stored and new tokens, so a stored token is written back unchanged.
        IdentityHelper.persistIdentity(context, SdkConstants.tokenKey, cachedToken, SdkConstants.tokenFile);
        return cachedToken;
    }
}
