/*
 * Shared preference keys, backup file names, the cipher key and analytics event names for the
 * identity and permission code. Each identity has a key used in the sdk_game_info preferences and
 * a file name used for backups. The pairs are dp/.dp.a for the device id, od/.od.a for the open id
 * and ot/.ot.a for the token. All fields are public static and not final.
 */
package com.syvolor.paysdk.channel;

public final class SdkConstants {

    public static String prefsName = "sdk_game_info";
    public static String deviceIdFile = ".dp.a";
    public static String deviceIdKey = "dp";
    public static String openIdFile = ".od.a";
    public static String openIdKey = "od";
    public static String tokenFile = ".ot.a";
    public static String tokenKey = "ot";
    public static String laKey = "la";
    public static String laFile = ".la.a";
    /**
     * AesCipher uses this key for every backup file. With a different key, existing backups no
     * longer decrypt, readStoredId returns null, and fresh ids get created.
     */
    public static String secretKey = "REPLACE_WITH_KEY";
    public static String fileMoveFinishedKey = "fileMoveFinished";

    //历史账号列表
    public static String historyUserListKey = "historyUserList";

    public static String hasInitHistoryUserListKey = "hasInitHistoryUserList";

    public static String hppwKey = "hppw";

    /**
     * This is the same permission string that PermissionChecker passes as a literal.
     */
    public static String writeStoragePermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static String askOnceKey = "isAskOnce";
    public static String uploadImgAskedKey = "isUploadImgAsked";
    public static String accountAskedKey = "isAccountAsked";
    public static String shootAskedKey = "isShootAsked";
    public static String hasRefusedKey = "isHasRefused";
    public static String twoWindowKey = "isWithTwoWindow";
    public static String forceKey = "isForce";
    public static String aaaKey = "aaa";

    /**
     * Short.MAX_VALUE, which is 32767.
     */
    public static int maxValue = Short.MAX_VALUE;

    //权限项目对话框埋点类型
    public static String permissionAskStartEvent = "SDK_permission_ask_start";
    /**
     * These three events mark the permission-request dialog flow: start, the ask itself, and end.
     */
    public static String permissionAskEvent = "SDK_permission_ask";
    public static String permissionAskEndEvent = "SDK_permission_ask_end";

    //权限项目引导设置对话框埋点类型
    public static String permissionSettingStartEvent = "SDK_permission_go_to_setting_start";
    /**
     * These events cover the dialog that guides the user to system settings.
     */
    public static String permissionSettingEvent = "SDK_permission_go_to_setting";
    public static String permissionSettingEndEvent = "SDK_permission_go_to_setting_end";
    public static String permissionSettingShowEvent = "SDK_permission_go_to_setting_show";
    public static String systemDialogTypeKey = "systemDialogType";
    public static String sdkDialogTypeKey = "sdkDialogType";

    public static String permissionExceptionEvent = "SDK_permission_exception";

    /**
     * Values recorded for the user's choice in the permission dialogs.
     */
    public static String allowValue = "allow";
    public static String refuseValue = "refuse";
    public static String settingValue = "setting";
    public static String retryValue = "retry";
    public static String cancelValue = "cancel";

}
