/*
 * Collects SDK analytics events and hands them to a background thread for caching and batched
 * upload. Report methods build an Event with a name and fields, then call runInService with action
 * 0. That method wraps the event in an Intent, gives it a persisted sequence index and passes it
 * to AnalyzeHandler. On that thread, handleServiceAction adds the event to EventCache and uploads
 * once 20 or more are cached. Action 1, used by flushEventsNow and by the scheduler task set in
 * init, uploads cached events without adding one. init sets up the server time sync, cache and
 * scheduler that these paths rely on.
 */
package com.syvolor.analyze;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.shares.net.shares.service.PS_service;
import com.syvolor.analyze.comman.ActiveTimeScheduler;
import com.syvolor.analyze.comman.Event;
import com.syvolor.analyze.comman.EventSender;
import com.syvolor.analyze.storage.EventCache;
import com.syvolor.bridge.PreferenceUtil;
import com.syvolor.paysdk.component.ActivityClassResolver;
import com.syvolor.paysdk.channel.PermissionChecker;
import com.syvolor.paysdk.permission.PermissionInfo;
import com.syvolor.paysdk.permission.PermissionUtil;

import java.util.List;
import java.util.Map;

/**
 * Singleton reached through getInstance; AnalyzeHandler also uses the holder's INSTANCE directly
 * to process dispatched intents.
 */
public final class AnalyticsReporter {

	long lastUploadTime = -1;

	public static AnalyticsReporter getInstance() {
		return AnalyticsReporterHolder.INSTANCE;
	}

	/**
	 * Holder-class idiom: INSTANCE is created when this nested class is first initialised, which
	 * the JVM performs once and thread-safely.
	 */
	static final class AnalyticsReporterHolder {
		static AnalyticsReporter INSTANCE = new AnalyticsReporter();
	}

	/**
	 * 初始化
	 * @param context
	 */
	public final void init(Context context) {
		// The scheduler task below ends in uploadCachedEvents, which reads EventCache, so the
		// cache is initialised before the scheduler starts and receives that task.
		EventSender.getInstance().syncServerTime(context);
		EventCache.getInstance().init(context);
		ActiveTimeScheduler.getInstance().start(context);
		// The task outlives this call, so it keeps the application context rather than the
		// caller's context, which may be an activity.
		final Context appContext = context.getApplicationContext();
		ActiveTimeScheduler.getInstance().setTask(new Runnable() {
			@Override
			public void run() {
				// Action 1 with no event means a periodic upload of cached events, not a new
				// report.
				AnalyticsReporter.this.runInService(appContext, 1, null);
			}
		});
	}

	//******************************************备份功能***************************************************

	/**
	 * 上报备份完成事件
	 * 
	 * @param context
	 * @param type
	 * @param inner: 是否保存在内部位置
	 */
	public final void reportBackUpSucceed(Context context, String type, boolean inner) {
		// place is "inner" or "global" depending on the inner flag; the same choice is made by the
		// backup failure and read-backup success reports.
		Event event = new Event("on_back_up_succeed", context);
		event.putIfAbsent("type", type);
		if (inner) {
			event.putIfAbsent("place", "inner");
		} else {
			event.putIfAbsent("place", "global");
		}
		runInService(context, 0, event);
	}

	/**
	 * 上报备份失败事件
	 * 
	 * @param context
	 * @param type
	 * @param reason
	 * @param inner: 是否保存在内部位置
	 */
	public final void reportBackUpFail(Context context, String type, String reason, boolean inner) {
		Event event = new Event("on_back_up_fail", context);
		event.putIfAbsent("type", type);
		event.putIfAbsent("reason", reason);
		if (inner) {
			event.putIfAbsent("place", "inner");
		} else {
			event.putIfAbsent("place", "global");
		}
		runInService(context, 0, event);
	}

	/**
	 * 上报备份开始事件
	 * 
	 * @param context
	 * @param type
	 */
	public final void reportBackUpStart(Context context, String type) {
		// Start events carry only the backup type.
		Event event = new Event("on_back_up_start", context);
		event.putIfAbsent("type", type);
		runInService(context, 0, event);
	}

	/**
	 * 上报取出备份开始事件
	 * 
	 * @param context
	 * @param type
	 */
	public final void reportReadBackUpStart(Context context, String type) {
		Event event = new Event("on_read_back_up_start", context);
		event.putIfAbsent("type", type);
		// The storage permission state is stored as the strings "true" or "false", unlike other
		// boolean fields in this class, which are put as booleans.
		boolean hasOuterPermission = PermissionChecker.hasStoragePermission(context);
		event.putIfAbsent("hasOuterPermission", hasOuterPermission ? "true" : "false");
		runInService(context, 0, event);
	}

