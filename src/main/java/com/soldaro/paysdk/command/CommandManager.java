/*
 * Maps string command keys to ICommand objects that are created by reflection and then dispatched
 * by key. The public static strings are the keys. init passes a Context to doInit, which loads
 * each named class through that context's class loader, creates an instance and stores it in the
 * shared static commandTable under its key. A class that fails to load or instantiate is logged
 * and left out of the table. After init, invoke runs a command with an InvokeParam and returnValue
 * asks it for a result; neither one throws on a missing key or a caught Exception from the
 * command, they only log.
 */
package com.soldaro.paysdk.command;

import android.content.Context;

import com.soldaro.common.IPublic;
import com.soldaro.common.util.LogUtil;
import com.syvolor.paysdk.command.ICommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one eagerly created instance, but the table it fills is static. Any instance, including
 * one made through the implicit public no-argument constructor, registers into and dispatches from
 * the same map.
 */
public class CommandManager implements IPublic {
	
	/**
	 * Each key below is matched by exact, case-sensitive string equality in commandTable, so the
	 * string value counts, not the field name. The fields are not final. doInit reads them when it
	 * stores each entry, so reassigning one after init does not move the entry already stored
	 * under the old string.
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
	 * Keys from here on mix naming styles: some values are upper case, some are mixed case and
	 * some differ from the field name, so callers should pass the field itself. For example
	 * COMMAND_GET_CIS holds GET_DIS, so invoking with the string GET_CIS would log no command.
	 */
	public static String COMMAND_UNZIP_V_OBB = "COMMAND_UNZIP_V_OBB";
	public static String COMMAND_GET_FILES_IN_VOBB = "COMMAND_GET_FILES_IN_VOBB";
	public static String COMMAND_GET_CIS = "GET_DIS";
	public static String COMMAND_GET_PIS = "GET_PIS";
	public static String COMMAND_GET_PUID = "GET_PUID";
	public static String COMMAND_GET_ONLINE_PARAMS = "COMMAND_GET_ONLINE_PARAMS";
	public static String COMMAND_SHOW_LOGIN_ACTIVITY = "show_login_activity";
	public static String COMMAND_SHOW_QUIT_VIEW = "show_quit_view";
	
	/**
	 * These two keys are registered to separate classes, ChangeAccountViewCmd and
	 * ChangeAccountActivityCmd, so the key a caller passes picks the view or the activity variant.
	 */
	public static String COMMAND_CHANGE_ACCOUNT_VIEW = "change_account_view";
	public static String COMMAND_CHANGE_ACCOUNT_ACTIVITY = "change_account_activity";
	//-------------显示协议---------
	public static String COMMAND_SHOW_AGREEMENT = "show_agreement";
	//-------------显示重新获取密码---------
	public static String COMMAND_SHOW_REGETPSW_VIEW = "show_reget_psw_view";
	public static String COMMAND_SHOW_FACEBOOK_LIKE_VIEW = "show_facebook_like_view";
	public static String COMMAND_SHOW_FACEBOOK_SHARE_VIEW = "show_facebook_share_view";
	public static String COMMAND_SHOW_ACCOUNT_MANAGE_VIEW = "show_account_manage_view";
	public static String COMMAND_SHOW_CUSTOMER_SERVICE_VIEW = "command_show_customer_service_view";
	
	//////下面是回调
	public static String COMMAND_ON_SDK_INIT_FINISHED = "on_sdk_init_finished";
	/**
	 * Each lifecycle key maps to its own command class in doInit, for example activity_on_resume
	 * to ActivityOnResumeCmd. A host activity can then forward each callback by name.
	 */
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
	
	/**
	 * The last three values here are camel case without a command_ prefix, for example
	 * UnzipExtFile2SpecificFolder, and they must be matched exactly.
	 */
	public static String COMMAND_SET_BIG_OBBFILENAME = "command_set_big_obbfilename";
	public static String COMMAND_UNZIP_EXT_FILE2SPECIFIC_FOLDER = "UnzipExtFile2SpecificFolder";
	public static String COMMAND_UNZIP_EXT_RESOURCEFILES2SPECIFIC_FOLDER = "UnzipExtResourceFiles2SpecificFolderCmd";
	public static String COMMAND_SHOW_FACEBOOK_ACTIVITY = "ShowFacebookActivity";
	
