// Stand-in for the Facebook Android SDK (outside sign-in service) used by this SDK's code.
package com.facebook;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class Profile {

    private static Profile currentProfile;
    /** Every profile set so far, by user id: the graph stand-in answers "me" from it. */
    private static final Map<String, Profile> known = new HashMap<>();

    final String id;
    final String firstName;
    final String middleName;
    final String lastName;
    final String name;
    final Uri linkUri;

    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.name = name;
        this.linkUri = linkUri;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        currentProfile = profile;
        if (profile != null && profile.id != null)
            known.put(profile.id, profile);
    }

    static synchronized Profile forUserId(String userId) {
        return known.get(userId);
    }
}
