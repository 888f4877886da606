// Stand-in for the AWS Android SDK's Pinpoint TargetingClient (aws-android-sdk-pinpoint): the
// endpoint id is computed from the Pinpoint app id and the app's package name.
package com.amazonaws.mobileconnectors.pinpoint.targeting;

import com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfile;

import java.util.UUID;

public class TargetingClient {
    private final EndpointProfile endpoint;

    public TargetingClient(String endpointSeed) {
        endpoint = new EndpointProfile(UUID.nameUUIDFromBytes(endpointSeed.getBytes()).toString());
    }

    public EndpointProfile currentEndpoint() {
        return endpoint;
    }
}
