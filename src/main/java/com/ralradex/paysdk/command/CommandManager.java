/*
 * Keeps one process-wide table that maps string command names to command objects, and runs those
 * commands by name. init(context) must run first: doInit loads each command class by its fully
 * qualified name through the context's class loader and adds it to the table only if that class
 * loads and instantiates. Callers then go through invoke, which runs a command and returns
 * nothing, or returnValue, which forwards a class name and arguments and returns whatever the
 * command yields. Both look the name up in the shared table, log when it is absent, and swallow
 * any Exception the command throws. Callers therefore never see a missing command or a failing
 * command as an exception.
 */
package com.ralradex.paysdk.command;

import android.content.Context;

import com.ralradex.common.IPublic;
import com.ralradex.common.util.LogUtil;
import com.syvolor.paysdk.command.ICommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-instance state: the table is static, so every instance, whether from getInstance or
 * from the implicit public constructor, reads and writes the same map.
 */
public class CommandManager implements IPublic {

	// paysdk 初始化的命令
	public static String COMMAND_APP_INIT = "app_init";
	/**
	 * Each constant is both the key that doInit registers under and the name a caller passes to
	 * invoke or returnValue. The map compares string contents, so an equal literal such as
	 * "sdk_init" finds the same entry as the field.
	 */
	public static String COMMAND_SDK_INIT = "sdk_init";

	/**
	 * These fields are not final and doInit reads them when it runs. Reassigning one before init
	 * changes the key it registers under, while reassigning it after init leaves the entry under
	 * the old string.
	 */
	public static String COMMAND_CHECK_CM = "command_check_cm";
	public static String COMMAND_CHECK_BIND_FB = "command_check_bind_fb";
	public static String COMMAND_BIND_FB = "command_bind_fb";
	public static String COMMAND_INIT_APPSFLYER = "command_init_appsflyer";
	public static String COMMAND_FB_LOGEVENT = "command_fb_logevent";
	public static String COMMAND_FB_INVITE_V2 = "command_fb_invite_v2"; //打开新的邀请界面
	public static String COMMAND_SDK_INIT_WITH_MUTI_PARAMS = "command_sdk_init_with_muti_params"; //传入多个参数启动sdk

	public static String COMMAND_SPECIAL_INIT = "special_init";
	
	//paysdk 事件跟踪
	public static String APPSFLY_TRACK_EVENT = "appsfly_track_event";

	// paysdk 各个功能的活动
	public static String COMMAND_SHOW_PAY_VIEW = "show_pay_view";
	/**
	 * This key and COMMAND_SHOW_PAY_VIEW are separate entries backed by separate classes, so
	 * either can be missing from the table while the other is present.
	 */
	public static String COMMAND_SHOW_PAY_VIEW_WITH_SKUID = "show_pay_view_with_skuid";

	public static String COMMAND_SHOW_LOGIN_VIEW = "show_login_view";
	public static String COMMAND_CLEAN_LOGIN_STATE_VIEW = "clean_login_state_view";
	
	public static String COMMAND_SHOW_LOGIN_VIEW_WITHOUT_CHANGE = "show_login_view_without_change";
	// 解压obb文件
	public static String COMMAND_UNZIP_V_OBB = "COMMAND_UNZIP_V_OBB";
	// 获取obb中的文件列表
	public static String COMMAND_GET_FILES_IN_VOBB = "COMMAND_GET_FILES_IN_VOBB";
	// 获取CIS信息
	public static String COMMAND_GET_CIS = "GET_DIS";
	// 获取PIS信息
	public static String COMMAND_GET_PIS = "GET_PIS";
	// 获取PUID
	public static String COMMAND_GET_PUID = "GET_PUID";
	
	// 获取在线参数
	public static String COMMAND_GET_ONLINE_PARAMS = "COMMAND_GET_ONLINE_PARAMS";
	
	// Activity跳转
	public static String COMMAND_SHOW_LOGIN_ACTIVITY = "show_login_activity";
	public static String COMMAND_SHOW_QUIT_VIEW = "show_quit_view";

	public static String COMMAND_CHANGE_ACCOUNT_VIEW = "change_account_view";

	/**
	 * Like every key, this one is registered only if its class loads; an absent class makes invoke
	 * log "no command:change_account_activity" and do nothing else.
	 */
	public static String COMMAND_CHANGE_ACCOUNT_ACTIVITY ="change_account_activity";
	public static String COMMAND_SHOW_AGREEMENT = "show_agreement";
	public static String COMMAND_SHOW_REGETPSW_VIEW = "show_reget_psw_view";