	/**
	 * The on-prefixed keys below keep mixed case in both field name and value, so
	 * COMMAND_onMission must be passed as exactly that string.
	 */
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
	/**
	 * The value spelled command_check_fb_acceesable is the key doInit stores, so a string typed by
	 * hand from the field name would not match it.
	 */
	public static String COMMAND_CHECK_FB_ACCESSABLE = "command_check_fb_acceesable";
	public static String COMMAND_REFRESH_FB_TOKEN = "command_refresh_fb_token";
	public static String COMMAND_INVITE_FB_FRIENDS = "command_invite_fb_friends";
	public static String COMMAND_PUSH_LOCAL = "command_local_push";
	public static String COMMAND_OPEN_FORUM = "command_open_forum";
	public static String COMMAND_UNIVERSAL_CALL = "command_universal_call";
	public static String COMMAND_CHECK_ON_NETWORK = "command_check_on_network";
	public static String COMMAND_SHOULD_SHOW_FIX_VIEW = "command_should_show_fix_view";
	public static String COMMAND_START_FIX = "command_start_fix";
	public static String COMMAND_LOG_OUT_CURRENT_ACCOUNT = "command_log_out_current_account";
	public static String COMMAND_USER_CENTER = "command_open_user_center";
	public static String COMMAND_SYS_NOTICE = "command_sys_notice";
	public static String COMMAND_UPLOAD_RECORD = "command_upload_record";
	public static String COMMAND_GET_DEVICE_STORAGE = "command_getDeviceStorage";
	public static String COMMAND_GET_DEVICE_FREE_STORAGE = "command_getDeviceFreeStorage";
	public static String COMMAND_SHOW_EVENT_WEBVIEW = "show_game_event_webview";
	public static String COMMAND_GET_REAL_COMPONENT = "get_real_component";

	/**
	 * Created during class initialization, so getInstance never returns null. It holds no state of
	 * its own, because the data lives in the static commandTable.
	 */
	private static CommandManager _instance= new CommandManager();
	/**
	 * Plain HashMap with no synchronization in this class. Each key maps to one ICommand instance,
	 * and that instance is reused for every call. Filling the map in doInit while another thread
	 * calls invoke is not coordinated here.
	 */
	private static Map<String, ICommand> commandTable = new HashMap<String, ICommand>();
	
	/**
	 * Returns the live map itself, not a copy, so entries added or removed through it change what
	 * invoke and returnValue find. A null value put here would pass the containsKey check in
	 * invoke and then throw at command.invoke. That exception is caught and logged.
	 */
	public static Map<String, ICommand> getCommandTable() {
		return commandTable;
	}

