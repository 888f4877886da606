package com.stone.common;

public final class BuildConfig {

    public static final String debugConfig = "GamiplayDebugConfig";

    public static final String metaNameUseGameIdAccount = "GAMI_USE_DIEMAG_TNUOCCA";


    public static final String metaNamePackageName = "GAMI_PAYSDK_PKGNAME";
    public static final String metaNameCpid = "GAMI_PAYSDK_CPID";
    public static final String metaNameChannel = "GAMI_PAYSDK_CHANNEL";
    public static final String metaNameExnet = "GAMI_PAYSDK_EXNET";
    public static final String metaNameTestMode = "GAMI_PAYSDK_TMODE";
    public static final String metaNameGameID = "GAMI_PAYSDK_GAMEID";
    public static final String metaNameRestatus = "GAMI_PAYSDK_RES_STATE";

    /**
     * pinpoint config
     */
    public static final String metaNamePinpointAppId = "GAMI_PH_APP_ID";
    public static final String metaNamePinpointPoolId = "GAMI_PH_POOL_ID";
    public static final String metaNamePinpointSenderId = "GAMI_PH_SENDER_ID";
    public static final String APPLICATION_ID = "com.stone.common";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