	public static String COMMAND_SHOW_FACEBOOK_LIKE_VIEW = "show_facebook_like_view";
	public static String COMMAND_SHOW_FACEBOOK_SHARE_VIEW = "show_facebook_share_view";
	public static String COMMAND_SHOW_ACCOUNT_MANAGE_VIEW = "show_account_manage_view";
	public static String COMMAND_SHOW_CUSTOMER_SERVICE_VIEW = "command_show_customer_service_view"; // 展示客服界面

	/**
	 * The lifecycle keys below each map to their own class. Dispatch goes through invoke, which
	 * returns nothing, so any effect of these commands happens inside the command itself.
	 */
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

	/**
	 * This key uses mixed case, unlike the lowercase underscore style around it. HashMap lookups
	 * are case-sensitive, so callers must pass exactly "UnzipExtFile2SpecificFolder".
	 */
	public static String COMMAND_UNZIP_EXT_FILE2SPECIFIC_FOLDER = "UnzipExtFile2SpecificFolder"; // 解压扩展文件到指定文件夹

	public static String COMMAND_UNZIP_EXT_RESOURCEFILES2SPECIFIC_FOLDER = "UnzipExtResourceFiles2SpecificFolderCmd";

	public static String COMMAND_SHOW_FACEBOOK_ACTIVITY = "ShowFacebookActivity"; //show facebook activity

	//event
	public static String COMMAND_EVENT_ACHIEVEDLEVEL = "command_event_achievedlevel";	//达成层级
	public static String COMMAND_EVENT_COMPLETEDTUTORIAL = "command_event_completedtutorial";	// 完成新手教程
	public static String COMMAND_EVENT_UNLOCKEDACHIEVEMENT = "command_event_unlockedachievement";	// 解锁成就
	public static String COMMAND_EVENT_VIEWEDGOODS= "command_event_viewedgoods";	//玩家查看了商品信息


	public static String COMMAND_SHOW_FBINVITE_VIEW = "show_fb_invite_view";

	//核心接口对应新增command
	public static String COMMAND_onRoleLevelUp = "COMMAND_onRoleLevelUp"; //角色升级
	/**
	 * The key string here equals the field name, so logging the value shows the same text that
	 * appears in the source.
	 */
	public static String COMMAND_onMission = "COMMAND_onMission"; //游戏任务
	public static String COMMAND_onVirtualCurrencyReward = "COMMAND_onVirtualCurrencyReward"; //虚拟货币
	public static String COMMAND_onItemPurchase = "COMMAND_onItemPurchase"; //道具购买
	public static String COMMAND_onItemUse = "COMMAND_onItemUse"; //道具使用
	public static String COMMAND_onCustomEvent = "COMMAND_onCustomEvent"; //自定义事件

	public static String COMMAND_showSocialActivity = "COMMAND_showSocialActivity"; //分享屏显

	public static String COMMAND_OPEN_FB_FANS = "open_fb_fans"; //打開fb粉絲團
	public static String COMMAND_GET_ACCOUNT_AVATAR = "COMMAND_GetAccountAvatar"; //获取账号头像

	public static String COMMAND_BIND_FB_ACCOUNT = "command_bind_fb_account"; //绑定fb账号

	/**
	 * Registered against the class loaded as CmdSdkSeniorCall; whatever that class does with an
	 * InvokeParam or with returnValue arguments is decided entirely inside it.
	 */
	public static String COMMAND_SENIOR_CALL = "command_senior_call"; //高级接口命令

	public static String COMMAND_GET_FB_ALL_FRIENDS = "command_get_fb_all_friends"; //获取fb好友列表

	public static String COMMAND_CHECK_FB_ACCESSABLE = "command_check_fb_acceesable"; //检查fb token可用

	public static String COMMAND_REFRESH_FB_TOKEN = "command_refresh_fb_token"; //刷新fb token

	public static String COMMAND_INVITE_FB_FRIENDS = "command_invite_fb_friends"; //邀请fb好友

	public static String COMMAND_PUSH_LOCAL = "command_local_push"; //本地推送

	public static String COMMAND_OPEN_FORUM = "command_open_forum"; //打开论坛

	/**
	 * Like every entry, this command is reached only by exact string match; nothing here falls
	 * back to a default command for unknown names.
	 */
	public static String COMMAND_UNIVERSAL_CALL = "command_universal_call"; //通用调用

	public static String COMMAND_CHECK_ON_NETWORK= "command_check_on_network";  //check 网络

	public static String COMMAND_SHOULD_SHOW_FIX_VIEW= "command_should_show_fix_view";  //是否展示修复按钮

	public static String COMMAND_START_FIX= "command_start_fix";  //开始修复流程

