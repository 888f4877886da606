/*
 * Maps string command keys to ICommand handlers that are loaded by class name at run time, and
 * dispatches calls to them. init passes a Context to doInit, which takes that Context's class
 * loader and asks generateCommand to load and build each handler class. Every non-null result is
 * put under its key in the static commandTable. invoke and returnValue then look a key up in that
 * table and forward the caller's arguments, logging and swallowing any Exception the handler
 * throws. The table is static, so every CommandManager object shares it, and it stays empty until
 * init has run, so any lookup before then misses.
 */
package com.lanvevex.paysdk.command;

import android.content.Context;
import android.util.Log;

import com.lanvevex.common.IPublic;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.command.ICommand;

import java.util.HashMap;
import java.util.Map;

/**
 * CommandManager 命令管理，初始化相应的命令类并在需要时响应命令
 */
public class CommandManager implements IPublic {

    /**
     * Command keys that callers pass to invoke and returnValue; doInit uses each one as the map
     * key for one handler class. The fields are static but not final, so doInit reads whatever
     * value each holds at the moment it runs. Assigning a new value afterwards does not move an
     * entry already in commandTable, so a lookup with the new value misses until init runs again.
     */
    public static String COMMAND_APP_INIT = "app_init";
    public static String COMMAND_SDK_INIT = "sdk_init";
    public static String COMMAND_CHECK_CM = "command_check_cm";
    public static String COMMAND_CHECK_BIND_FB = "command_check_bind_fb";
    public static String COMMAND_BIND_FB = "command_bind_fb";
    public static String COMMAND_INIT_APPSFLYER = "command_init_appsflyer";
    public static String COMMAND_FB_LOGEVENT = "command_fb_logevent";
    public static String COMMAND_FB_INVITE_V2 = "command_fb_invite_v2";
    public static String COMMAND_SDK_INIT_WITH_MUTI_PARAMS = "command_sdk_init_with_muti_params";
    public static String COMMAND_SPECIAL_INIT = "special_init";
    public static String APPSFLY_TRACK_EVENT = "appsfly_track_event";
    public static String COMMAND_SHOW_PAY_VIEW = "show_pay_view";
    public static String COMMAND_SHOW_PAY_VIEW_WITH_SKUID = "show_pay_view_with_skuid";
    public static String COMMAND_SHOW_LOGIN_VIEW = "show_login_view";
    public static String COMMAND_CLEAN_LOGIN_STATE_VIEW = "clean_login_state_view";
    public static String COMMAND_SHOW_LOGIN_VIEW_WITHOUT_CHANGE = "show_login_view_without_change";
    /**
     * HashMap matches keys exactly and case-sensitively, so upper-case keys such as this one and
     * lower-case ones such as show_login_view are unrelated strings. Callers must pass the
     * constant's exact text.
     */
    public static String COMMAND_SHOW_LOGIN_IN_LZ = "COMMAND_SHOW_LOGIN_IN_LZ";
    public static String COMMAND_UNZIP_V_OBB = "COMMAND_UNZIP_V_OBB";
    public static String COMMAND_UNZIP_V_OBB_NEW = "COMMAND_UNZIP_V_OBB_NEW";
    public static String COMMAND_GET_FILES_IN_VOBB = "COMMAND_GET_FILES_IN_VOBB";
    /**
     * The string value of this key does not repeat the field name, so callers should pass the
     * field itself rather than a literal built from the name.
     */
    public static String COMMAND_GET_CIS = "GET_DIS";
    public static String COMMAND_GET_PIS = "GET_PIS";
    public static String COMMAND_GET_PUID = "GET_PUID";
    public static String COMMAND_GET_ONLINE_PARAMS = "COMMAND_GET_ONLINE_PARAMS";
    public static String COMMAND_SHOW_LOGIN_ACTIVITY = "show_login_activity";
    public static String COMMAND_SHOW_QUIT_VIEW = "show_quit_view";
    public static String COMMAND_CHANGE_ACCOUNT_VIEW = "change_account_view";
    public static String COMMAND_CHANGE_ACCOUNT_ACTIVITY = "change_account_activity";
    public static String COMMAND_SHOW_AGREEMENT = "show_agreement";
    public static String COMMAND_SHOW_REGETPSW_VIEW = "show_reget_psw_view";
    public static String COMMAND_SHOW_FACEBOOK_LIKE_VIEW = "show_facebook_like_view";
    public static String COMMAND_SHOW_FACEBOOK_SHARE_VIEW = "show_facebook_share_view";
    public static String COMMAND_SHOW_ACCOUNT_MANAGE_VIEW = "show_account_manage_view";
    public static String COMMAND_SHOW_CUSTOMER_SERVICE_VIEW = "command_show_customer_service_view";
    public static String COMMAND_ON_SDK_INIT_FINISHED = "on_sdk_init_finished";
    public static String COMMAND_ACTIVITY_ON_CREATE = "activity_on_create";
    public static String COMMAND_ACTIVITY_ON_RESUME = "activity_on_resume";
    public static String COMMAND_ACTIVITY_ON_PAUSE = "activity_on_pause";
    public static String COMMAND_ACTIVITY_ON_START = "activity_on_start";
    public static String COMMAND_ACTIVITY_ON_STOP = "activity_on_stop";
    public static String COMMAND_ACTIVITY_ON_DESTROY = "activity_on_destroy";
    public static String COMMAND_ACTIVITY_ON_BACKPRESSED = "activity_on_backpressed";
    public static String COMMAND_ACTIVITY_ON_ACTIVITYRESULT = "activity_on_activityresult";
    public static String COMMAND_ON_ROLELOADED = "on_roleloaded";
    public static String COMMAND_START_DOWNLOAD_ZIP = "start_download_zip";
    public static String COMMAND_SET_BIG_OBBFILENAME = "command_set_big_obbfilename";
    public static String COMMAND_UNZIP_EXT_FILE2SPECIFIC_FOLDER = "UnzipExtFile2SpecificFolder";
    public static String COMMAND_UNZIP_EXT_RESOURCEFILES2SPECIFIC_FOLDER = "UnzipExtResourceFiles2SpecificFolderCmd";
    public static String COMMAND_SHOW_FACEBOOK_ACTIVITY = "ShowFacebookActivity";
    public static String COMMAND_EVENT_ACHIEVEDLEVEL = "command_event_achievedlevel";
    public static String COMMAND_EVENT_COMPLETEDTUTORIAL = "command_event_completedtutorial";
    public static String COMMAND_EVENT_UNLOCKEDACHIEVEMENT = "command_event_unlockedachievement";
    public static String COMMAND_EVENT_VIEWEDGOODS = "command_event_viewedgoods";
    public static String COMMAND_SHOW_FBINVITE_VIEW = "show_fb_invite_view";
    public static String COMMAND_onRoleLevelUp = "COMMAND_onRoleLevelUp";
    public static String COMMAND_onMission = "COMMAND_onMission";
    public static String COMMAND_onVirtualCurrencyReward = "COMMAND_onVirtualCurrencyReward";
    public static String COMMAND_onItemPurchase = "COMMAND_onItemPurchase";
    public static String COMMAND_onItemUse = "COMMAND_onItemUse";
    public static String COMMAND_onCustomEvent = "COMMAND_onCustomEvent";
    public static String COMMAND_showSocialActivity = "COMMAND_showSocialActivity";
    public static String COMMAND_OPEN_FB_FANS = "open_fb_fans";
    public static String COMMAND_GET_ACCOUNT_AVATAR = "COMMAND_GetAccountAvatar";
    public static String COMMAND_BIND_FB_ACCOUNT = "command_bind_fb_account";
    public static String COMMAND_SENIOR_CALL = "command_senior_call";
    public static String COMMAND_GET_FB_ALL_FRIENDS = "command_get_fb_all_friends";
    public static String COMMAND_CHECK_FB_ACCESSABLE = "command_check_fb_acceesable";
    public static String COMMAND_REFRESH_FB_TOKEN = "command_refresh_fb_token";
    public static String COMMAND_INVITE_FB_FRIENDS = "command_invite_fb_friends";
    public static String COMMAND_PUSH_LOCAL = "command_local_push";
    public static String COMMAND_OPEN_FORUM = "command_open_forum";
    public static String COMMAND_UNIVERSAL_CALL = "command_universal_call";
    public static String COMMAND_CHECK_ON_NETWORK = "command_check_on_network";


