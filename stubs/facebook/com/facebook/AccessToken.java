// Stand-in for the Facebook Android SDK (outside sign-in service) used by this SDK's code.
// Two states are kept: the account signed in on the device (what a login hands out) and the
// app's current token (cleared by LoginManager.logOut, set again by a login).
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static volatile AccessToken currentAccessToken;
    private static volatile AccessToken signedInAccount;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    /** Stand-in: a token of the given user, granting the given permissions until expires. */
    public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Sets the app's current token; a non-null token also becomes the device's signed-in account. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
        if (accessToken != null)
            signedInAccount = accessToken;
    }

    /** Stand-in: the account signed in on the device, or null when nobody is. */
    public static AccessToken getSignedInAccount() {
        return signedInAccount;
    }

    /** Stand-in: signs an account in on the device (null signs it out) without touching the app's token. */
    public static void setSignedInAccount(AccessToken accessToken) {
        signedInAccount = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public Date getExpires() {
        return expires;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
