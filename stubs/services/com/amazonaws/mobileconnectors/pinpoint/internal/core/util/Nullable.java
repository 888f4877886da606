// Stand-in for the AWS Android SDK's Pinpoint Nullable marker annotation (aws-android-sdk-pinpoint).
package com.amazonaws.mobileconnectors.pinpoint.internal.core.util;

public @interface Nullable {
}