    /**
     * Keys from here to COMMAND_UPLOAD_RECORD are registered near the end of doInit. The exception
     * is COMMAND_UPLOAD_RECORD, whose handler is registered third, right after the SDK init
     * handler.
     */
    public static String COMMAND_SHOULD_SHOW_FIX_VIEW = "command_should_show_fix_view";
    public static String COMMAND_START_FIX = "command_start_fix";
    public static String COMMAND_LOG_OUT_CURRENT_ACCOUNT = "command_log_out_current_account";
    public static String COMMAND_USER_CENTER = "command_open_user_center";
    public static String COMMAND_SYS_NOTICE = "command_sys_notice";
    public static String COMMAND_UPLOAD_RECORD = "command_upload_record";

    /**
     * doInit registers the keys from here to COMMAND_AD_VIDEO in its final blocks, in the same
     * order as they are declared here.
     */
    public static String COMMAND_GET_DEVICE_STORAGE = "command_getDeviceStorage";
    public static String COMMAND_GET_DEVICE_FREE_STORAGE = "command_getDeviceFreeStorage";
    public static String COMMAND_UNZIP_ASSETS_OBB_FILES = "command_unzip_assets_obb_files";
    public static String COMMAND_UNZIP_ASSETS_OBB_FILES_TWO = "command_unzip_assets_obb_files_two";
    public static String COMMAND_SHOW_EVENT_WEBVIEW = "show_game_event_webview";
    public static String COMMAND_GET_REAL_COMPONENT = "get_real_component";
    public static String COMMAND_CDN_ERROR = "cdn_error";
    public static String COMMAND_FCM_PROVIDER_ATTACH_INFO = "fcm_provider_attach_info";
    public static String COMMAND_FCM_PROVIDER_ONCREATE = "fcm_provider_oncreate";
    /**
     * This key contains a space and upper-case letters, and lookups compare the whole string, so
     * "ad video" or "AD_video" would not find the handler.
     */
    public static String COMMAND_AD_VIDEO = "AD video";

    /**
     * Created eagerly when the class initializes, so getInstance never returns null and needs no
     * locking of its own. Creating it does not fill commandTable, which fills only when init is
     * called.
     */
    private static CommandManager _instance = new CommandManager();
    /**
     * Static, so the table belongs to the class and is shared by every CommandManager object, not
     * only _instance. Keys are command strings and values are the handler objects built by
     * generateCommand. doInit puts only non-null values, which invoke and returnValue rely on
     * after their containsKey checks. getCommandTable hands out this same map, so changes made
     * through it alter dispatch.
     */
    private static Map<String, ICommand> commandTable = new HashMap<>();

