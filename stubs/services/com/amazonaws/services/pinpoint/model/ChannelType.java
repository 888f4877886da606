// Stand-in for the AWS Android SDK's Pinpoint ChannelType (aws-android-sdk-pinpoint); see
// PinpointManager for why the real SDK is not used.
package com.amazonaws.services.pinpoint.model;

public enum ChannelType {
    GCM
}