	/**
	 * 上报取出备份成功的事件
	 * 
	 * @param context
	 * @param type
	 * @param inner: 是否保存在内部位置
	 */
	public final void reportReadBackUpSucceed(Context context, String type, boolean inner) {
		// Same fields as reportBackUpSucceed plus the storage permission state at the time of
		// reading.
		Event event = new Event("on_read_back_up_succeed", context);
		event.putIfAbsent("type", type);
		if (inner) {
			event.putIfAbsent("place", "inner");
		} else {
			event.putIfAbsent("place", "global");
		}
		boolean hasOuterPermission = PermissionChecker.hasStoragePermission(context);
		event.putIfAbsent("hasOuterPermission", hasOuterPermission ? "true" : "false");
		runInService(context, 0, event);
	}

	/**
	 * 上报取出备份失败的事件
	 * 
	 * @param context
	 * @param type
	 * @param reason
	 */
	public final void reportReadBackUpFail(Context context, String type, String reason) {
		Event event = new Event("on_read_back_up_fail", context);
		event.putIfAbsent("type", type);
		event.putIfAbsent("reason", reason);
		// This method has no inner flag, so place is fixed to "global".
		event.putIfAbsent("place", "global");
		boolean hasOuterPermission = PermissionChecker.hasStoragePermission(context);
		event.putIfAbsent("hasOuterPermission", hasOuterPermission ? "true" : "false");
		runInService(context, 0, event);
	}

	//******************************************备份功能***************************************************

	/**
	 * 上报事件
	 * @param context
	 * @param eventName
	 * @param parameters
	 */
	public final void reportEvent(Context context, String eventName, Map<String, Object> parameters) {
		// Creates the event under the caller's name, copies every supplied parameter into it, then
		// queues it like any other report.
		Event event = new Event(eventName, context);
		event.putAllIfAbsent(parameters);
		runInService(context, 0, event);
	}

	/**
	 * 上报事件（不带url）
	 * @param context
	 * @param eventName
	 */
	public final void reportPageEvent(Context context, String eventName) {
		reportPageUrlEvent(context, eventName, "");
	}
	public final void reportPageUrlEvent(Context context, String eventType, String url) {
		Event event = new Event(eventType, context);
		// The report time in epoch milliseconds is stored as a decimal string.
		event.putIfAbsent("currentTime", String.valueOf(System.currentTimeMillis()));
		if (!StringUtil.isBlank(url)) {
			// Drops the query string so parameters are not reported, e.g. "page.html?id=7" becomes
			// "page.html". The test is > 0, so a url that starts with "?" is kept whole, and one
			// with no "?" (index -1) is unchanged.
			int indexOf = url.indexOf("?");
			if (indexOf > 0) {
				url = url.substring(0, indexOf);
			}
			event.putIfAbsent("url", url);
		}
		runInService(context, 0, event);
	}
	public final void reportPageUrlEventWithParams(Context context, String eventType, String url, Map<String, Object> parameters) {
		Event event = new Event(eventType, context);
		event.putIfAbsent("currentTime", String.valueOf(System.currentTimeMillis()));
		if (!StringUtil.isBlank(url)) {
			int indexOf = url.indexOf("?");
			if (indexOf > 0) {
				url = url.substring(0, indexOf);
			}
			event.putIfAbsent("url", url);
		}
		// The caller's parameters are merged after currentTime and url have been added.
		event.putAllIfAbsent(parameters);
		runInService(context, 0, event);
	}

	/**
	 * 上报注册完成的事件
	 * 
	 * @param context
	 * @param registrationMethod
	 */
	public final void reportRegistrationCompleted(Context context, String registrationMethod) {
		Event event = new Event("SDK_fbev_completedRegistration", context);
		event.putIfAbsent("registrationMethod", registrationMethod);
		runInService(context, 0, event);
	}

	/**
	 * 上报用户加入到购物车时候的事件
	 * 
	 * @param context
	 * @param value
	 * @param fb_content_type
	 * @param fb_currency
	 */
	public final void reportAddedToCart(Context context, double value, String fb_content_type, String fb_currency) {
		// value is stored as a double under amount; content type and currency are passed without
		// the blank checks used by the push reports.
		Event event = new Event("SDK_fbev_addedToCart", context);
		event.putIfAbsent("amount", value);
		event.putIfAbsent("ContentType", fb_content_type);
		event.putIfAbsent("currency", fb_currency);
		runInService(context, 0, event);
	}

	/**
	 * 上报用户开始结账时候的事件
	 * 
	 * @param context
	 * @param fb_content_id
	 * @param fb_content_type
	 * @param amount
	 * @param fb_currency
	 */
	public final void reportInitiatedCheckout(Context context, String fb_content_id, String fb_content_type,
			double amount, String fb_currency) {
		Event event = new Event("SDK_fbev_initiatedCheckout", context);
		event.putIfAbsent("ContentType", fb_content_type);
		event.putIfAbsent("amount", amount);
		event.putIfAbsent("currency", fb_currency);
		event.putIfAbsent("contentId", fb_content_id);
		// The checkout event always reports one item with payment info available, whatever the
		// caller passes.
		event.putIfAbsent("numItems", 1);
		event.putIfAbsent("paymentInfoAvailable", true);
		runInService(context, 0, event);
	}