    /**
     * Public entry point that fills the table; the context is used only for its class loader.
     * Calling it again builds a fresh instance of each loadable handler and replaces the earlier
     * one under the same key. Nothing is ever removed, so a handler whose class fails to load on a
     * later call keeps the instance from the earlier call.
     */
    public void init(final Context context) {
        Log.d("setest", "com.xx.command.CommandManager init");
        doInit(context);
    }

    /**
     * 初始化CommandTable中的内容
     *
     * @param context
     */
    private void doInit(final Context context) {
        //获取context的类加载器，用于加载命令类
        ClassLoader classLoader = context.getClassLoader();

        // Every block below follows this pattern: load one handler class by its fully qualified
        // name and register it only when generateCommand returned an instance. A missing or
        // unusable class leaves its key absent and does not stop the later blocks. For example, if
        // this class cannot be found, COMMAND_APP_INIT is never put, and invoke("app_init", p)
        // then logs "no command:app_init" and returns. Constructors run in the order of these
        // blocks, because each instance is created just before its put.
        ICommand cmdAppInit = generateCommand("com.syvolor.paysdk.command.AppInitCmd", classLoader);
        if (cmdAppInit != null) {
            commandTable.put(COMMAND_APP_INIT, cmdAppInit);
        }

        ICommand cmdSDKInit = generateCommand("com.syvolor.paysdk.command.SDKInitCmd", classLoader);
        if (cmdSDKInit != null) {
            commandTable.put(COMMAND_SDK_INIT, cmdSDKInit);
        }

        // The upload-record handler is registered here, early, though its key is declared among
        // the later constants. Each block uses a different key, so no put overwrites another.
        // Block order only decides the order in which handler constructors run.
        ICommand cmdRecUL = generateCommand("com.syvolor.paysdk.command.RecULCmd", classLoader);
        if (cmdRecUL != null) {
            commandTable.put(COMMAND_UPLOAD_RECORD, cmdRecUL);
        }

        ICommand cmdCheckCM = generateCommand("com.syvolor.paysdk.command.CheckCMCmd", classLoader);
        if (cmdCheckCM != null) {
            commandTable.put(COMMAND_CHECK_CM, cmdCheckCM);
        }

        ICommand cmdNewFbInvite = generateCommand("com.syvolor.paysdk.command.CmdNewFbInvite", classLoader);
        if (cmdNewFbInvite != null) {
            commandTable.put(COMMAND_FB_INVITE_V2, cmdNewFbInvite);
        }

        ICommand cmdCheckUserBindFbInfo = generateCommand("com.syvolor.paysdk.command.CheckFbBindInfoCmd", classLoader);
        if (cmdCheckUserBindFbInfo != null) {
            commandTable.put(COMMAND_CHECK_BIND_FB, cmdCheckUserBindFbInfo);
        }


        ICommand cmdBindingFB = generateCommand("com.syvolor.paysdk.command.BindFaceBookCmd", classLoader);
        if (cmdBindingFB != null) {
            commandTable.put(COMMAND_BIND_FB, cmdBindingFB);
        }

        ICommand cmdInitAppsFlyer = generateCommand("com.syvolor.paysdk.command.CmdInitAppsflyer", classLoader);
        if (cmdInitAppsFlyer != null) {
            commandTable.put(COMMAND_INIT_APPSFLYER, cmdInitAppsFlyer);
        }

        ICommand cmdFaceBookLogEvent = generateCommand("com.syvolor.paysdk.command.CmdFaceBookLogEvent", classLoader);
        if (cmdFaceBookLogEvent != null) {
            commandTable.put(COMMAND_FB_LOGEVENT, cmdFaceBookLogEvent);
        }

        ICommand cmdSDKInitWithMutiParams = generateCommand("com.syvolor.paysdk.command.SDKInitWithMutiParamsCmd", classLoader);
        if (cmdSDKInitWithMutiParams != null) {
            commandTable.put(COMMAND_SDK_INIT_WITH_MUTI_PARAMS, cmdSDKInitWithMutiParams);
        }

        ICommand cmdSpecialInit = generateCommand("com.syvolor.paysdk.command.SpecialInitCmd", classLoader);
        if (cmdSpecialInit != null) {
            commandTable.put(COMMAND_SPECIAL_INIT, cmdSpecialInit);
        }

        ICommand cmdAppsflyTrackEvent = generateCommand("com.syvolor.paysdk.command.AppsflyTrackEventCmd", classLoader);
        if (cmdAppsflyTrackEvent != null) {
            commandTable.put(APPSFLY_TRACK_EVENT, cmdAppsflyTrackEvent);
        }

        ICommand cmdShowPayView = generateCommand("com.syvolor.paysdk.command.ShowPayViewCmd", classLoader);
        if (cmdShowPayView != null) {
            commandTable.put(COMMAND_SHOW_PAY_VIEW, cmdShowPayView);
        }

        ICommand cmdShowPayViewWithSkuId = generateCommand("com.syvolor.paysdk.command.ShowPayViewWithSkuIdCmd", classLoader);
        if (cmdShowPayViewWithSkuId != null) {
            commandTable.put(COMMAND_SHOW_PAY_VIEW_WITH_SKUID, cmdShowPayViewWithSkuId);
        }

        ICommand cmdChangeAccountView = generateCommand("com.syvolor.paysdk.command.ChangeAccountViewCmd", classLoader);
        if (cmdChangeAccountView != null) {
            commandTable.put(COMMAND_CHANGE_ACCOUNT_VIEW, cmdChangeAccountView);
        }

        ICommand cmdChangeAccountActivity = generateCommand("com.syvolor.paysdk.command.ChangeAccountActivityCmd", classLoader);
        if (cmdChangeAccountActivity != null) {
            commandTable.put(COMMAND_CHANGE_ACCOUNT_ACTIVITY, cmdChangeAccountActivity);
        }

        ICommand cmdShowLoginView = generateCommand("com.syvolor.paysdk.command.ShowLoginViewCmd", classLoader);
        if (cmdShowLoginView != null) {
            commandTable.put(COMMAND_SHOW_LOGIN_VIEW, cmdShowLoginView);
        }

        ICommand cmdCleanLoginStateView = generateCommand("com.syvolor.paysdk.command.CleanLoginStateCmd", classLoader);
        if (cmdCleanLoginStateView != null) {
            commandTable.put(COMMAND_CLEAN_LOGIN_STATE_VIEW, cmdCleanLoginStateView);
        }

        // The class name is split across two literals. Java joins them at compile time into one
        // name ending in WithoutChangeCmd, so the loaded name is the same as it would be with a
        // single literal.
        ICommand cmdShowLoginViewWithoutChange = generateCommand("com.syvolor.paysdk.command.ShowLoginViewWithoutChange" +
                "Cmd", classLoader);
        if (cmdShowLoginViewWithoutChange != null) {
            commandTable.put(COMMAND_SHOW_LOGIN_VIEW_WITHOUT_CHANGE, cmdShowLoginViewWithoutChange);
        }
        ICommand cmdShowLoginInLZ = generateCommand("com.syvolor.paysdk.command.LongzhuLoginCmd", classLoader);
        if (cmdShowLoginInLZ != null) {
            commandTable.put(COMMAND_SHOW_LOGIN_IN_LZ, cmdShowLoginInLZ);
        }

        // The original and the _NEW unzip handlers are loaded and registered independently. Either
        // can be present without the other, and callers choose between them only by key.
        ICommand cmdUnzipVObbFiles = generateCommand("com.syvolor.paysdk.command.CmdUnzipVObbFiles", classLoader);
        if (cmdUnzipVObbFiles != null) {
            commandTable.put(COMMAND_UNZIP_V_OBB, cmdUnzipVObbFiles);
        }

        ICommand cmdUnzipVObbFilesNew = generateCommand("com.syvolor.paysdk.command.CmdUnzipVObbFilesNew", classLoader);
        if (cmdUnzipVObbFilesNew != null) {
            commandTable.put(COMMAND_UNZIP_V_OBB_NEW, cmdUnzipVObbFilesNew);
        }

        ICommand cmdGetShaObbList = generateCommand("com.syvolor.paysdk.command.GetShaObbListCmd", classLoader);
        if (cmdGetShaObbList != null) {
            commandTable.put(COMMAND_GET_FILES_IN_VOBB, cmdGetShaObbList);
        }

        ICommand cmdGetCIS = generateCommand("com.syvolor.paysdk.command.GetCIS", classLoader);
        if (cmdGetCIS != null) {
            commandTable.put(COMMAND_GET_CIS, cmdGetCIS);
        }

        ICommand cmdGetPIS = generateCommand("com.syvolor.paysdk.command.GetPIS", classLoader);
        if (cmdGetPIS != null) {
            commandTable.put(COMMAND_GET_PIS, cmdGetPIS);
        }

        ICommand cmdShowLoginViewWithActivity = generateCommand("com.syvolor.paysdk.command.ShowLoginViewWithActivityCmd", classLoader);
        if (cmdShowLoginViewWithActivity != null) {
            commandTable.put(COMMAND_SHOW_LOGIN_ACTIVITY, cmdShowLoginViewWithActivity);
        }

        ICommand cmdPuid = generateCommand("com.syvolor.paysdk.command.GetPuid", classLoader);
        if (cmdPuid != null) {
            commandTable.put(COMMAND_GET_PUID, cmdPuid);
        }

        ICommand cmdGetOnlineParams = generateCommand("com.syvolor.paysdk.command.GetOnlineParams", classLoader);
        if (cmdGetOnlineParams != null) {
            commandTable.put(COMMAND_GET_ONLINE_PARAMS, cmdGetOnlineParams);
        }

        ICommand cmdShowQuitView = generateCommand("com.syvolor.paysdk.command.ShowQuitViewCmd", classLoader);
        if (cmdShowQuitView != null) {
            commandTable.put(COMMAND_SHOW_QUIT_VIEW, cmdShowQuitView);
        }

        ICommand cmdShowAgreement = generateCommand("com.syvolor.paysdk.command.ShowAgreementCmd", classLoader);
        if (cmdShowAgreement != null) {
            commandTable.put(COMMAND_SHOW_AGREEMENT, cmdShowAgreement);
        }

        ICommand cmdShowRegetPsw = generateCommand("com.syvolor.paysdk.command.ShowRegetPswCmd", classLoader);
        if (cmdShowRegetPsw != null) {
            commandTable.put(COMMAND_SHOW_REGETPSW_VIEW, cmdShowRegetPsw);
        }

        ICommand cmdShowFacebookLike = generateCommand("com.syvolor.paysdk.command.ShowFaceBookLikeViewCmd", classLoader);
        if (cmdShowFacebookLike != null) {
            commandTable.put(COMMAND_SHOW_FACEBOOK_LIKE_VIEW, cmdShowFacebookLike);
        }

        ICommand cmdShowFacebookShare = generateCommand("com.syvolor.paysdk.command.ShowFaceBookShareViewCmd", classLoader);
        if (cmdShowFacebookShare != null) {
            commandTable.put(COMMAND_SHOW_FACEBOOK_SHARE_VIEW, cmdShowFacebookShare);
        }

        ICommand cmdShowAccountManageView = generateCommand("com.syvolor.paysdk.command.ShowAccountManageCmd", classLoader);
        if (cmdShowAccountManageView != null) {
            commandTable.put(COMMAND_SHOW_ACCOUNT_MANAGE_VIEW, cmdShowAccountManageView);
        }

        // A class name need not share its key's wording; only the pair written in each block ties
        // them together. Renaming a handler class therefore means changing its literal here too,
        // or the class stops loading and its key disappears from the table.
        ICommand cmdShowCustomerService = generateCommand("com.syvolor.paysdk.command.CmdShowCustomerView", classLoader);
        if (cmdShowCustomerService != null) {
            commandTable.put(COMMAND_SHOW_CUSTOMER_SERVICE_VIEW, cmdShowCustomerService);
        }

        ICommand cmdSdkInitFinished = generateCommand("com.syvolor.paysdk.command.SdkInitFinishedCmd", classLoader);
        if (cmdSdkInitFinished != null) {
            commandTable.put(COMMAND_ON_SDK_INIT_FINISHED, cmdSdkInitFinished);
        }

        // Each activity lifecycle callback has its own entry and key, so each one is dispatched by
        // passing the matching COMMAND_ACTIVITY_ON_ key to invoke. If one of these classes fails
        // to load, only that callback's key is missing; the others are still dispatched.
        ICommand cmdActivityOnCreate = generateCommand("com.syvolor.paysdk.command.ActivityOnCreateCmd", classLoader);
        if (cmdActivityOnCreate != null) {
            commandTable.put(COMMAND_ACTIVITY_ON_CREATE, cmdActivityOnCreate);
        }

        ICommand cmdActivityOnResume = generateCommand("com.syvolor.paysdk.command.ActivityOnResumeCmd", classLoader);
        if (cmdActivityOnResume != null) {
            commandTable.put(COMMAND_ACTIVITY_ON_RESUME, cmdActivityOnResume);
        }

        ICommand cmdActivityOnPause = generateCommand("com.syvolor.paysdk.command.ActivityOnPauseCmd", classLoader);
        if (cmdActivityOnPause != null) {
            commandTable.put(COMMAND_ACTIVITY_ON_PAUSE, cmdActivityOnPause);
        }

        ICommand cmdActivityOnStart = generateCommand("com.syvolor.paysdk.command.ActivityOnStartCmd", classLoader);
        if (cmdActivityOnStart != null) {
            commandTable.put(COMMAND_ACTIVITY_ON_START, cmdActivityOnStart);
        }

        ICommand cmdActivityOnStop = generateCommand("com.syvolor.paysdk.command.ActivityOnStopCmd", classLoader);
        if (cmdActivityOnStop != null) {
            commandTable.put(COMMAND_ACTIVITY_ON_STOP, cmdActivityOnStop);
        }

        ICommand cmdActivityOnBackPressed = generateCommand("com.syvolor.paysdk.command.ActivityOnBackPressedCmd", classLoader);
        if (cmdActivityOnBackPressed != null) {
            commandTable.put(COMMAND_ACTIVITY_ON_BACKPRESSED, cmdActivityOnBackPressed);
        }

        ICommand cmdActivityOnDestroy = generateCommand("com.syvolor.paysdk.command.ActivityOnDestroyCmd", classLoader);
        if (cmdActivityOnDestroy != null) {
            commandTable.put(COMMAND_ACTIVITY_ON_DESTROY, cmdActivityOnDestroy);
        }

        // Stored under COMMAND_ACTIVITY_ON_ACTIVITYRESULT even though the class name ends in
        // OnResultCmd. Dispatch goes by the key, never by the class name.
        ICommand cmdActivityOnActivityResult = generateCommand("com.syvolor.paysdk.command.ActivityOnResultCmd", classLoader);
        if (cmdActivityOnActivityResult != null) {
            commandTable.put(COMMAND_ACTIVITY_ON_ACTIVITYRESULT, cmdActivityOnActivityResult);
        }

        ICommand cmdActivityOnRoleLoaded = generateCommand("com.syvolor.paysdk.command.ActivityOnRoleLoadedCmd", classLoader);
        if (cmdActivityOnRoleLoaded != null) {
            commandTable.put(COMMAND_ON_ROLELOADED, cmdActivityOnRoleLoaded);
        }

        ICommand cmdStartDownloadZip = generateCommand("com.syvolor.paysdk.command.StartDownloadZipCmd", classLoader);
        if (cmdStartDownloadZip != null) {
            commandTable.put(COMMAND_START_DOWNLOAD_ZIP, cmdStartDownloadZip);
        }

        ICommand cmdSetBigUnzipFileName = generateCommand("com.syvolor.paysdk.command.CmdSetBigUnzipFileName", classLoader);
        if (cmdSetBigUnzipFileName != null) {
            commandTable.put(COMMAND_SET_BIG_OBBFILENAME, cmdSetBigUnzipFileName);
        }

        ICommand cmdUnzipExtFile2SpecificFolder = generateCommand("com.syvolor.paysdk.command.UnzipExtFile2SpecificFolderCmd", classLoader);
        if (cmdUnzipExtFile2SpecificFolder != null) {
            commandTable.put(COMMAND_UNZIP_EXT_FILE2SPECIFIC_FOLDER, cmdUnzipExtFile2SpecificFolder);
        }

        ICommand cmdUnzipExtResourceFiles2SpecificFolder = generateCommand("com.syvolor.paysdk.command.UnzipExtResourceFiles2SpecificFolderCmd", classLoader);
        if (cmdUnzipExtResourceFiles2SpecificFolder != null) {
            commandTable.put(COMMAND_UNZIP_EXT_RESOURCEFILES2SPECIFIC_FOLDER, cmdUnzipExtResourceFiles2SpecificFolder);
        }

        ICommand cmdShowFacebookActivity = generateCommand("com.syvolor.paysdk.command.ShowFacebookActivityCmd", classLoader);
        if (cmdShowFacebookActivity != null) {
            commandTable.put(COMMAND_SHOW_FACEBOOK_ACTIVITY, cmdShowFacebookActivity);
        }

        // Only one instance per key exists, the one created here. Any state a handler keeps
        // between calls is therefore shared by all callers of that key until a later init replaces
        // the instance.
        ICommand cmdEvAchievedWLevelCmd = generateCommand("com.syvolor.paysdk.command.EvCmdAchievedLevel", classLoader);
        if (cmdEvAchievedWLevelCmd != null) {
            commandTable.put(COMMAND_EVENT_ACHIEVEDLEVEL, cmdEvAchievedWLevelCmd);
        }

        ICommand cmdEvCompletedTutorialCmd = generateCommand("com.syvolor.paysdk.command.EvCmdCompletedTutorial", classLoader);
        if (cmdEvCompletedTutorialCmd != null) {
            commandTable.put(COMMAND_EVENT_COMPLETEDTUTORIAL, cmdEvCompletedTutorialCmd);
        }

        ICommand cmdEvUnLockAchievementCmd = generateCommand("com.syvolor.paysdk.command.EvCmdUnLockAchievement", classLoader);
        if (cmdEvUnLockAchievementCmd != null) {
            commandTable.put(COMMAND_EVENT_UNLOCKEDACHIEVEMENT, cmdEvUnLockAchievementCmd);
        }

        ICommand cmdEvViewGoodsCmd = generateCommand("com.syvolor.paysdk.command.EvCmdViewGoods", classLoader);
        if (cmdEvViewGoodsCmd != null) {
            commandTable.put(COMMAND_EVENT_VIEWEDGOODS, cmdEvViewGoodsCmd);
        }

        ICommand cmdShowFBInviteCmd = generateCommand("com.syvolor.paysdk.command.ShowFBInviteCmd", classLoader);
        if (cmdShowFBInviteCmd != null) {
            commandTable.put(COMMAND_SHOW_FBINVITE_VIEW, cmdShowFBInviteCmd);
        }

        ICommand cmdonRoleLevelUp = generateCommand("com.syvolor.paysdk.command.CmdonRoleLevelUp", classLoader);
        if (cmdonRoleLevelUp != null) {
            commandTable.put(COMMAND_onRoleLevelUp, cmdonRoleLevelUp);
        }

        ICommand cmdonMission = generateCommand("com.syvolor.paysdk.command.CmdonMission", classLoader);
        if (cmdonMission != null) {
            commandTable.put(COMMAND_onMission, cmdonMission);
        }

        ICommand cmdonVirtualCurrencyReward = generateCommand("com.syvolor.paysdk.command.CmdonVirtualCurrencyReward", classLoader);
        if (cmdonVirtualCurrencyReward != null) {
            commandTable.put(COMMAND_onVirtualCurrencyReward, cmdonVirtualCurrencyReward);
        }

        ICommand cmdonItemPurchase = generateCommand("com.syvolor.paysdk.command.CmdonItemPurchase", classLoader);
        if (cmdonItemPurchase != null) {
            commandTable.put(COMMAND_onItemPurchase, cmdonItemPurchase);
        }

        ICommand cmdonItemUse = generateCommand("com.syvolor.paysdk.command.CmdonItemUse", classLoader);
        if (cmdonItemUse != null) {
            commandTable.put(COMMAND_onItemUse, cmdonItemUse);
        }

        ICommand cmdonCustomEvent = generateCommand("com.syvolor.paysdk.command.CmdonCustomEvent", classLoader);
        if (cmdonCustomEvent != null) {
            commandTable.put(COMMAND_onCustomEvent, cmdonCustomEvent);
        }

        ICommand cmdshowSocialActivity = generateCommand("com.syvolor.paysdk.command.ShowSocialActivityCmd", classLoader);
        if (cmdshowSocialActivity != null) {
            commandTable.put(COMMAND_showSocialActivity, cmdshowSocialActivity);
        }

        ICommand cmdopenFansPage = generateCommand("com.syvolor.paysdk.command.OpenFBFansCmd", classLoader);
        if (cmdopenFansPage != null) {
            commandTable.put(COMMAND_OPEN_FB_FANS, cmdopenFansPage);
        }

        ICommand cmdgetAvatar = generateCommand("com.syvolor.paysdk.command.GetAccountAvatarCmd", classLoader);
        if (cmdgetAvatar != null) {
            commandTable.put(COMMAND_GET_ACCOUNT_AVATAR, cmdgetAvatar);
        }

        ICommand cmdBindFbAccount = generateCommand("com.syvolor.paysdk.command.BindAccountCmd", classLoader);
        if (cmdBindFbAccount != null) {
            commandTable.put(COMMAND_BIND_FB_ACCOUNT, cmdBindFbAccount);
        }

        ICommand cmdSdkSeniorCall = generateCommand("com.syvolor.paysdk.command.CmdSdkSeniorCall", classLoader);
        if (cmdSdkSeniorCall != null) {
            commandTable.put(COMMAND_SENIOR_CALL, cmdSdkSeniorCall);
        }

        ICommand cmdGetFBFriendList = generateCommand("com.syvolor.paysdk.command.CmdGetFBFriendList", classLoader);
        if (cmdGetFBFriendList != null) {
            commandTable.put(COMMAND_GET_FB_ALL_FRIENDS, cmdGetFBFriendList);
        }

        ICommand cmdCheckFBAccessable = generateCommand("com.syvolor.paysdk.command.CmdCheckFBAccessable", classLoader);
        if (cmdCheckFBAccessable != null) {
            commandTable.put(COMMAND_CHECK_FB_ACCESSABLE, cmdCheckFBAccessable);
        }

        ICommand cmdRefreshFbToken = generateCommand("com.syvolor.paysdk.command.CmdRefreshFbToken", classLoader);
        if (cmdRefreshFbToken != null) {
            commandTable.put(COMMAND_REFRESH_FB_TOKEN, cmdRefreshFbToken);
        }

        ICommand cmdInviteFbFriends = generateCommand("com.syvolor.paysdk.command.CmdInviteFbFriends", classLoader);
        if (cmdInviteFbFriends != null) {
            commandTable.put(COMMAND_INVITE_FB_FRIENDS, cmdInviteFbFriends);
        }

        ICommand cmdOpenForum = generateCommand("com.syvolor.paysdk.command.ForumUrlCmd", classLoader);
        if (cmdOpenForum != null) {
            commandTable.put(COMMAND_OPEN_FORUM, cmdOpenForum);
        }

        ICommand cmdLocalPush = generateCommand("com.syvolor.paysdk.command.LocalPushCmd", classLoader);
        if (cmdLocalPush != null) {
            commandTable.put(COMMAND_PUSH_LOCAL, cmdLocalPush);
        }

        //通用命令调用
        ICommand cmdUniversalCall = generateCommand("com.syvolor.paysdk.command.UniversalCmd", classLoader);
        // Unknown keys never fall back to this handler, because invoke and returnValue return as
        // soon as containsKey fails. It is reached only through COMMAND_UNIVERSAL_CALL itself.
        if (cmdUniversalCall != null) {
            commandTable.put(COMMAND_UNIVERSAL_CALL, cmdUniversalCall);
        }

        //命令： 判断上线
        ICommand cmdCheckOnNet = generateCommand("com.syvolor.paysdk.command.CheckOnNetCmd", classLoader);
        if (cmdCheckOnNet != null) {
            commandTable.put(COMMAND_CHECK_ON_NETWORK, cmdCheckOnNet);
        }


        ICommand cmdCheckFixView = generateCommand("com.syvolor.paysdk.command.CmdShouldShowFixView", classLoader);
        if (cmdCheckFixView != null) {
            commandTable.put(COMMAND_SHOULD_SHOW_FIX_VIEW, cmdCheckFixView);
        }

        ICommand cmdStartFix = generateCommand("com.syvolor.paysdk.command.CmdStartFix", classLoader);
        if (cmdStartFix != null) {
            commandTable.put(COMMAND_START_FIX, cmdStartFix);
        }

        ICommand cmdLogoutCurrentAccount = generateCommand("com.syvolor.paysdk.command.CmdLogoutCurrentAccount", classLoader);
        if (cmdLogoutCurrentAccount != null) {
            commandTable.put(COMMAND_LOG_OUT_CURRENT_ACCOUNT, cmdLogoutCurrentAccount);
        }

        ICommand cmdUserCenter = generateCommand("com.syvolor.paysdk.command.UserCenterCmd", classLoader);
        if (cmdUserCenter != null) {
            commandTable.put(COMMAND_USER_CENTER, cmdUserCenter);
        }

        ICommand cmdSysNotice = generateCommand("com.syvolor.paysdk.command.SysNoticeCmd", classLoader);
        if (cmdSysNotice != null) {
            commandTable.put(COMMAND_SYS_NOTICE, cmdSysNotice);
        }

        ICommand cmdGetDeviceStorage = generateCommand("com.syvolor.paysdk.command.GetDeviceStorageCmd", classLoader);
        if (cmdGetDeviceStorage != null) {
            commandTable.put(COMMAND_GET_DEVICE_STORAGE, cmdGetDeviceStorage);
        }

        ICommand cmdGetDeviceFreeStorage = generateCommand("com.syvolor.paysdk.command.GetDeviceFreeStorageCmd", classLoader);
        if (cmdGetDeviceFreeStorage != null) {
            commandTable.put(COMMAND_GET_DEVICE_FREE_STORAGE, cmdGetDeviceFreeStorage);
        }

        ICommand cmdUnzipAssetsObbFiles = generateCommand("com.syvolor.paysdk.command.CmdUnzipAssetsObbFiles", classLoader);
        if (cmdUnzipAssetsObbFiles != null) {
            commandTable.put(COMMAND_UNZIP_ASSETS_OBB_FILES, cmdUnzipAssetsObbFiles);
        }

        ICommand cmdUnzipAssetsObbFilesTwo = generateCommand("com.syvolor.paysdk.command.CmdUnzipAssetsObbFilesTwo", classLoader);
        if (cmdUnzipAssetsObbFilesTwo != null) {
            commandTable.put(COMMAND_UNZIP_ASSETS_OBB_FILES_TWO, cmdUnzipAssetsObbFilesTwo);
        }

        ICommand cmdshowGameActivityWebviewView = generateCommand("com.syvolor.paysdk.command.ShowGameActivityWebviewCmd", classLoader);
        if (cmdshowGameActivityWebviewView != null) {
            commandTable.put(COMMAND_SHOW_EVENT_WEBVIEW, cmdshowGameActivityWebviewView);
        }

        ICommand cmdGetRealComponent = generateCommand("com.syvolor.paysdk.command.GetRealComponentCmd", classLoader);
        if (cmdGetRealComponent != null) {
            commandTable.put(COMMAND_GET_REAL_COMPONENT, cmdGetRealComponent);
        }

        ICommand cmdCdnError = generateCommand("com.syvolor.paysdk.command.CdnErrorCmd", classLoader);
        if (cmdCdnError != null) {
            commandTable.put(COMMAND_CDN_ERROR, cmdCdnError);
        }

        ICommand cmdAttachInfo = generateCommand("com.syvolor.paysdk.command.FcmProviderOnAttachCmd", classLoader);
        // These two handlers are registered like any other, so they can be found only after init
        // has run. A call with either key made before that finds an empty table, logs "no
        // command", and does nothing.
        if (cmdAttachInfo != null) {
            commandTable.put(COMMAND_FCM_PROVIDER_ATTACH_INFO, cmdAttachInfo);
        }

        ICommand cmdFcmCreate = generateCommand("com.syvolor.paysdk.command.FcmProviderOnCreateCmd", classLoader);
        if (cmdFcmCreate != null) {
            commandTable.put(COMMAND_FCM_PROVIDER_ONCREATE, cmdFcmCreate);
        }

        ICommand cmdADVideo = generateCommand("com.syvolor.paysdk.command.ADVideoCmd", classLoader);
        if (cmdADVideo != null) {
            commandTable.put(COMMAND_AD_VIDEO, cmdADVideo);
        }

    }

