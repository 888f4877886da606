// Stand-in for the AWS Android SDK's PinpointConfiguration (aws-android-sdk-pinpoint); see
// PinpointManager for why the real SDK is not used.
package com.amazonaws.mobileconnectors.pinpoint;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.pinpoint.model.ChannelType;

public class PinpointConfiguration {
    final Context context;
    final String appId;
    final Regions region;
    final ChannelType channelType;
    final CognitoCachingCredentialsProvider credentialsProvider;

    public PinpointConfiguration(Context context, String appId, Regions region, ChannelType channelType,
                                 CognitoCachingCredentialsProvider credentialsProvider) {
        this.context = context;
        this.appId = appId;
        this.region = region;
        this.channelType = channelType;
        this.credentialsProvider = credentialsProvider;
    }
}