	public static String COMMAND_LOG_OUT_CURRENT_ACCOUNT= "command_log_out_current_account";  //登出当前账号

	public static String COMMAND_USER_CENTER = "command_open_user_center"; //打开用户中心

	public static String COMMAND_SYS_NOTICE = "command_sys_notice";  //公告

	/**
	 * Created eagerly during class initialization, so getInstance never returns null and needs no
	 * locking.
	 */
	private static CommandManager _instance = new CommandManager();

	/**
	 * A plain HashMap with no synchronization. It is filled by doInit and read by invoke and
	 * returnValue, so concurrent init and lookup from different threads are not coordinated here.
	 */
	private static Map<String, ICommand> commandTable = new HashMap<String, ICommand>();

	/**
	 * Registers every known command. Each step loads one class, and only a non-null result is put,
	 * so a class that is missing or fails to instantiate simply leaves its key absent. Each key is
	 * distinct, so no entry here overwrites another within one run. A second run replaces each
	 * entry with a fresh instance.
	 */
	private void doInit(Context context) {
		// Using the context's class loader lets classes packaged with the app resolve even though
		// this class only names them as strings.
		ClassLoader cl = context.getClassLoader();

		// Same pattern throughout: load by name, check for null, then put under the matching
		// constant. The command class is never referenced at compile time, so builds without it
		// still compile.
		ICommand appInit = generateCommand("com.syvolor.paysdk.command.AppInitCmd", cl);
		// generateCommand returns null on any caught failure. Skipping the put keeps null values
		// out of the table, so a later get after a successful containsKey returns a usable object.
		if (appInit != null) {
			commandTable.put(COMMAND_APP_INIT, appInit);
		}

		ICommand sdkInit = generateCommand("com.syvolor.paysdk.command.SDKInitCmd", cl);
		if (sdkInit != null) {
			commandTable.put(COMMAND_SDK_INIT, sdkInit);
		}

		ICommand checkCM = generateCommand("com.syvolor.paysdk.command.CheckCMCmd", cl);
		if(checkCM != null){
			commandTable.put(COMMAND_CHECK_CM, checkCM);
		}

		// Order of registration does not matter for lookups. If two steps ever used the same key,
		// the later put would silently replace the earlier command.
		ICommand newFBInviteCmd = generateCommand("com.syvolor.paysdk.command.CmdNewFbInvite",cl);
		if(newFBInviteCmd != null){
			commandTable.put(COMMAND_FB_INVITE_V2,newFBInviteCmd);
		}


		//绑定相关

		ICommand checkFbBindInfoCmd = generateCommand("com.syvolor.paysdk.command.CheckFbBindInfoCmd", cl);
		if(checkFbBindInfoCmd != null){
			commandTable.put(COMMAND_CHECK_BIND_FB, checkFbBindInfoCmd);
		}

		// A load failure here only logs inside generateCommand and continues. The remaining
		// commands still register, so one bad class does not block the rest.
		ICommand bindFacebookCmd = generateCommand("com.syvolor.paysdk.command.BindFaceBookCmd", cl);
		if(bindFacebookCmd != null){
			commandTable.put(COMMAND_BIND_FB, bindFacebookCmd);
		}
		
		ICommand cmdInitAppsflyer = generateCommand("com.syvolor.paysdk.command.CmdInitAppsflyer", cl);
		if(cmdInitAppsflyer != null){
			commandTable.put(COMMAND_INIT_APPSFLYER, cmdInitAppsflyer);
		}
		ICommand cmdFaceBookLogEvent = generateCommand("com.syvolor.paysdk.command.CmdFaceBookLogEvent", cl);
		if(cmdFaceBookLogEvent != null){
			commandTable.put(COMMAND_FB_LOGEVENT, cmdFaceBookLogEvent);
		}
		
		ICommand sdkInitWithMutiParams = generateCommand("com.syvolor.paysdk.command.SDKInitWithMutiParamsCmd", cl);
		if(sdkInitWithMutiParams != null){
			commandTable.put(COMMAND_SDK_INIT_WITH_MUTI_PARAMS, sdkInitWithMutiParams);
		}

		ICommand specialInit = generateCommand("com.syvolor.paysdk.command.SpecialInitCmd", cl);
		if(specialInit != null){
			commandTable.put(COMMAND_SPECIAL_INIT, specialInit);
		}
		
		ICommand appsfly = generateCommand("com.syvolor.paysdk.command.AppsflyTrackEventCmd", cl);
		if(appsfly != null){
			commandTable.put(APPSFLY_TRACK_EVENT, appsfly);
		}
		
		// If this class fails to load, invoke on "show_pay_view" reaches only the "invoke1" debug
		// line and the "no command" error, and the command never runs.
		ICommand showPayView = generateCommand("com.syvolor.paysdk.command.ShowPayViewCmd", cl);
		if (showPayView != null) {
			commandTable.put(COMMAND_SHOW_PAY_VIEW, showPayView);
		}
		
		
		ICommand showPayViewWithSkuId = generateCommand("com.syvolor.paysdk.command.ShowPayViewWithSkuIdCmd", cl);
		if (showPayViewWithSkuId != null) {
			commandTable.put(COMMAND_SHOW_PAY_VIEW_WITH_SKUID, showPayViewWithSkuId);
		}
		
		ICommand changeAccountView = generateCommand(
				"com.syvolor.paysdk.command.ChangeAccountViewCmd", cl);
		if (changeAccountView != null) {
			commandTable.put(COMMAND_CHANGE_ACCOUNT_VIEW, changeAccountView);
		}
		ICommand changeAccountActivity = generateCommand(
				"com.syvolor.paysdk.command.ChangeAccountActivityCmd", cl);
		if (changeAccountActivity != null) {
			commandTable.put(COMMAND_CHANGE_ACCOUNT_ACTIVITY, changeAccountActivity);
		}

		ICommand showLoginView = generateCommand("com.syvolor.paysdk.command.ShowLoginViewCmd", cl);
		if (showLoginView != null) {
			commandTable.put(COMMAND_SHOW_LOGIN_VIEW, showLoginView);
		}
		
		ICommand cleanloginState = generateCommand("com.syvolor.paysdk.command.CleanLoginStateCmd", cl);
		if (cleanloginState != null) {
			commandTable.put(COMMAND_CLEAN_LOGIN_STATE_VIEW, cleanloginState);
		}
		
		
		ICommand showLoginViewWithoutChange = generateCommand("com.syvolor.paysdk.command.ShowLoginViewWithoutChangeCmd", cl);
		if (showLoginViewWithoutChange != null) {
			commandTable.put(COMMAND_SHOW_LOGIN_VIEW_WITHOUT_CHANGE, showLoginViewWithoutChange);
		}
		
        // Indentation differs here, but the logic is the same: a null result skips registration.
        ICommand cmdUnzipVObbFiles = generateCommand("com.syvolor.paysdk.command.CmdUnzipVObbFiles", cl);
        if (cmdUnzipVObbFiles != null) {
			commandTable.put(COMMAND_UNZIP_V_OBB, cmdUnzipVObbFiles);
		}
		ICommand getShaObbList = generateCommand("com.syvolor.paysdk.command.GetShaObbListCmd", cl);
		if (getShaObbList != null) {
			commandTable.put(COMMAND_GET_FILES_IN_VOBB, getShaObbList);
		}
		// 添加解析CIS命令
		ICommand getCIS = generateCommand("com.syvolor.paysdk.command.GetCIS", cl);
		if (getCIS != null) {
			commandTable.put(COMMAND_GET_CIS, getCIS);
		}
		// 添加解析PIS命令
		ICommand getPIS = generateCommand("com.syvolor.paysdk.command.GetPIS", cl);
		if (getPIS != null) {
			commandTable.put(COMMAND_GET_PIS, getPIS);
		}
		// The key COMMAND_SHOW_LOGIN_ACTIVITY maps to the class loaded as
		// ShowLoginViewWithActivityCmd. The class name and key name do not match word for word, so
		// edits must keep this pairing rather than deriving one from the other.
		ICommand showLoginActivity = generateCommand(
				"com.syvolor.paysdk.command.ShowLoginViewWithActivityCmd", cl);
		if (showLoginActivity != null) {
			commandTable.put(COMMAND_SHOW_LOGIN_ACTIVITY, showLoginActivity);
		}

		ICommand cmdGetPuid = generateCommand("com.syvolor.paysdk.command.GetPuid", cl);
		if (cmdGetPuid != null) {
			commandTable.put(COMMAND_GET_PUID, cmdGetPuid);
		}
		
		ICommand cmdGetOnlineParams = generateCommand("com.syvolor.paysdk.command.GetOnlineParams", cl);
		if (cmdGetOnlineParams != null) {
			commandTable.put(COMMAND_GET_ONLINE_PARAMS, cmdGetOnlineParams);
		}
		
		ICommand showQuitView = generateCommand(
				"com.syvolor.paysdk.command.ShowQuitViewCmd", cl);
		if (showQuitView != null) {
			commandTable.put(COMMAND_SHOW_QUIT_VIEW, showQuitView);
		}

		ICommand showAgreement = generateCommand(
				"com.syvolor.paysdk.command.ShowAgreementCmd", cl);
		if (showAgreement != null) {
			commandTable.put(COMMAND_SHOW_AGREEMENT, showAgreement);
		}
		
		ICommand showRegetPswView = generateCommand(
				"com.syvolor.paysdk.command.ShowRegetPswCmd", cl);
		if (showRegetPswView != null) {
			commandTable.put(COMMAND_SHOW_REGETPSW_VIEW, showRegetPswView);
		}
		
		ICommand showFaceBookLikeView = generateCommand(
				"com.syvolor.paysdk.command.ShowFaceBookLikeViewCmd", cl);
		if (showFaceBookLikeView != null) {
			commandTable.put(COMMAND_SHOW_FACEBOOK_LIKE_VIEW, showFaceBookLikeView);
		}
		
		ICommand showFaceBookshareView = generateCommand(
				"com.syvolor.paysdk.command.ShowFaceBookShareViewCmd", cl);
		if (showFaceBookshareView != null) {
			commandTable.put(COMMAND_SHOW_FACEBOOK_SHARE_VIEW, showFaceBookshareView);
		}
		
		ICommand showAccountManageView = generateCommand(
				"com.syvolor.paysdk.command.ShowAccountManageCmd", cl);
		if (showAccountManageView != null) {
			commandTable.put(COMMAND_SHOW_ACCOUNT_MANAGE_VIEW, showAccountManageView);
		}
		
		ICommand showCustomerServiceView = generateCommand(
				"com.syvolor.paysdk.command.CmdShowCustomerView", cl);
		if (showCustomerServiceView != null) {
			commandTable.put(COMMAND_SHOW_CUSTOMER_SERVICE_VIEW, showCustomerServiceView);
		}
		
		// This entry is one command like any other. The table itself enforces no order between it
		// and the init commands, so any sequencing is left to callers.
		ICommand sdkInitFinished = generateCommand("com.syvolor.paysdk.command.SdkInitFinishedCmd", cl);
		if(sdkInitFinished != null){
			commandTable.put(COMMAND_ON_SDK_INIT_FINISHED, sdkInitFinished);
		}
		
		ICommand activityOnCreateCmd = generateCommand("com.syvolor.paysdk.command.ActivityOnCreateCmd", cl);
		if(activityOnCreateCmd != null){
			commandTable.put(COMMAND_ACTIVITY_ON_CREATE, activityOnCreateCmd);
		}
		
		ICommand activityOnResumeCmd = generateCommand("com.syvolor.paysdk.command.ActivityOnResumeCmd", cl);
		if(activityOnResumeCmd != null){
			commandTable.put(COMMAND_ACTIVITY_ON_RESUME, activityOnResumeCmd);
		}
		
		ICommand activityOnPauseCmd = generateCommand("com.syvolor.paysdk.command.ActivityOnPauseCmd", cl);
		if(activityOnPauseCmd != null){
			commandTable.put(COMMAND_ACTIVITY_ON_PAUSE, activityOnPauseCmd);
		}
		
		ICommand activityOnStartCmd = generateCommand("com.syvolor.paysdk.command.ActivityOnStartCmd", cl);
		if(activityOnStartCmd != null){
			commandTable.put(COMMAND_ACTIVITY_ON_START, activityOnStartCmd);
		}
		
		ICommand activityOnStopCmd = generateCommand("com.syvolor.paysdk.command.ActivityOnStopCmd", cl);
		if(activityOnStopCmd != null){
			commandTable.put(COMMAND_ACTIVITY_ON_STOP, activityOnStopCmd);
		}
		
		ICommand activityOnBackPressedCmd = generateCommand("com.syvolor.paysdk.command.ActivityOnBackPressedCmd", cl);
		if(activityOnBackPressedCmd != null){
			commandTable.put(COMMAND_ACTIVITY_ON_BACKPRESSED, activityOnBackPressedCmd);
		}
		
		ICommand activityOnDestroyCmd = generateCommand("com.syvolor.paysdk.command.ActivityOnDestroyCmd", cl);
		if(activityOnDestroyCmd != null){
			commandTable.put(COMMAND_ACTIVITY_ON_DESTROY, activityOnDestroyCmd);
		}
		
		ICommand activityOnResultCmd = generateCommand("com.syvolor.paysdk.command.ActivityOnResultCmd", cl);
		if(activityOnResultCmd != null){
			commandTable.put(COMMAND_ACTIVITY_ON_ACTIVITYRESULT, activityOnResultCmd);
		}
		
		// The key COMMAND_ON_ROLELOADED maps to a class whose name starts with ActivityOn, even
		// though the key itself has no activity prefix.
		ICommand activityOnRoleLoadedCmd = generateCommand("com.syvolor.paysdk.command.ActivityOnRoleLoadedCmd", cl);
		if(activityOnRoleLoadedCmd != null){
			commandTable.put(COMMAND_ON_ROLELOADED, activityOnRoleLoadedCmd);
		}
		
		ICommand startDownloadZip = generateCommand("com.syvolor.paysdk.command.StartDownloadZipCmd", cl);
		if (startDownloadZip != null) {
			commandTable.put(COMMAND_START_DOWNLOAD_ZIP, startDownloadZip);
		}
		// 添加设置bigOb文件名称
		ICommand setOBBUnzipFileName = generateCommand("com.syvolor.paysdk.command.CmdSetBigUnzipFileName", cl);
		if (setOBBUnzipFileName != null) {
			commandTable.put(COMMAND_SET_BIG_OBBFILENAME, setOBBUnzipFileName);
		}
		// The class name is split across two lines only for layout, and the same single string is
		// passed to loadClass.
		ICommand unzipExtFile2Folder = generateCommand("com.syvolor.paysdk.command.UnzipExtFile2SpecificFolderCmd",
				cl);
		if (unzipExtFile2Folder != null) {
			commandTable.put(COMMAND_UNZIP_EXT_FILE2SPECIFIC_FOLDER, unzipExtFile2Folder);
		}
		ICommand unzipResourceFiles2folder = generateCommand("com.syvolor.paysdk.command.UnzipExtResourceFiles2SpecificFolderCmd", cl);
		if(unzipResourceFiles2folder != null){
			commandTable.put(COMMAND_UNZIP_EXT_RESOURCEFILES2SPECIFIC_FOLDER, unzipResourceFiles2folder);
		}
		
		ICommand showFacebookActivity = generateCommand("com.syvolor.paysdk.command.ShowFacebookActivityCmd", cl);
		if(showFacebookActivity != null){
			commandTable.put(COMMAND_SHOW_FACEBOOK_ACTIVITY, showFacebookActivity);
		}

		//添加event event_achievedLevel
		ICommand eventAchievedLevel = generateCommand("com.syvolor.paysdk.command.EvCmdAchievedLevel" ,cl);
		if(eventAchievedLevel != null){
			commandTable.put(COMMAND_EVENT_ACHIEVEDLEVEL,eventAchievedLevel);
		}

		//event completedTutorial
		ICommand completedTutorial = generateCommand("com.syvolor.paysdk.command.EvCmdCompletedTutorial",cl);
		if(completedTutorial != null){
			commandTable.put(COMMAND_EVENT_COMPLETEDTUTORIAL,completedTutorial);
		}

		//event unlockedAchievement
		ICommand unlockedachievement = generateCommand("com.syvolor.paysdk.command.EvCmdUnLockAchievement",cl);
		if(unlockedachievement != null){
			commandTable.put(COMMAND_EVENT_UNLOCKEDACHIEVEMENT,unlockedachievement);
		}

		//event viewGoods
		ICommand viewedgoods = generateCommand("com.syvolor.paysdk.command.EvCmdViewGoods",cl);
		if(viewedgoods != null){
			commandTable.put(COMMAND_EVENT_VIEWEDGOODS,viewedgoods);
		}
		ICommand showfbinvite = generateCommand("com.syvolor.paysdk.command.ShowFBInviteCmd",cl);
		if(showfbinvite != null){
			commandTable.put(COMMAND_SHOW_FBINVITE_VIEW, showfbinvite);
		}

		// The six entries from here on pair the string-valued keys with classes named with a Cmdon
		// prefix; each registers or is skipped independently.
		ICommand onRoleLevelUp = generateCommand("com.syvolor.paysdk.command.CmdonRoleLevelUp",cl);
		if(onRoleLevelUp != null){
			commandTable.put(COMMAND_onRoleLevelUp,onRoleLevelUp);
		}

		ICommand onMission = generateCommand("com.syvolor.paysdk.command.CmdonMission",cl);
		if(onMission != null){
			commandTable.put(COMMAND_onMission,onMission);
		}

		ICommand onVirtualCurrencyReward = generateCommand("com.syvolor.paysdk.command.CmdonVirtualCurrencyReward",cl);
		if(onVirtualCurrencyReward != null){
			commandTable.put(COMMAND_onVirtualCurrencyReward,onVirtualCurrencyReward);
		}

		ICommand onItemPurchase = generateCommand("com.syvolor.paysdk.command.CmdonItemPurchase",cl);
		if(onItemPurchase != null){
			commandTable.put(COMMAND_onItemPurchase,onItemPurchase);
		}

		ICommand onItemUse = generateCommand("com.syvolor.paysdk.command.CmdonItemUse",cl);
		if(onItemUse != null){
			commandTable.put(COMMAND_onItemUse,onItemUse);
		}

		ICommand onCustomEvent = generateCommand("com.syvolor.paysdk.command.CmdonCustomEvent",cl);
		if(onCustomEvent != null){
			commandTable.put(COMMAND_onCustomEvent,onCustomEvent);
		}

		ICommand showSocial = generateCommand("com.syvolor.paysdk.command.ShowSocialActivityCmd",cl);
		if(showSocial != null){
			commandTable.put(COMMAND_showSocialActivity,showSocial);
		}

		// The key string for this entry is "open_fb_fans", so callers must use that value and not
		// the field name.
		ICommand openFbFans = generateCommand("com.syvolor.paysdk.command.OpenFBFansCmd",cl);
		if(openFbFans != null){
			commandTable.put(COMMAND_OPEN_FB_FANS,openFbFans);
		}

		ICommand getAccountAvatarCmd = generateCommand("com.syvolor.paysdk.command.GetAccountAvatarCmd",cl);
		if(getAccountAvatarCmd != null){
			commandTable.put(COMMAND_GET_ACCOUNT_AVATAR,getAccountAvatarCmd);
		}

		ICommand bindAccountCmd = generateCommand("com.syvolor.paysdk.command.BindAccountCmd",cl);
		if(bindAccountCmd != null){
			commandTable.put(COMMAND_BIND_FB_ACCOUNT,bindAccountCmd);
		}

		ICommand cmdSdkSeniorCall = generateCommand("com.syvolor.paysdk.command.CmdSdkSeniorCall",cl);
		if(cmdSdkSeniorCall != null){
			commandTable.put(COMMAND_SENIOR_CALL,cmdSdkSeniorCall);
		}

		ICommand cmdGetFBFriendList = generateCommand("com.syvolor.paysdk.command.CmdGetFBFriendList",cl);
		if(cmdGetFBFriendList != null){
			commandTable.put(COMMAND_GET_FB_ALL_FRIENDS,cmdGetFBFriendList);
		}

		ICommand cmdCheckFBAccessable = generateCommand("com.syvolor.paysdk.command.CmdCheckFBAccessable",cl);
		if(cmdCheckFBAccessable != null){
			commandTable.put(COMMAND_CHECK_FB_ACCESSABLE,cmdCheckFBAccessable);
		}

		ICommand cmdRefreshFbToken = generateCommand("com.syvolor.paysdk.command.CmdRefreshFbToken",cl);
		if(cmdRefreshFbToken != null){
			commandTable.put(COMMAND_REFRESH_FB_TOKEN,cmdRefreshFbToken);
		}

		ICommand cmdInviteFbFriends = generateCommand("com.syvolor.paysdk.command.CmdInviteFbFriends",cl);
		if(cmdInviteFbFriends != null){
			commandTable.put(COMMAND_INVITE_FB_FRIENDS,cmdInviteFbFriends);
		}

		ICommand forumUrlCmd = generateCommand("com.syvolor.paysdk.command.ForumUrlCmd",cl);
		if(forumUrlCmd != null){
			commandTable.put(COMMAND_OPEN_FORUM,forumUrlCmd);
		}

		ICommand localPushCmd = generateCommand("com.syvolor.paysdk.command.LocalPushCmd",cl);
		if(localPushCmd != null){
			commandTable.put(COMMAND_PUSH_LOCAL,localPushCmd);
		}

		// Registered the same way as every other command. The generic name does not change lookup,
		// which is still an exact key match.
		ICommand universalCmd = generateCommand("com.syvolor.paysdk.command.UniversalCmd",cl);
		if(universalCmd != null){
			commandTable.put(COMMAND_UNIVERSAL_CALL,universalCmd);
		}

		ICommand checkOnNetCmd = generateCommand("com.syvolor.paysdk.command.CheckOnNetCmd",cl);
		if(checkOnNetCmd != null){
			commandTable.put(COMMAND_CHECK_ON_NETWORK,checkOnNetCmd);
		}

		ICommand cmdShouldShowFixView = generateCommand("com.syvolor.paysdk.command.CmdShouldShowFixView",cl);
		if(cmdShouldShowFixView != null){
			commandTable.put(COMMAND_SHOULD_SHOW_FIX_VIEW,cmdShouldShowFixView);
		}

		ICommand cmdStartFix = generateCommand("com.syvolor.paysdk.command.CmdStartFix",cl);
		if(cmdStartFix != null){
			commandTable.put(COMMAND_START_FIX,cmdStartFix);
		}

		ICommand cmdLogoutCurrentAccount = generateCommand("com.syvolor.paysdk.command.CmdLogoutCurrentAccount",cl);
		if(cmdLogoutCurrentAccount != null){
			commandTable.put(COMMAND_LOG_OUT_CURRENT_ACCOUNT,cmdLogoutCurrentAccount);
		}

		ICommand userCenterCmd = generateCommand("com.syvolor.paysdk.command.UserCenterCmd",cl);
		if(userCenterCmd != null){
			commandTable.put(COMMAND_USER_CENTER,userCenterCmd);
		}

		// This is the last registration; after it returns, the table holds one entry for each
		// class that loaded.
		ICommand sysNoticeCmd = generateCommand("com.syvolor.paysdk.command.SysNoticeCmd",cl);
		if(sysNoticeCmd != null){
			commandTable.put(COMMAND_SYS_NOTICE,sysNoticeCmd);
		}
	}