    /**
     * 初始化命令，product类名即命令处理类名字
     *
     * @param className   类名
     * @param classLoader 具体类加载器
     * @return 命令实例，加载失败时为null
     */
    private ICommand generateCommand(String className, ClassLoader classLoader) {
        // Stays null unless every step in the try succeeds. doInit tests for that null to decide
        // whether to register the key.
        ICommand cmd = null;
        try {
            // loadClass resolves the name without initializing the class. newInstance then
            // initializes it and calls its no-argument constructor, so the class must have an
            // accessible no-argument constructor. The cast requires the class to implement
            // ICommand; if it does not, the cast throws ClassCastException, which the catch below
            // turns into a null result.
            cmd = (ICommand) classLoader.loadClass(className).newInstance();
        } catch (Exception e) {
            // Only Exception subclasses are caught here. That covers ClassNotFoundException,
            // InstantiationException, IllegalAccessException, ClassCastException and any exception
            // the constructor throws. An Error such as NoClassDefFoundError or
            // ExceptionInInitializerError is not caught; it propagates out of doInit and init, and
            // the blocks after it never run.
            LogUtil.e(e);
        }
        // Returns either a fully built handler or null. The assignment happens only after both
        // newInstance and the cast complete, so a half-made object is never returned.
        return cmd;
    }

