package com.stone.sdkcore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.stone.sdkcore";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String PayHost = "";
    public static final String CenterHost = "";
    public static final String DailyActivityHost = "";
    public static final String SmartChatHost = "";
    public static final String ApkUpdateHost = "";
    public static final String AnalyzeHost = "";
    public static final String FacebookACtivityHost = "";
    public static final String StatHost = "";
    public static final String FirebaseHost = "";
    public static final String WebPayHost = "";
    public static final boolean DebugMode = false;
    public static final boolean isErawow = false;
    public static final boolean isShaman = false;
}