	/**
	 * Registers each command with the same three steps: build the instance with generateCommand,
	 * skip it if null, and put it under its key. Because put replaces, calling init again creates
	 * fresh instances and replaces existing entries instead of adding duplicates. A class that
	 * loaded the first time but fails on a later call keeps its old entry, since that put is
	 * skipped. If two puts shared a key, the later one would win.
	 */
	private void doInit(Context context){
		// Uses the loader of the passed Context, so each command class is found at run time by
		// name and must be visible to that loader. A null context throws NullPointerException
		// here, before anything is registered.
		ClassLoader classLoader = context.getClassLoader();
		// Worked case: if AppInitCmd cannot be found, generateCommand logs the exception and
		// returns null. The put below is then skipped, and a later invoke with app_init logs no
		// command:app_init instead of throwing.
		ICommand appInitCmd = generateCommand("com.syvolor.paysdk.command.AppInitCmd", classLoader);
		if(appInitCmd != null){
			commandTable.put(COMMAND_APP_INIT, appInitCmd);
		}
		
		ICommand sdkInitCmd = generateCommand("com.syvolor.paysdk.command.SDKInitCmd", classLoader);
		if(sdkInitCmd != null){
			commandTable.put(COMMAND_SDK_INIT, sdkInitCmd);
		}
		// The key need not resemble the class name: RecULCmd is stored under
		// command_upload_record, the value of COMMAND_UPLOAD_RECORD.
		ICommand recULCmd = generateCommand("com.syvolor.paysdk.command.RecULCmd", classLoader);
		if(recULCmd != null){
			commandTable.put(COMMAND_UPLOAD_RECORD, recULCmd);
		}
		
		ICommand CheckCMCmd = generateCommand("com.syvolor.paysdk.command.CheckCMCmd", classLoader);
		if(CheckCMCmd != null){
			commandTable.put(COMMAND_CHECK_CM, CheckCMCmd);
		}
		
		ICommand cmdNewFbInvite = generateCommand("com.syvolor.paysdk.command.CmdNewFbInvite", classLoader);
		if(cmdNewFbInvite != null){
			commandTable.put(COMMAND_FB_INVITE_V2, cmdNewFbInvite);
		}
		
		ICommand CheckFbBindInfoCmd = generateCommand("com.syvolor.paysdk.command.CheckFbBindInfoCmd", classLoader);
		if(CheckFbBindInfoCmd != null){
			commandTable.put(COMMAND_CHECK_BIND_FB, CheckFbBindInfoCmd);
		}
		
		// BindFaceBookCmd goes under command_bind_fb. BindAccountCmd further down uses the
		// separate key command_bind_fb_account, so the two are distinct entries.
		ICommand BindFaceBookCmd = generateCommand("com.syvolor.paysdk.command.BindFaceBookCmd", classLoader);
		if(BindFaceBookCmd != null){
			commandTable.put(COMMAND_BIND_FB, BindFaceBookCmd);
		}
		
		ICommand CmdInitAppsflyer = generateCommand("com.syvolor.paysdk.command.CmdInitAppsflyer", classLoader);
		if(CmdInitAppsflyer != null){
			commandTable.put(COMMAND_INIT_APPSFLYER, CmdInitAppsflyer);
		}
		
		ICommand CmdFaceBookLogEvent = generateCommand("com.syvolor.paysdk.command.CmdFaceBookLogEvent", classLoader);
		if(CmdFaceBookLogEvent != null){
			commandTable.put(COMMAND_FB_LOGEVENT, CmdFaceBookLogEvent);
		}
		
		ICommand sdkInitWithMutiParamsCmd = generateCommand("com.syvolor.paysdk.command.SDKInitWithMutiParamsCmd", classLoader);
		if(sdkInitWithMutiParamsCmd != null){
			commandTable.put(COMMAND_SDK_INIT_WITH_MUTI_PARAMS, sdkInitWithMutiParamsCmd);
		}
		
		ICommand specialInitCmd = generateCommand("com.syvolor.paysdk.command.SpecialInitCmd", classLoader);
		if(specialInitCmd != null){
			commandTable.put(COMMAND_SPECIAL_INIT, specialInitCmd);
		}
		
		ICommand appsflyTrackEventCmd = generateCommand("com.syvolor.paysdk.command.AppsflyTrackEventCmd", classLoader);
		if(appsflyTrackEventCmd != null){
			commandTable.put(APPSFLY_TRACK_EVENT, appsflyTrackEventCmd);
		}
		
		ICommand showPayViewCmd = generateCommand("com.syvolor.paysdk.command.ShowPayViewCmd", classLoader);
		if(showPayViewCmd != null){
			commandTable.put(COMMAND_SHOW_PAY_VIEW, showPayViewCmd);
		}
		
		ICommand ShowPayViewWithSkuIdCmd = generateCommand("com.syvolor.paysdk.command.ShowPayViewWithSkuIdCmd", classLoader);
		if(ShowPayViewWithSkuIdCmd != null){
			commandTable.put(COMMAND_SHOW_PAY_VIEW_WITH_SKUID, ShowPayViewWithSkuIdCmd);
		}
		
		ICommand changeAccountViewCmd = generateCommand("com.syvolor.paysdk.command.ChangeAccountViewCmd", classLoader);
		if(changeAccountViewCmd != null){
			commandTable.put(COMMAND_CHANGE_ACCOUNT_VIEW, changeAccountViewCmd);
		}
		
		ICommand changeAccountActivityCmd = generateCommand("com.syvolor.paysdk.command.ChangeAccountActivityCmd", classLoader);
		if(changeAccountActivityCmd != null){
			commandTable.put(COMMAND_CHANGE_ACCOUNT_ACTIVITY, changeAccountActivityCmd);
		}
		
		
		ICommand ShowLoginViewCmd = generateCommand("com.syvolor.paysdk.command.ShowLoginViewCmd", classLoader);
		if(ShowLoginViewCmd != null){
			commandTable.put(COMMAND_SHOW_LOGIN_VIEW, ShowLoginViewCmd);
		}
		
		ICommand CleanLoginStateCmd = generateCommand("com.syvolor.paysdk.command.CleanLoginStateCmd", classLoader);
		if(CleanLoginStateCmd != null){
			commandTable.put(COMMAND_CLEAN_LOGIN_STATE_VIEW, CleanLoginStateCmd);
		}
		
		ICommand showLoginViewWithoutChangeCmd = generateCommand("com.syvolor.paysdk.command.ShowLoginViewWithoutChangeCmd", classLoader);
		if(showLoginViewWithoutChangeCmd != null){
			commandTable.put(COMMAND_SHOW_LOGIN_VIEW_WITHOUT_CHANGE, showLoginViewWithoutChangeCmd);
		}
		
		ICommand CmdUnzipVObbFiles = generateCommand("com.syvolor.paysdk.command.CmdUnzipVObbFiles", classLoader);
		if(CmdUnzipVObbFiles != null){
			commandTable.put(COMMAND_UNZIP_V_OBB, CmdUnzipVObbFiles);
		}
		
		// GetShaObbListCmd is looked up as COMMAND_GET_FILES_IN_VOBB, whose value is that same
		// upper-case string.
		ICommand getShaObbListCmd = generateCommand("com.syvolor.paysdk.command.GetShaObbListCmd", classLoader);
		if(getShaObbListCmd != null){
			commandTable.put(COMMAND_GET_FILES_IN_VOBB, getShaObbListCmd);
		}
		
		// Stored under the value of COMMAND_GET_CIS, which is GET_DIS.
		ICommand GetCIS = generateCommand("com.syvolor.paysdk.command.GetCIS", classLoader);
		if(GetCIS != null){
			commandTable.put(COMMAND_GET_CIS, GetCIS);
		}
		
		ICommand GetPIS = generateCommand("com.syvolor.paysdk.command.GetPIS", classLoader);
		if(GetPIS != null){
			commandTable.put(COMMAND_GET_PIS, GetPIS);
		}
		
		ICommand showLoginViewWithActivityCmd = generateCommand("com.syvolor.paysdk.command.ShowLoginViewWithActivityCmd", classLoader);
		if(showLoginViewWithActivityCmd != null){
			commandTable.put(COMMAND_SHOW_LOGIN_ACTIVITY, showLoginViewWithActivityCmd);
		}
		
		ICommand GetPuid = generateCommand("com.syvolor.paysdk.command.GetPuid", classLoader);
		if(GetPuid != null){
			commandTable.put(COMMAND_GET_PUID, GetPuid);
		}
		
		ICommand getOnlineParams = generateCommand("com.syvolor.paysdk.command.GetOnlineParams", classLoader);
		if(getOnlineParams != null){
			commandTable.put(COMMAND_GET_ONLINE_PARAMS, getOnlineParams);
		}
		
		ICommand ShowQuitViewCmd = generateCommand("com.syvolor.paysdk.command.ShowQuitViewCmd", classLoader);
		if(ShowQuitViewCmd != null){
			commandTable.put(COMMAND_SHOW_QUIT_VIEW, ShowQuitViewCmd);
		}
		
		ICommand ShowAgreementCmd = generateCommand("com.syvolor.paysdk.command.ShowAgreementCmd", classLoader);
		if(ShowAgreementCmd != null){
			commandTable.put(COMMAND_SHOW_AGREEMENT, ShowAgreementCmd);
		}
		
		ICommand showRegetPswCmd = generateCommand("com.syvolor.paysdk.command.ShowRegetPswCmd", classLoader);
		if(showRegetPswCmd != null){
			commandTable.put(COMMAND_SHOW_REGETPSW_VIEW, showRegetPswCmd);
		}
		
		ICommand ShowFaceBookLikeViewCmd = generateCommand("com.syvolor.paysdk.command.ShowFaceBookLikeViewCmd", classLoader);
		if(ShowFaceBookLikeViewCmd != null){
			commandTable.put(COMMAND_SHOW_FACEBOOK_LIKE_VIEW, ShowFaceBookLikeViewCmd);
		}
		
		ICommand ShowFaceBookShareViewCmd = generateCommand("com.syvolor.paysdk.command.ShowFaceBookShareViewCmd", classLoader);
		if(ShowFaceBookShareViewCmd != null){
			commandTable.put(COMMAND_SHOW_FACEBOOK_SHARE_VIEW, ShowFaceBookShareViewCmd);
		}
		
		ICommand showAccountManageCmd = generateCommand("com.syvolor.paysdk.command.ShowAccountManageCmd", classLoader);
		if(showAccountManageCmd != null){
			commandTable.put(COMMAND_SHOW_ACCOUNT_MANAGE_VIEW, showAccountManageCmd);
		}
		
		ICommand cmdShowCustomerView = generateCommand("com.syvolor.paysdk.command.CmdShowCustomerView", classLoader);
		if(cmdShowCustomerView != null){
			commandTable.put(COMMAND_SHOW_CUSTOMER_SERVICE_VIEW, cmdShowCustomerView);
		}
		
		//下面是每个activity的回调
		ICommand sdkInitFinishedCmd = generateCommand("com.syvolor.paysdk.command.SdkInitFinishedCmd", classLoader);
		if(sdkInitFinishedCmd != null){
			commandTable.put(COMMAND_ON_SDK_INIT_FINISHED, sdkInitFinishedCmd);
		}
		
		// Each lifecycle command below is registered independently. One missing class removes only
		// its own callback, and the others still dispatch.
		ICommand activityOnCreateCmd = generateCommand("com.syvolor.paysdk.command.ActivityOnCreateCmd", classLoader);
		if(activityOnCreateCmd != null){
			commandTable.put(COMMAND_ACTIVITY_ON_CREATE, activityOnCreateCmd);
		}
		
		ICommand activityOnResumeCmd = generateCommand("com.syvolor.paysdk.command.ActivityOnResumeCmd", classLoader);
		if(activityOnResumeCmd != null){
			commandTable.put(COMMAND_ACTIVITY_ON_RESUME, activityOnResumeCmd);
		}
		
		ICommand activityOnPauseCmd = generateCommand("com.syvolor.paysdk.command.ActivityOnPauseCmd", classLoader);
		if(activityOnPauseCmd != null){
			commandTable.put(COMMAND_ACTIVITY_ON_PAUSE, activityOnPauseCmd);
		}
		
		ICommand activityOnStartCmd = generateCommand("com.syvolor.paysdk.command.ActivityOnStartCmd", classLoader);
		if(activityOnStartCmd != null){
			commandTable.put(COMMAND_ACTIVITY_ON_START, activityOnStartCmd);
		}
		
		ICommand activityOnStopCmd = generateCommand("com.syvolor.paysdk.command.ActivityOnStopCmd", classLoader);
		if(activityOnStopCmd != null){
			commandTable.put(COMMAND_ACTIVITY_ON_STOP, activityOnStopCmd);
		}
		
		ICommand activityOnBackPressedCmd = generateCommand("com.syvolor.paysdk.command.ActivityOnBackPressedCmd", classLoader);
		if(activityOnBackPressedCmd != null){
			commandTable.put(COMMAND_ACTIVITY_ON_BACKPRESSED, activityOnBackPressedCmd);
		}
		
		ICommand activityOnDestroyCmd = generateCommand("com.syvolor.paysdk.command.ActivityOnDestroyCmd", classLoader);
		if(activityOnDestroyCmd != null){
			commandTable.put(COMMAND_ACTIVITY_ON_DESTROY, activityOnDestroyCmd);
		}
		
		ICommand activityOnResultCmd = generateCommand("com.syvolor.paysdk.command.ActivityOnResultCmd", classLoader);
		if(activityOnResultCmd != null){
			commandTable.put(COMMAND_ACTIVITY_ON_ACTIVITYRESULT, activityOnResultCmd);
		}
		
		ICommand ActivityOnRoleLoadedCmd = generateCommand("com.syvolor.paysdk.command.ActivityOnRoleLoadedCmd", classLoader);
		if(ActivityOnRoleLoadedCmd != null){
			commandTable.put(COMMAND_ON_ROLELOADED, ActivityOnRoleLoadedCmd);
		}
		
		ICommand startDownloadZipCmd = generateCommand("com.syvolor.paysdk.command.StartDownloadZipCmd", classLoader);
		if(startDownloadZipCmd != null){
			commandTable.put(COMMAND_START_DOWNLOAD_ZIP, startDownloadZipCmd);
		}
		
		// CmdSetBigUnzipFileName is stored under command_set_big_obbfilename, the value of
		// COMMAND_SET_BIG_OBBFILENAME.
		ICommand CmdSetBigUnzipFileName = generateCommand("com.syvolor.paysdk.command.CmdSetBigUnzipFileName", classLoader);
		if(CmdSetBigUnzipFileName != null){
			commandTable.put(COMMAND_SET_BIG_OBBFILENAME, CmdSetBigUnzipFileName);
		}
		
		ICommand unzipExtFile2SpecificFolderCmd = generateCommand("com.syvolor.paysdk.command.UnzipExtFile2SpecificFolderCmd", classLoader);
		if(unzipExtFile2SpecificFolderCmd != null){
			commandTable.put(COMMAND_UNZIP_EXT_FILE2SPECIFIC_FOLDER, unzipExtFile2SpecificFolderCmd);
		}
		
		ICommand unzipExtResourceFiles2SpecificFolderCmd = generateCommand("com.syvolor.paysdk.command.UnzipExtResourceFiles2SpecificFolderCmd", classLoader);
		if(unzipExtResourceFiles2SpecificFolderCmd != null){
			commandTable.put(COMMAND_UNZIP_EXT_RESOURCEFILES2SPECIFIC_FOLDER, unzipExtResourceFiles2SpecificFolderCmd);
		}
		
		ICommand showFacebookActivityCmd = generateCommand("com.syvolor.paysdk.command.ShowFacebookActivityCmd", classLoader);
		if(showFacebookActivityCmd != null){
			commandTable.put(COMMAND_SHOW_FACEBOOK_ACTIVITY, showFacebookActivityCmd);
		}
		
		
		ICommand EvCmdAchievedLevel = generateCommand("com.syvolor.paysdk.command.EvCmdAchievedLevel", classLoader);
		if(EvCmdAchievedLevel != null){
			commandTable.put(COMMAND_EVENT_ACHIEVEDLEVEL, EvCmdAchievedLevel);
		}
		
		ICommand EvCmdCompletedTutorial = generateCommand("com.syvolor.paysdk.command.EvCmdCompletedTutorial", classLoader);
		if(EvCmdCompletedTutorial != null){
			commandTable.put(COMMAND_EVENT_COMPLETEDTUTORIAL, EvCmdCompletedTutorial);
		}
		
		ICommand EvCmdUnLockAchievement = generateCommand("com.syvolor.paysdk.command.EvCmdUnLockAchievement", classLoader);
		if(EvCmdUnLockAchievement != null){
			commandTable.put(COMMAND_EVENT_UNLOCKEDACHIEVEMENT, EvCmdUnLockAchievement);
		}
		
		ICommand EvCmdViewGoods = generateCommand("com.syvolor.paysdk.command.EvCmdViewGoods", classLoader);
		if(EvCmdViewGoods != null){
			commandTable.put(COMMAND_EVENT_VIEWEDGOODS, EvCmdViewGoods);
		}
		
		ICommand ShowFBInviteCmd = generateCommand("com.syvolor.paysdk.command.ShowFBInviteCmd", classLoader);
		if(ShowFBInviteCmd != null){
			commandTable.put(COMMAND_SHOW_FBINVITE_VIEW, ShowFBInviteCmd);
		}
		
		ICommand CmdonRoleLevelUp = generateCommand("com.syvolor.paysdk.command.CmdonRoleLevelUp", classLoader);
		if(CmdonRoleLevelUp != null){
			commandTable.put(COMMAND_onRoleLevelUp, CmdonRoleLevelUp);
		}
		
		ICommand CmdonMission = generateCommand("com.syvolor.paysdk.command.CmdonMission", classLoader);
		if(CmdonMission != null){
			commandTable.put(COMMAND_onMission, CmdonMission);
		}
		
		ICommand CmdonVirtualCurrencyReward = generateCommand("com.syvolor.paysdk.command.CmdonVirtualCurrencyReward", classLoader);
		if(CmdonVirtualCurrencyReward != null){
			commandTable.put(COMMAND_onVirtualCurrencyReward, CmdonVirtualCurrencyReward);
		}
		
		ICommand CmdonItemPurchase = generateCommand("com.syvolor.paysdk.command.CmdonItemPurchase", classLoader);
		if(CmdonItemPurchase != null){
			commandTable.put(COMMAND_onItemPurchase, CmdonItemPurchase);
		}
		
		ICommand CmdonItemUse = generateCommand("com.syvolor.paysdk.command.CmdonItemUse", classLoader);
		if(CmdonItemUse != null){
			commandTable.put(COMMAND_onItemUse, CmdonItemUse);
		}
		
		ICommand CmdonCustomEvent = generateCommand("com.syvolor.paysdk.command.CmdonCustomEvent", classLoader);
		if(CmdonCustomEvent != null){
			commandTable.put(COMMAND_onCustomEvent, CmdonCustomEvent);
		}
		ICommand ShowSocialActivityCmd = generateCommand("com.syvolor.paysdk.command.ShowSocialActivityCmd", classLoader);
		if(ShowSocialActivityCmd != null){
			commandTable.put(COMMAND_showSocialActivity, ShowSocialActivityCmd);
		}
		ICommand OpenFBFansCmd = generateCommand("com.syvolor.paysdk.command.OpenFBFansCmd", classLoader);
		if(OpenFBFansCmd != null){
			commandTable.put(COMMAND_OPEN_FB_FANS, OpenFBFansCmd);
		}
		ICommand GetAccountAvatarCmd = generateCommand("com.syvolor.paysdk.command.GetAccountAvatarCmd", classLoader);
		if(GetAccountAvatarCmd != null){
			commandTable.put(COMMAND_GET_ACCOUNT_AVATAR, GetAccountAvatarCmd);
		}
		
		ICommand BindAccountCmd = generateCommand("com.syvolor.paysdk.command.BindAccountCmd", classLoader);
		if(BindAccountCmd != null){
			commandTable.put(COMMAND_BIND_FB_ACCOUNT, BindAccountCmd);
		}
		
		ICommand CmdSdkSeniorCall = generateCommand("com.syvolor.paysdk.command.CmdSdkSeniorCall", classLoader);
		if(CmdSdkSeniorCall != null){
			commandTable.put(COMMAND_SENIOR_CALL, CmdSdkSeniorCall);
		}
//command_get_fb_all_friends		
		ICommand CmdGetFBFriendList = generateCommand("com.syvolor.paysdk.command.CmdGetFBFriendList", classLoader);
		if(CmdGetFBFriendList != null){
			commandTable.put(COMMAND_GET_FB_ALL_FRIENDS, CmdGetFBFriendList);
		}
//command_check_fb_acceesable		
		ICommand CmdCheckFBAccessable = generateCommand("com.syvolor.paysdk.command.CmdCheckFBAccessable", classLoader);
		if(CmdCheckFBAccessable != null){
			commandTable.put(COMMAND_CHECK_FB_ACCESSABLE, CmdCheckFBAccessable);
		}
		
//command_refresh_fb_token		
		ICommand CmdRefreshFbToken = generateCommand("com.syvolor.paysdk.command.CmdRefreshFbToken", classLoader);
		if(CmdRefreshFbToken != null){
			commandTable.put(COMMAND_REFRESH_FB_TOKEN, CmdRefreshFbToken);
		}
		
//command_invite_fb_friends		
		
		ICommand CmdInviteFbFriends = generateCommand("com.syvolor.paysdk.command.CmdInviteFbFriends", classLoader);
		if(CmdInviteFbFriends != null){
			commandTable.put(COMMAND_INVITE_FB_FRIENDS, CmdInviteFbFriends);
		}

		ICommand ForumUrlCmd = generateCommand("com.syvolor.paysdk.command.ForumUrlCmd", classLoader);
		if(ForumUrlCmd != null){
			commandTable.put(COMMAND_OPEN_FORUM, ForumUrlCmd);
		}
		
		ICommand localPushCmd = generateCommand("com.syvolor.paysdk.command.LocalPushCmd", classLoader);
		if(localPushCmd != null){
			commandTable.put(COMMAND_PUSH_LOCAL, localPushCmd);
		}

		ICommand universalCmd = generateCommand("com.syvolor.paysdk.command.UniversalCmd", classLoader);
		if(universalCmd != null){
			commandTable.put(COMMAND_UNIVERSAL_CALL, universalCmd);
		}
		ICommand checkOnNetCmd = generateCommand("com.syvolor.paysdk.command.CheckOnNetCmd", classLoader);
		if(checkOnNetCmd != null){
			commandTable.put(COMMAND_CHECK_ON_NETWORK, checkOnNetCmd);
		}
		ICommand CmdShouldShowFixView = generateCommand("com.syvolor.paysdk.command.CmdShouldShowFixView", classLoader);
		if(CmdShouldShowFixView != null){
			commandTable.put(COMMAND_SHOULD_SHOW_FIX_VIEW, CmdShouldShowFixView);
		}
		
		ICommand CmdStartFix = generateCommand("com.syvolor.paysdk.command.CmdStartFix", classLoader);
		if(CmdStartFix != null){
			commandTable.put(COMMAND_START_FIX, CmdStartFix);
		}
		ICommand CmdLogoutCurrentAccount = generateCommand("com.syvolor.paysdk.command.CmdLogoutCurrentAccount", classLoader);
		if(CmdLogoutCurrentAccount != null){
			commandTable.put(COMMAND_LOG_OUT_CURRENT_ACCOUNT, CmdLogoutCurrentAccount);
		}
		ICommand UserCenterCmd = generateCommand("com.syvolor.paysdk.command.UserCenterCmd", classLoader);
		if(UserCenterCmd != null){
			commandTable.put(COMMAND_USER_CENTER, UserCenterCmd);
		}
		
		ICommand SysNoticeCmd = generateCommand("com.syvolor.paysdk.command.SysNoticeCmd", classLoader);
		if(SysNoticeCmd != null){
			commandTable.put(COMMAND_SYS_NOTICE, SysNoticeCmd);
		}
		
		ICommand GetDeviceStorageCmd = generateCommand("com.syvolor.paysdk.command.GetDeviceStorageCmd", classLoader);
		if(GetDeviceStorageCmd != null){
			commandTable.put(COMMAND_GET_DEVICE_STORAGE, GetDeviceStorageCmd);
		}
		ICommand GetDeviceFreeStorageCmd = generateCommand("com.syvolor.paysdk.command.GetDeviceFreeStorageCmd", classLoader);
		if(GetDeviceFreeStorageCmd != null){
			commandTable.put(COMMAND_GET_DEVICE_FREE_STORAGE, GetDeviceFreeStorageCmd);
		}

		// ShowGameActivityWebviewCmd is stored under show_game_event_webview, the value of
		// COMMAND_SHOW_EVENT_WEBVIEW.
		ICommand ShowGameActivityWebviewCmd = generateCommand("com.syvolor.paysdk.command.ShowGameActivityWebviewCmd", classLoader);
		if(ShowGameActivityWebviewCmd != null){
			commandTable.put(COMMAND_SHOW_EVENT_WEBVIEW, ShowGameActivityWebviewCmd);
		}

		// Last registration. After it runs, the table holds an entry for each class that loaded.
		// Only the logged exceptions show which ones were skipped.
		ICommand GetRealComponentCmd = generateCommand("com.syvolor.paysdk.command.GetRealComponentCmd", classLoader);
		if(GetRealComponentCmd != null){
			commandTable.put(COMMAND_GET_REAL_COMPONENT, GetRealComponentCmd);
		}
		
	}
	/**
	 * Loads the class by its fully qualified name, creates it with its no-argument constructor and
	 * casts it to ICommand. Any Exception is logged and turns into a null return, for example a
	 * missing class, a class without an accessible no-argument constructor, or a
	 * ClassCastException from one that does not implement ICommand. Errors such as
	 * NoClassDefFoundError or ExceptionInInitializerError are not Exceptions, so they are not
	 * caught. They propagate out of doInit and stop the remaining registrations.
	 */
	private ICommand generateCommand(String commandName, ClassLoader classLoader){
		ICommand command = null;
		try {
			// Class.newInstance also passes on any exception the constructor throws, checked ones
			// included, and the clause below catches those as well.
			command = (ICommand)classLoader.loadClass(commandName).newInstance();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return command;
	}
	/**
	 * Returns the shared instance. init must be called on it before invoke or returnValue;
	 * otherwise the table is empty and every call logs no command.
	 */
	public static CommandManager getInstance(){
		return _instance;
	}
	/**
	 * doInit is private and is called only from here, so this is the only way the table gets its
	 * default entries.
	 */
	public void init(Context context){
		doInit(context);
	}
	/**
	 * Looks up commandName and runs the stored command with invokeParam. Nothing is returned and
	 * nothing is thrown: a missing key logs an error, and any Exception from the command is caught
	 * and logged. The numbered debug lines trace the path. A successful call logs invoke1,
	 * invoke2, invoke3 and invoke5. A failing one adds invoke4 before invoke5, and a missing key
	 * logs only invoke1.
	 */
	public void invoke(String commandName, InvokeParam invokeParam){
		LogUtil.d("invoke1:"+commandName);
		// The code checks containsKey instead of testing get for null, so a key that is present is
		// always dispatched, even if its value were null.
		if(!commandTable.containsKey(commandName)){
			LogUtil.e("no command:"+commandName);
		}else{
			LogUtil.d("invoke2:"+commandName);
			ICommand command = commandTable.get(commandName);
			try {
				LogUtil.d("invoke3:"+commandName);
				command.invoke(invokeParam);
			} catch (Exception e) {
				LogUtil.d("invoke4:"+commandName);
				LogUtil.e(e);
			}
			// Logged on both the success path and the caught-failure path, so this line alone does
			// not show that the command succeeded.
			LogUtil.d("invoke5:"+commandName);
		}
	}
	/**
	 * Asks the command registered under commandName for a value, passing interfaceName and
	 * parameters through unchanged. With no extra arguments, parameters is an empty array. Returns
	 * null when the key is missing or the command throws, so a null result cannot tell those cases
	 * apart from a command that returned null.
	 */
	public Object returnValue(String commandName, String interfaceName, Object... parameters){
		Object result = null;
		if(!commandTable.containsKey(commandName)){
			LogUtil.e("no command:"+commandName);
		}else{
			ICommand command = commandTable.get(commandName);
			try {
				result = command.returnValue(interfaceName, parameters);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		return result;
	}
}