    /**
     * Returns the shared object created at class load. init must still be called on it once before
     * any command key can be found.
     */
    public static CommandManager getInstance() {
        return _instance;
    }

    /**
     * Dispatch without a result: the method returns nothing, so a caller cannot tell whether the
     * command existed, succeeded or threw. Those outcomes appear only in the log. argv is passed
     * to the handler unchanged, with no null check here. The invoke1 to invoke5 log lines trace
     * progress: a missing key stops after invoke1, a normal run logs 1, 2, 3 and 5, and a throwing
     * handler adds invoke4 before invoke5.
     */
    public void invoke(String command, InvokeParam argv) {
        Log.d("setest", "invoke command: " + command);
        LogUtil.d("invoke1:" + command);
        // Checking containsKey first means a missing command is logged and skipped instead of
        // calling invoke on a null executor. Values put by doInit are never null, so get then
        // returns a handler.
        if (!commandTable.containsKey(command)) {
            LogUtil.e("no command:" + command);
            return;
        }
        LogUtil.d("invoke2:" + command);
        ICommand executor = commandTable.get(command);
        // Any Exception the handler throws is logged and swallowed here, so it never reaches the
        // caller. Errors are not caught and still propagate.
        try {
            LogUtil.d("invoke3:" + command);
            executor.invoke(argv);
        } catch (Exception e) {
            LogUtil.d("invoke4:" + command);
            LogUtil.e(e);
        }
        LogUtil.d("invoke5:" + command);

    }

    /**
     * Like invoke, but passes key and the varargs to the handler's returnValue and hands back its
     * result. A null result is ambiguous: it comes back when the command is not registered, when
     * the handler throws an Exception, and whenever the handler itself returns null. Called with
     * no trailing arguments, argv is an empty array, not null; an explicit null cast to Object[]
     * arrives as null.
     */
    public Object returnValue(String command, String key, Object... argv) {
        if (!commandTable.containsKey(command)) {
            LogUtil.e("no command:" + command);
            return null;
        }
        ICommand executor = commandTable.get(command);

        try {
            // argv is forwarded as the same array reference, so the handler sees exactly the
            // arguments the caller passed, in the same order.
            return executor.returnValue(key, argv);
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * Exposes the live static map rather than a copy. Entries a caller adds or removes through it
     * change what invoke and returnValue find, and keys added this way need not be any of the
     * constants above.
     */
    public static Map<String, ICommand> getCommandTable() {
        return commandTable;
    }


}
