/*
 * Holds the SDK's connection and identity settings in one shared instance that other code reads
 * through the ConfigSource getters. init copies values from a ConfigBuilder. It fills a missing
 * device ID from DeviceIds and a missing base URL with a built-in default, then may switch on
 * debug logging. Until init runs, channel, SDK version, base URL and device ID read as empty
 * strings, and the app ID, key and secret read as null.
 */
package com.base.analytics.config;

import android.content.Context;

import com.base.analytics.api.ConfigSource;
import com.base.analytics.device.DeviceIds;
import com.base.analytics.util.DebugFlag;
import com.base.analytics.util.StringUtils;

/**
 * SDK基础配置
 */
public class AnalyticsConfig implements ConfigSource {
    private static final AnalyticsConfig INSTANCE = new AnalyticsConfig();

    private String channel = "";

    private String sdkVersion = "";

    private String baseUrl = "";
    private String appId;
    private String appKey;
    private String appSecret;

    public AnalyticsConfig() {
    }

    public static AnalyticsConfig getInstance() {
        return INSTANCE;
    }
    /**
     * 必要的初始化
     */
    public void init(Context context, ConfigBuilder builder) {
        // The builder's value wins; an empty one, as judged by StringUtils.isEmpty, falls back to
        // the ID DeviceIds derives from the context.
        deviceId = builder.getDeviceId();
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = DeviceIds.getDeviceId(context);
        }
        appId = builder.getAppId();
        appKey = builder.getAppKey();
        appSecret = builder.getAppSecret();
        baseUrl = builder.getBaseUrl();
        if (StringUtils.isEmpty(baseUrl)) {
            baseUrl = "https://apigateway.studio.example/prod/";
        }
        // Guarantees a trailing slash so callers can append a path directly: a base URL ending in
        // "/prod" becomes "/prod/", and one already ending in "/" is left alone.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        channel = builder.getChannel();
        sdkVersion = builder.getSdkVersion();

        // Runs after every field is set. It lowers the log level only when DebugFlag finds its
        // marker file, and it does not change isDebug, which keeps returning false.
        DebugFlag.enableDebugIfMarked(context);
    }

    /**
     *  设备ID
     */

    private String deviceId = "";
    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public String getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }
    @Override
    public String getExtraId() {
        return null;
    }
    @Override
    public String getExtraKey(){return null;}

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    @Override
    public boolean isLocalOnly() {
        return false;
    }



    private long lastSyncTime = -1;

}
