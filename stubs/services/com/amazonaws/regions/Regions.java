// Stand-in for the AWS Android SDK's Regions (aws-android-sdk-core); see PinpointManager for why
// the real Pinpoint SDK is not used.
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1("us-east-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
