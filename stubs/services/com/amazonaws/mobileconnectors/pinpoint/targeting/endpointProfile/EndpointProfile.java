// Stand-in for the AWS Android SDK's Pinpoint EndpointProfile (aws-android-sdk-pinpoint).
package com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile;

public class EndpointProfile {
    private final String endpointId;

    public EndpointProfile(String endpointId) {
        this.endpointId = endpointId;
    }

    public String getEndpointId() {
        return endpointId;
    }
}