	/**
	 * 上报教程完成的事件
	 * 
	 * @param context
	 * @param success: 是否已完成
	 */
	public final void reportTutorialCompleted(Context context, boolean success) {
		Event event = new Event("SDK_fbev_completedTutorial", context);
		// The flag is converted to 1 or 0 rather than stored as a boolean.
		event.putIfAbsent("completed", success ? 1 : 0);
		runInService(context, 0, event);
	}

	/**
	 * 上报用户游戏内进入第几级时上报
	 * 
	 * @param context
	 * @param level: 当前进入的关卡是多少
	 */
	public final void reportLevelAchieved(Context context, String level) {
		// level is kept as the caller's string, not parsed as a number.
		Event event = new Event("SDK_fbev_achievedLevel", context);
		event.putIfAbsent("level", level);
		runInService(context, 0, event);
	}

	/**
	 * 上报解锁成就的事件
	 * 
	 * @param context
	 * @param fb_description: 当前解锁的是什么
	 */
	public final void reportAchievementUnlocked(Context context, String fb_description) {
		Event event = new Event("SDK_fbev_unlockedAchievement", context);
		event.putIfAbsent("description", fb_description);
		runInService(context, 0, event);
	}

	/**
	 * 查看内容时上报
	 * 
	 * @param context
	 */
	public final void reportContentViewed(Context context) {
		// Carries only the event name and whatever Event builds from the context.
		Event event = new Event("SDK_fbev_viewedContent", context);
		runInService(context, 0, event);
	}

	/**
	 * 上报购买成功
	 * @param context
	 * @param value 交易额
	 * @param fb_currency 货币
	 */
	public final void reportPurchaseSucceeded(Context context, double value, String fb_currency) {
		// Same amount and currency keys as the cart and checkout reports.
		Event event = new Event("SDK_fbev_purchaseSuc", context);
		event.putIfAbsent("amount", value);
		event.putIfAbsent("currency", fb_currency);
		runInService(context, 0, event);
	}

	/**
	 * Push初始化成功时的事件
	 * @param context
	 * @param deviceToken
	 * @param endpointid
	 * @param appId
	 */
	public final void reportPushInitSucceeded(Context context, String deviceToken, String endpointid, String appId) {
		Event event = new Event("SDK_pinpoinInitSucceed", context);
		// Each id is added only when non-blank, so a missing value leaves its key out instead of
		// sending an empty string.
		if (!StringUtil.isBlank(endpointid)) {
			event.putIfAbsent("endpointid", endpointid);
		}
		if (!StringUtil.isBlank(deviceToken)) {
			event.putIfAbsent("deviceToken", deviceToken);
		}
		if (!StringUtil.isBlank(appId)) {
			event.putIfAbsent("appid", appId);
		}
		runInService(context, 0, event);
	}

	/**
	 * 当收到Push消息的时候上报
	 * 
	 * @param context
	 * @param msgId
	 * @param groupId
	 */
	public final void reportPushReceived(Context context, String msgId, String groupId) {
		// Message and group ids use the keys msgID and groupID, shared by the other push reports.
		Event event = new Event("SDK_receivePushMsg", context);
		if (!StringUtil.isBlank(msgId)) {
			event.putIfAbsent("msgID", msgId);
		}
		if (!StringUtil.isBlank(groupId)) {
			event.putIfAbsent("groupID", groupId);
		}
		runInService(context, 0, event);
	}

