package com.base.analytics.config;

/**
 * The analytics settings AnalyticsSDK hands to EventDispatcher.initialize.
 */
public class ConfigBuilder {
    private final String appId;
    private final String appSecret;
    private String logUrl;
    private String timeUrl;
    private String key;
    private String deviceId;

    private ConfigBuilder(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public static ConfigBuilder create(String appId, String appSecret) {
        return new ConfigBuilder(appId, appSecret);
    }

    public ConfigBuilder setLogUrl(String logUrl) {
        this.logUrl = logUrl;
        return this;
    }

    public ConfigBuilder setTimeUrl(String timeUrl) {
        this.timeUrl = timeUrl;
        return this;
    }

    public ConfigBuilder setKey(String key) {
        this.key = key;
        return this;
    }

    public ConfigBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getLogUrl() {
        return logUrl;
    }
}