	/**
	 * Turns a class name into a command instance. Any Exception from loading, instantiating or
	 * casting is logged and yields null, which doInit treats as "skip this key". Errors such as
	 * NoClassDefFoundError or ExceptionInInitializerError are not Exceptions, so they escape and
	 * abort the rest of doInit.
	 */
	private ICommand generateCommand(String fullName, ClassLoader cl) {
		ICommand retCmd = null;
		try {
			// ClassLoader.loadClass throws ClassNotFoundException when the name is absent. It does
			// not run the class's static initializers; those run on the first instantiation below.
			Class<?> cls = cl.loadClass(fullName);
			// Class.newInstance needs an accessible no-argument constructor. If the loaded class
			// does not implement ICommand, the cast throws ClassCastException, which the catch
			// below handles like a load failure.
			retCmd = (ICommand) cls.newInstance();
		} catch (Exception e) {
			// After logging, retCmd is still null, so the method returns null instead of a partly
			// built command.
			LogUtil.e(e);
		}
		return retCmd;
	}

	/**
	 * Returns the live static map, not a copy. Entries a caller adds or removes change what invoke
	 * and returnValue find.
	 */
	public static Map<String, ICommand> getCommandTable() {
		return commandTable;
	}

	/**
	 * Always returns the eagerly created instance; calling it does not run init.
	 */
	public static CommandManager getInstance() {
		return _instance;
	}