	/**
	 * 当远程推送消息过来时候，上报当前远程通道收到Push消息
	 * 
	 * @param context
	 * @param from
	 * @param data
	 * @param groupId
	 * @param msgId
	 */
	public final void reportGcmMessage(Context context, String from, Bundle data, String groupId, String msgId) {
		// Building and queuing are wrapped so an exception while reporting a push message is not
		// thrown back to the push-handling caller.
		try {
			Event event = new Event("SDK_onGetGcmMsg", context);
			if (!TextUtils.isEmpty(from)) {
				event.putIfAbsent("from", from);
			}
			if (data != null) {
				event.putIfAbsent("data", data);
			}
			if (!StringUtil.isBlank(msgId)) {
				event.putIfAbsent("msgID", msgId);
			}
			if (!StringUtil.isBlank(groupId)) {
				event.putIfAbsent("groupID", groupId);
			}
			// Adds the push token saved in preferences, if there is one.
			attachLocalGcmToken(context, event);
			runInService(context, 0, event);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the token saved under push_key_gcm_token and adds it as localGcmToken only when
	 * non-blank; a null context or a failed preference read leaves the event unchanged.
	 */
	private static void attachLocalGcmToken(Context context, Event event) {
		if (context == null) {
			return;
		}
		try {
			String localGcmToken = PreferenceUtil.getString(context, "push_key_gcm_token", "");
			if (!StringUtil.isBlank(localGcmToken)) {
				event.putIfAbsent("localGcmToken", localGcmToken);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 当本地推送消息过来时候，上报收到Push消息
	 * 
	 * @param context
	 * @param from
	 * @param data
	 * @param groupId
	 * @param msgId
	 */
	public final void reportLocalGcmMessage(Context context, String from, Bundle data, String groupId, String msgId) {
		// Same fields and token lookup as reportGcmMessage; only the event name differs.
		try {
			Event event = new Event("SDK_onGetGcmMsgFromLocal", context);
			if (!TextUtils.isEmpty(from)) {
				event.putIfAbsent("from", from);
			}
			if (data != null) {
				event.putIfAbsent("data", data);
			}
			if (!StringUtil.isBlank(msgId)) {
				event.putIfAbsent("msgID", msgId);
			}
			if (!StringUtil.isBlank(groupId)) {
				event.putIfAbsent("groupID", groupId);
			}
			attachLocalGcmToken(context, event);
			runInService(context, 0, event);
		} catch (Exception e) {
		}
	}

	/**
	 * 当Google推送消息过来时候，上报收到Push消息
	 */
	public final void reportGoogleGcmMessage(Context context, String from, Bundle data, String groupId, String msgId) {
		// Same fields and token lookup as reportGcmMessage; only the event name differs.
		try {
			Event event = new Event("SDK_onGetGcmMsgFromGoogle", context);
			if (!TextUtils.isEmpty(from)) {
				event.putIfAbsent("from", from);
			}
			if (data != null) {
				event.putIfAbsent("data", data);
			}
			if (!StringUtil.isBlank(msgId)) {
				event.putIfAbsent("msgID", msgId);
			}
			if (!StringUtil.isBlank(groupId)) {
				event.putIfAbsent("groupID", groupId);
			}
			attachLocalGcmToken(context, event);
			runInService(context, 0, event);
		} catch (Exception e) {
		}
	}

	/**
	 * 当远程推送消息过来时候，上报当前远程通道异常
	 * 
	 * @param context
	 * @param from
	 * @param data
	 */
	public final void reportGcmMessageError(Context context, String from, Bundle data) {
		// The error report carries only the sender and the raw data bundle, without message ids or
		// the saved token.
		try {
			Event event = new Event("SDK_onGetGcmMsgErr", context);
			if (!TextUtils.isEmpty(from)) {
				event.putIfAbsent("from", from);
			}
			if (data != null) {
				event.putIfAbsent("data", data);
			}
			runInService(context, 0, event);
		} catch (Exception e) {
		}
	}

	/**
	 * 开始请求Google Gcm token
	 * @param context 
	 */
	public final void reportGcmTokenStart(Context context) {
		// Token lifecycle markers like this carry no fields of their own.
		try {
			Event event = new Event("SDK_onStartGetGcmToken", context);
			runInService(context, 0, event);
		} catch (Exception e) {
		}
	}

	/**
	 * 获取Google gcm token成功
	 */
	public final void reportGcmTokenSuccess(Context context) {
		try {
			Event event = new Event("SDK_onGetGcmTokenSuccess", context);
			runInService(context, 0, event);
		} catch (Exception e) {
		}
	}

	/**
	 * 获取Google gcm token失败
	 */
	public final void reportGcmTokenFail(Context context) {
		try {
			Event event = new Event("SDK_onGetGcmTokenFail", context);
			runInService(context, 0, event);
		} catch (Exception e) {
		}
	}

	/**
	 * 开始上传gcm token 给服务器
	 * @param context 
	 */
	public final void reportGcmTokenSendStart(Context context) {
		try {
			Event event = new Event("SDK_onStartSendGcmTokenToServer", context);
			runInService(context, 0, event);
		} catch (Exception e) {
		}
	}

	/**
	 * 上传gcm token结果
	 * @param context 
	 * @param code 
	 * @param result 
	 * @param e 
	 */
	public final void reportGcmTokenSendResult(Context context, int code, String result, Exception e) {
		// code is always recorded; result only when non-blank, and the exception message under es
		// only when an exception is given.
		try {
			Event event = new Event("SDK_onGetSendGcmTokenToServerResult", context);
			if (!StringUtil.isBlank(result)) {
				event.putIfAbsent("result", result);
			}
			event.putIfAbsent("code", code);
			if (e != null) {
				// getMessage is guarded on its own so a failure there drops only the es field, not
				// the whole report.
				try {
					String es = e.getMessage();
					event.putIfAbsent("es", es);
				} catch (Exception ex) {
				}
			}
			runInService(context, 0, event);
		} catch (Exception e1) {
		}
	}

	/**
	 * 上传gcm token结果（带重试次数）
	 * @param context 
	 * @param code 
	 * @param result 
	 * @param retryTime 
	 * @param e 
	 */
	public final void reportGcmTokenSendRetryResult(Context context, int code, String result, int retryTime, Exception e) {
		try {
			// Uses the same event name as reportGcmTokenSendResult and adds retryTime so retried
			// uploads can be told apart.
			Event event = new Event("SDK_onGetSendGcmTokenToServerResult", context);
			if (!StringUtil.isBlank(result)) {
				event.putIfAbsent("result", result);
			}
			event.putIfAbsent("code", code);
			if (e != null) {
				try {
					String es = e.getMessage();
					event.putIfAbsent("es", es);
				} catch (Exception ex) {
				}
			}
			event.putIfAbsent("retryTime", retryTime);
			runInService(context, 0, event);
		} catch (Exception e1) {
		}
	}

	/**
	 * 开始请求ppid
	 * @param context
	 */
	public final void reportPpidStart(Context context) {
		// Lifecycle markers for the ppid request carry only the event name.
		try {
			Event event = new Event("SDK_onStartGetPPid", context);
			runInService(context, 0, event);
		} catch (Exception e) {
		}
	}

	/**
	 * 获取ppid成功
	 */
	public final void reportPpidSuccess(Context context) {
		try {
			Event event = new Event("SDK_onGetPPidSuccess", context);
			runInService(context, 0, event);
		} catch (Exception e) {
		}
	}

	/**
	 * 获取ppid失败
	 */
	public final void reportPpidFail(Context context) {
		try {
			Event event = new Event("SDK_onGetPPidFail", context);
			runInService(context, 0, event);
		} catch (Exception e) {
		}
	}

	/**
	 * 点击切换账号
	 * @param context
	 */
	public final void reportSwitchAccountClick(Context context) {
		// Account actions are reported as bare named events, guarded like the push reports.
		try {
			Event event = new Event("SDK_onClickSwitchAccount", context);
			runInService(context, 0, event);
		} catch (Exception e) {
		}
	}

	/**
	 * 登出当前账号
	 * @param context
	 */
	public final void reportLogoutAccount(Context context) {
		try {
			Event event = new Event("SDK_onLogoutCurrentAccount", context);
			runInService(context, 0, event);
		} catch (Exception e) {
		}
	}

	/**
	 * 清除登录状态
	 * @param context
	 */
	public final void reportLogInStateCleaned(Context context) {
		try {
			Event event = new Event("SDK_onCleanLogInState", context);
			runInService(context, 0, event);
		} catch (Exception e) {
		}
	}

	/**
	 * 点击Push通知之后直接去游戏
	 * 
	 * @param context
	 * @param msgID
	 * @param groupID
	 * @param campaignId
	 * @param title
	 */
	public final void reportPushClickStartGame(Context context, String msgID, String groupID, String campaignId, String title) {
		// Ids and title are each added only when non-blank.
		Event event = new Event("SDK_clickPushStartGame", context);
		if (!StringUtil.isBlank(msgID)) {
			event.putIfAbsent("msgID", msgID);
		}
		if (!StringUtil.isBlank(groupID)) {
			event.putIfAbsent("groupID", groupID);
		}
		if (!StringUtil.isBlank(campaignId)) {
			event.putIfAbsent("campaignID", campaignId);
		}
		if (!StringUtil.isBlank(title)) {
			event.putIfAbsent("title", title);
		}
		runInService(context, 0, event);
	}

	/**
	 * 判断是否需要展示Push
	 * @param msgID
	 * @param groupID
	 * @param campaignId
	 * @param shouldShowPush
	 */
	public final void reportShouldShowPush(Context context, String msgID, String groupID, String campaignId, boolean shouldShowPush) {
		Event event = new Event("SDK_ifShouldShowPush", context);
		// The decision is stored as a boolean and is present even when every id is blank.
		event.putIfAbsent("shouldShow", shouldShowPush);
		if (!StringUtil.isBlank(msgID)) {
			event.putIfAbsent("msgID", msgID);
		}
		if (!StringUtil.isBlank(groupID)) {
			event.putIfAbsent("groupID", groupID);
		}
		if (!StringUtil.isBlank(campaignId)) {
			event.putIfAbsent("campaignID", campaignId);
		}
		runInService(context, 0, event);
	}

	/**
	 * push展示结果
	 * @param msgID
	 * @param groupID
	 * @param campaignId
	 * @param showSucceed
	 * @param reason
	 */
	public final void reportShowPushResult(Context context, String msgID, String groupID, String campaignId, boolean showSucceed, String reason) {
		// showSucceed is always stored; reason and ids only when non-blank.
		Event event = new Event("SDK_ifShowSucceed", context);
		event.putIfAbsent("showSucceed", showSucceed);
		if (!StringUtil.isBlank(msgID)) {
			event.putIfAbsent("msgID", msgID);
		}
		if (!StringUtil.isBlank(groupID)) {
			event.putIfAbsent("groupID", groupID);
		}
		if (!StringUtil.isBlank(campaignId)) {
			event.putIfAbsent("campaignID", campaignId);
		}
		if (!StringUtil.isBlank(reason)) {
			event.putIfAbsent("reason", reason);
		}
		runInService(context, 0, event);
	}

	/**
	 * 立即将缓存的事件上传
	 */
	public final void flushEventsNow(Context context) {
		// Action 1 skips caching and goes straight to an upload attempt on the analytics thread.
		runInService(context, 1, null);
	}

	/**
	 * Uploads the events EventCache returns as stale. The upload runs only on the analytics
	 * thread: called from any other thread, it re-enters through runInService with action 1.
	 */
	private void uploadCachedEvents(Context context) {
		if (!AnalyzeHandler.isAnalyzeThread()) {
			runInService(context, 1, null);
		} else {
			// The batch is captured in a final list so both callbacks act on exactly the events
			// that were sent, not on events cached later.
			final List<Event> cachedEvents = EventCache.getInstance().getStaleEvents();
			if (cachedEvents.size() > 0) {
				EventSender.getInstance().sendEvents(context, cachedEvents, new EventSender.Callback() {
					@Override
					public void onSuccess() {
						// Success removes only this batch; events added while sending stay cached.
						EventCache.getInstance().removeAll(cachedEvents);
					}

					@Override
					public void onFailure() {
						// On failure each event records this attempt's time, and any event that is
						// then over its limit is removed from the cache.
						boolean hasTooManyRetry = false;
						long currTime = System.currentTimeMillis();
						for (Event event : cachedEvents) {
							event.recordSend(currTime);
							boolean tooManyFailure = event.isOverLimit();
							if (tooManyFailure) {
								EventCache.getInstance().remove(event);
								hasTooManyRetry = true;
							}
						}
						// A timed retry happens only if no event hit its limit this round. Three
						// failing events with none over the limit retry in 20 s; if one is over
						// the limit it is dropped and no timed retry follows, so the rest wait for
						// the next size trigger, flush or scheduler run.
						if (!hasTooManyRetry) {
							// The retry is posted to the main thread after 20000 ms; there
							// isAnalyzeThread is false, so uploadCachedEvents routes itself back
							// to the analytics thread.
							ThreadUtil2.postOnMainThreadDelayed(new Runnable() {
								@Override
								public void run() {
									uploadCachedEvents(context);
								}
							}, 20000);
						}
					}
				});
			}
		}
	}

	/**
	 * 在Service中运行某个事件
	 * 
	 * @param context
	 * @param action
	 * @param event
	 */
	private void runInService(Context context, int action, Event event) {
		// No service is started here: the Intent only carries the action and event to
		// AnalyzeHandler.dispatch, which queues it for the analytics thread. Any Exception is
		// logged and dropped, so reporting does not throw to callers.
		try {
			// A null context ends the call before an event index is used or anything is queued.
			if (context == null) {
				LogUtil.d("runInService context null");
				return;
			}
			ActivityClassResolver.getInstance();
			Intent intent = new Intent(context, ActivityClassResolver.resolveClass(context, PS_service.class));
			// Marks the intent as an analytics request; the extras analyze_event, analyze_oncheck
			// and analyze_action are read back by dispatch and handleServiceAction.
			intent.putExtra("com.intent.analyze", true);
			if (event != null) {
				intent.putExtra("analyze_event", event);
				// The sent state travels as a separate extra so the receiving side can call
				// markSent on the event it unpacks.
				if (event.isSent()) {
					intent.putExtra("analyze_oncheck", event.isSent());
				}
			}
			intent.putExtra("analyze_action", action);
			// The index is assigned before dispatch hands the intent to the analytics thread.
			assignEventIndex(context, event);
			AnalyzeHandler.getInstance().dispatch(intent, context);
		} catch (Exception e) {
			Log.e("djtest", "runInServiceException");
		}
	}

	/**
	 * 为每个事件分配一个Index，这个序号是递增且循环往复的
	 * @param context
	 * @param event
	 */
	private synchronized void assignEventIndex(Context context, Event event) {
		if (event == null) {
			return;
		}
		// An event that already has eventIndex keeps it, so re-reporting the same Event object
		// does not use up a new number.
		Object existedEventIndex = event.getData().opt("eventIndex");
		if (existedEventIndex == null) {
			// Takes the stored counter as this event's index, then stores counter + 1: stored 41
			// gives the event 41 and leaves 42. At Integer.MAX_VALUE the next stored value is 0,
			// so the counter never overflows to a negative number. synchronized keeps two reports
			// from taking the same number between the read and the write.
			int eventIndex = readEventIndex(context);
			event.putIfAbsent("eventIndex", eventIndex);
			try {
				SharedPreferences sp = context.getSharedPreferences("PREF_EVENT", Context.MODE_PRIVATE);
				int currIndex = sp.getInt("KEY_EVENT_INDEX", 0);
				// commit writes synchronously, so the next read sees the new value before the lock
				// is released.
				sp.edit().putInt("KEY_EVENT_INDEX", currIndex == Integer.MAX_VALUE ? 0 : currIndex + 1).commit();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns -1 when there is no context or the preference read fails, so such an event gets
	 * index -1 instead of a sequence number.
	 */
	private static int readEventIndex(Context context) {
		if (context == null) {
			return -1;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("PREF_EVENT", Context.MODE_PRIVATE);
			return sp.getInt("KEY_EVENT_INDEX", 0);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 处理action
	 * @param intent
	 * @param context 
	 */
	public final void handleServiceAction(Intent intent, Context context) {
		// Runs on the analytics thread, called from AnalyzeHandler. A missing action extra reads
		// as -1 and is ignored.
		int action = intent.getIntExtra("analyze_action", -1);
		switch (action) {
		case 0:
			// Restores the sent state carried in analyze_oncheck onto the unpacked event.
			Event event = (Event) intent.getParcelableExtra("analyze_event");
			if (event != null) {
				boolean isSent = intent.getBooleanExtra("analyze_oncheck", false);
				if (isSent) {
					event.markSent();
				}
			}
			EventCache.getInstance().add(event);
			// Caching alone does not upload: the batch goes out once the cache holds 20 or more
			// events, so the 20th add triggers it and the 19th does not.
			if (EventCache.getInstance().size() >= 20) {
				uploadCachedEvents(context);
			}
			break;
		// Upload requested by flushEventsNow, the scheduler task or the retry path, regardless of
		// cache size.
		case 1:
			uploadCachedEvents(context);
			break;
		default:
			break;
		}
	}

	/**
	 * 上报评分反馈
	 * @param context 
	 * @param puid 
	 * @param gameUid 
	 * @param feedback 
	 * @param rate 
	 * @param userRate 
	 */
	public final void reportRatingFeedback(Context context, String puid, String gameUid, String feedback,
			float rate, int userRate) {
		Event event = new Event("SDK_askToRate_feedback", context);
		if (!StringUtil.isBlank(puid)) {
			event.putIfAbsent("puid", puid);
		}
		if (!StringUtil.isBlank(gameUid)) {
			event.putIfAbsent("gameuid", gameUid);
		}
		if (!StringUtil.isBlank(feedback)) {
			event.putIfAbsent("feedback", feedback);
		}
		// The two numeric ratings are always stored, while the text fields are added only when
		// non-blank.
		event.putIfAbsent("rating", rate);
		event.putIfAbsent("ratingByUser", userRate);
		runInService(context, 0, event);
	}

	/**
	 * 当创建好puid的时候上报
	 */
	public final void reportPuidCreated(Context context, String puid) {
		// The new id goes under the generic key value, as in reportOpenIdCreated and
		// reportPuidFromOuter.
		Event event = new Event("SDK_puid_create_new", context);
		if (!StringUtil.isBlank(puid)) {
			event.putIfAbsent("value", puid);
		}
		runInService(context, 0, event);
	}

	/**
	 * 当创建好openId的时候上报
	 *
	 * @param context
	 * @param openId
	 */
	public final void reportOpenIdCreated(Context context, String openId) {
		Event event = new Event("SDK_openId_create_new", context);
		if (!StringUtil.isBlank(openId)) {
			event.putIfAbsent("value", openId);
		}
		runInService(context, 0, event);
	}

	/**
	 * 当检查obb权限时候，说明需不需要权限
	 */
	public final void reportObbPermissionCheck(Context context, boolean needPermission) {
		// The flag is stored as a boolean under isNeedPermission.
		Event event = new Event("SDK_obb_permission_check", context);
		event.putIfAbsent("isNeedPermission", needPermission);
		runInService(context, 0, event);
	}

	/**
	 * @param context
	 * @param event
	 */
	public final void reportDialogState(Context context, Event event) {
		// These permission reports take an Event built by the caller, for example one from
		// buildEvent, and add the current rationale state before queuing it.
		boolean isSystemDialogCanPop = PermissionUtil.shouldShowRationale(context);
		event.putIfAbsent("isSystemDialogCanPop", isSystemDialogCanPop);
		runInService(context, 0, event);
	}

	/**
	 * @param context
	 * @param event
	 * @param i 
	 */
	public final void reportPermissionStep(Context context, Event event, int i) {
		boolean isSystemDialogCanPop = PermissionUtil.shouldShowRationale(context);
		event.putIfAbsent("isSystemDialogCanPop", isSystemDialogCanPop);
		event.putIfAbsent("step", i);
		// result is whether WRITE_EXTERNAL_STORAGE is granted when the report is made.
		event.putIfAbsent("result", PermissionUtil.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE"));
		runInService(context, 0, event);
	}

	/**
	 * @param context
	 * @param event
	 * @param dialogType
	 * @param dialogChoice
	 * @param step
	 */
	public final void reportPermissionDialog(Context context, Event event, String dialogType, String dialogChoice, int step) {
		// The grant and rationale state are read when the report is made, alongside the dialog
		// type, choice and step.
		event.putIfAbsent("dialogType", dialogType);
		event.putIfAbsent("dialogChoice", dialogChoice);
		event.putIfAbsent("step", step);
		event.putIfAbsent("isgranted", PermissionUtil.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE"));
		event.putIfAbsent("isSystemDialogCanPop", PermissionUtil.shouldShowRationale(context));
		runInService(context, 0, event);
	}

	/**
	 * @param context 
	 * @param event 
	 * @param dialogChoice 
	 * @param step 
	 */
	public final void reportPermissionChoice(Context context, Event event, String dialogChoice, int step) {
		// Unlike reportPermissionDialog, no permission state is read; only the choice and step are
		// added.
		event.putIfAbsent("dialogChoice", dialogChoice);
		event.putIfAbsent("step", step);
		runInService(context, 0, event);
	}

	/**
	 * @param context 
	 * @param event 
	 */
	public final void reportEventObject(Context context, Event event) {
		// Queues a fully built event without adding fields.
		runInService(context, 0, event);
	}

	/**
	 * 从外部取出puid时候进行上报
	 *
	 * @param context
	 * @param puid
	 * @param analyzePlace
	 */
	public final void reportPuidFromOuter(Context context, String puid, String analyzePlace) {
		Event event = new Event("SDK_read_puid_from_outer", context);
		// puid and place are put without blank checks, unlike reportPuidCreated.
		event.putIfAbsent("value", puid);
		event.putIfAbsent("place", analyzePlace);
		runInService(context, 0, event);
	}

	/**
	 * @param context 
	 * @param event 
	 * @param eShort 
	 * @param eDetail 
	 */
	public final void reportErrorEvent(Context context, Event event, String eShort, String eDetail) {	
		// Adds a short and a detailed error text to a caller-built event.
		event.putIfAbsent("eShort", eShort);
		event.putIfAbsent("eDetail", eDetail);
		runInService(context, 0, event);
	}

	/**
	 * Static factory for the permission reports: creates a named event, copies every entry of
	 * pInfo.toMap into it and returns it without queuing.
	 */
	public static Event buildEvent(Context context, String event, PermissionInfo pInfo) {
		Event analEvent = new Event(event, context);
		final Map<String, Object> map = pInfo.toMap();
		analEvent.putAllIfAbsent(map);
		return analEvent;
	}

	/**
	 * The paired cancel and finish reports below carry no extra fields; each differs only in its
	 * event name.
	 */
	public final void reportVisitorCancel(Context context) {
		Event event = new Event("SDK_visitor_cancel_func", context);
		runInService(context, 0, event);
	}

	public final void reportVisitorFinish(Context context) {
		Event event = new Event("SDK_visitor_finishask_func", context);
		runInService(context, 0, event);
	}

	public final void reportObbFinish(Context context) {
		Event event = new Event("SDK_obb_finishask_func", context);
		runInService(context, 0, event);
	}

	public final void reportImgCancel(Context context) {
		Event event = new Event("SDK_img_cancel_func", context);
		runInService(context, 0, event);
	}

	public final void reportImgFinish(Context context) {
		Event event = new Event("SDK_img_finishask_func", context);
		runInService(context, 0, event);
	}

	public final void reportAccountCancel(Context context) {
		Event event = new Event("SDK_account_cancel_func", context);
		runInService(context, 0, event);
	}

	public final void reportAccountFinish(Context context) {
		Event event = new Event("SDK_account_finishask_func", context);
		runInService(context, 0, event);
	}

	public final void reportSaveShootCancel(Context context) {
		Event event = new Event("SDK_saveshoot_cancel_func", context);
		runInService(context, 0, event);
	}

	public final void reportSaveShootFinish(Context context) {
		Event event = new Event("SDK_saveshoot_finishask_func", context);
		runInService(context, 0, event);
	}

	public final void reportDownloadForceCancel(Context context) {
		Event event = new Event("SDK_downloadforce_cancel_func", context);
		runInService(context, 0, event);
	}

	public final void reportDownloadForceFinish(Context context) {
		Event event = new Event("SDK_downloadforce_finishask_func", context);
		runInService(context, 0, event);
	}

	
}
