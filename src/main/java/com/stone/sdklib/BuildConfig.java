package com.stone.sdklib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.stone.sdklib";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String SYVOLOR_NAME = "Gami";
    public static final String ROOT_DIR_NAME = "gamiplay";
    public static final String diffCoreName = "gamiplay_core_diff.pkg";
    public static final String newCoreName = "gamiplay_core_new.apk";
    public static final String originCoreName = "gamiplay_core.apk";
    public static final String DynamicAPKClazz = "com.lanvevex.paysdk.DynamicAPK";
    public static final String CommandManagerClazz = "com.lanvevex.paysdk.command.CommandManager";
    public static final String sdkVersionPref = "gamiplay_sdk_";
}