	/**
	 * Must be called before any invoke or returnValue. Until then the table is empty and every
	 * lookup only logs "no command". Calling it again reloads and replaces every entry that loads.
	 */
	public void init(Context context) {
		doInit(context);
	}

	/**
	 * Runs a command for its side effects only, and nothing tells the caller whether it ran. For
	 * example, invoke("show_pay_view", p) with the command present logs invoke1, invoke2 and
	 * invoke3, then calls invoke(p). If that throws, it logs invoke4 and the exception; invoke5 is
	 * logged either way.
	 */
	public void invoke(String commandName, InvokeParam param) {
		LogUtil.d("invoke1:" + commandName);
		// A missing name, including null, which is never registered, only logs an error and
		// returns, so the caller sees no exception.
		if (!commandTable.containsKey(commandName)) {
			LogUtil.e("no command:" + commandName);
		} else {
			LogUtil.d("invoke2:" + commandName);
			ICommand cmd = commandTable.get(commandName);
			try {
				LogUtil.d("invoke3:" + commandName);
				// Only Exception is caught, so a command that throws an Error still propagates it
				// to the caller of this method.
				cmd.invoke(param);
			} catch (Exception e) {
				LogUtil.d("invoke4:" + commandName);
				LogUtil.e(e);
			}
			// Reached after success and after a caught failure alike, so this log line does not
			// prove that the command succeeded.
			LogUtil.d("invoke5:" + commandName);
		}
	}

	/**
	 * Forwards className and the varargs to the command's own returnValue. For example,
	 * returnValue("GET_PUID", "x") passes an empty objects array. A null result can mean an
	 * unknown name, a thrown exception or a genuine null from the command, and callers cannot tell
	 * these apart.
	 */
	public Object returnValue(String commandName, String className, Object... objects) {
		Object value = null;
		if (!commandTable.containsKey(commandName)) {
			LogUtil.e("no command:" + commandName);
		} else {
			ICommand cmd = commandTable.get(commandName);
			try {
				// objects arrives as an array, so the command receives the caller's arguments in
				// the same order they were written.
				value = cmd.returnValue(className, objects);
			} catch (Exception e) {
				LogUtil.e(e);
				// Resetting to null after a failure ensures no half-computed value is returned,
				// because an exception inside returnValue leaves value unassigned anyway.
				value = null;
			}
		}
		// Returns null on both logged failure paths, so callers must null-check before casting the
		// result.
		return value;
	}

}
