/*
 * Static hub that stores the host game's listeners and session state and turns SDK events into
 * calls on those listeners. Setters register listeners. Each notify method checks its listener for
 * null, calls it, and catches and logs any Throwable so that a listener fault does not escape into
 * the SDK's flow. notifyLoginSuccess is the heaviest path: it marks the session as logged in,
 * persists auto-login and the global code, calls the login listener, writes session cookies and
 * webview headers, and then queues a check for unhandled Google Play purchases. The global code
 * and auto-login live in preferences; everything else lives only in static fields for the life of
 * the process.
 */
package com.syvolor.paysdk.callback;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.syvolor.common.util.HttpHeaderUtil;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.config.GamiInitParams;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.interfaces.BindFaceBookCallbackListener;
import com.lanvevex.paysdk.interfaces.CMCallbackListener;
import com.lanvevex.paysdk.interfaces.CheckFbBindInfoCallbackListener;
import com.lanvevex.paysdk.interfaces.FaceBookLikeCallbaskListener;
import com.lanvevex.paysdk.interfaces.FaceBookShareCallbaskListener;
import com.lanvevex.paysdk.interfaces.FacebookGiftListener;
import com.lanvevex.paysdk.interfaces.InitCallbackListener;
import com.lanvevex.paysdk.interfaces.LoginCallbackListener;
import com.lanvevex.paysdk.interfaces.LoginWithActivityCallbackListener;
import com.lanvevex.paysdk.interfaces.OnlineParamsCallbackListener;
import com.lanvevex.paysdk.interfaces.OrderCallbackListener;
import com.lanvevex.paysdk.interfaces.RoleLoadedCallbackListener;
import com.lanvevex.paysdk.wallet.GooglePayActivity;
import com.lanvevex.paysdk.wallet.GooglePayInfo;
import com.lanvevex.paysdk.wallet.GooglePayRecordHelper;
import com.lanvevex.paysdk.wallet.GooglePayService;
import com.lanvevex.paysdk.webviews.WebviewCallback;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.SyvolorInitPermissionActivity;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.command.GetAccountAvatarCmd;
import com.syvolor.paysdk.config.SyvolorGameConfig;
import com.syvolor.paysdk.func.PayFlow;
import com.syvolor.paysdk.view.DialogAskToBindAccount;
import com.syvolor.paysdk.wallet.LostPurchaseRecovery;
import com.stone.endpoints.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicHeader;

public final class SdkCallbackManager {

	/**
	 * Cleared by disable and overwritten by setLoggedIn, so a later login or logout resets it.
	 */
	private static boolean enabled = true;

	public static String getLastUserId() {
		return lastUserId;
	}

	public static void setLastUserId(String lastUserId) {
		SdkCallbackManager.lastUserId = lastUserId;
	}

	/**
	 * Stored in the IFManager preferences file under global_code; reads return 0 when nothing has
	 * been written.
	 */
	public static void setGlobalCode(Context context, int status) {
		PrefsUtil.putInt(context, "IFManager", "global_code", status);
	}

	public static int getGlobalCode(Context context) {
		return PrefsUtil.getInt(context, "IFManager", "global_code", 0);
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void disable() {
		SdkCallbackManager.enabled = false;
	}

	/**
	 * Kept in default shared preferences under the same key that isAutoLogin reads, so the two key
	 * strings must stay identical.
	 */
	public static void setAutoLogin(Context context, boolean enabled) {
		PrefsUtil.putDefaultBoolean(context, "const_eable_auto_login", enabled);
	}

	/**
	 * Defaults to true when nothing has been stored yet.
	 */
	public static boolean isAutoLogin(Context context) {
		return PrefsUtil.getDefaultBoolean(context, "const_eable_auto_login", true);
	}

	public static boolean isNeedRelogin() {
		return needRelogin;
	}

	public static void setNeedRelogin(boolean needRelogin) {
		SdkCallbackManager.needRelogin = needRelogin;
	}

	public static void setInitParams(GamiInitParams params) {
		SdkCallbackManager.initParams = params;
	}

	public static OrderCallbackListener getOrderListener() {
		return orderListener;
	}

	public static void setCheckFbBindListener(CheckFbBindInfoCallbackListener listener) {
		checkFbBindListener = listener;
	}

	public static CheckFbBindInfoCallbackListener getCheckFbBindListener() {
		return checkFbBindListener;
	}

	public static void setBindFaceBookListener(BindFaceBookCallbackListener listener) {
		bindFaceBookListener = listener;
	}

	public static BindFaceBookCallbackListener getBindFaceBookListener() {
		return bindFaceBookListener;
	}

	public static void setOrderListener(OrderCallbackListener orderListener) {
		SdkCallbackManager.orderListener = orderListener;
	}

	public static void setGiftListener(FacebookGiftListener giftListener) {
		SdkCallbackManager.giftListener = giftListener;
	}

	public static LoginCallbackListener getLoginListener() {
		return loginListener;
	}

	public static LoginWithActivityCallbackListener getLoginWithActivityListener() {
		return loginWithActivityListener;
	}

	public static void setLoginListener(LoginCallbackListener lisenner) {
		SdkCallbackManager.loginListener = lisenner;
	}

	public static void setLoginWithActivityListener(LoginWithActivityCallbackListener lisenner) {
		SdkCallbackManager.loginWithActivityListener = lisenner;
	}

	public static void setInitListener(InitCallbackListener listener) {
		SdkCallbackManager.initListener = listener;
	}

	public static void setCMListener(CMCallbackListener listener) {
		SdkCallbackManager.cmListener = listener;
	}

	public static CMCallbackListener getCMListener() {
		return cmListener;
	}

	public static void setRoleLoadedListener(RoleLoadedCallbackListener listener) {
		SdkCallbackManager.roleLoadedListener = listener;
	}

	public static void setWebViewManager(WebviewCallback manager) {
		SdkCallbackManager.webViewManager = manager;
	}

	/**
	 * Read by the delayed bind prompt in notifyOrderResult, so it has to be assigned before an
	 * order result with code 3 arrives.
	 */
	public static Context appContext;

	public static View.OnClickListener getMenuClickListener() {
		return menuClickListener;
	}

	public static void setMenuClickListener(View.OnClickListener menuClickListener) {
		SdkCallbackManager.menuClickListener = menuClickListener;
	}

	public static void setOnlineParamsListener(OnlineParamsCallbackListener onlineParamsListener) {
		SdkCallbackManager.onlineParamsListener = onlineParamsListener;
	}

	/**
	 * A null accountInfo is routed to notifyLoginFailed. isAutoLogin only decides whether the
	 * toast animation ids are looked up. The whole body sits inside one catch of Throwable, so an
	 * error in any step is logged and every later step is skipped.
	 */
	public static void notifyLoginSuccess(final Context context, AccountInfo accountInfo, boolean isAutoLogin) {

		try {
			if (accountInfo != null) {
				// setLoggedIn also sets enabled back to true.
				setLoggedIn(true);
				setAutoLogin(context, true);
				setGlobalCode(context, 2);

				LogUtil.d("callBackLoginSuccess1");

				GetAccountAvatarCmd.HasLoginSucceed = true;

				// 成功
				if (loginListener != null) {
					// Code 0 is reported before cookies and headers are updated for the new
					// session.
					loginListener.onLoginCallback(0,
							accountInfo.getPreferredUid(), accountInfo.getSessionToken());
				}

				LogUtil.d("callBackLoginSuccess2");

				// CookieSyncManager.createInstance must run before the getInstance().sync() call
				// below, which otherwise throws IllegalStateException.
				CookieSyncManager.createInstance(context);
				// All cookies go to the same domain. For example, a game uid of 42 produces
				// "gameuid=42", followed by sessiontoken and, when a fingerprint is available,
				// puid.
				CookieManager.getInstance().setCookie(UrlConfig.getCookieDomain(),
						String.format("gameuid=%s", accountInfo.getGameUid()));
				CookieManager.getInstance().setCookie(UrlConfig.getCookieDomain(),
						String.format("sessiontoken=%s", accountInfo.getSessionToken()));

				FingerInfo fi = FingerInfo.getFinger(context);
				if (fi != null)
					CookieManager.getInstance().setCookie(UrlConfig.getCookieDomain(),
							String.format("puid=%s", fi.getUid(context)));
				else
					LogUtil.e("cannot get puid");

				LogUtil.d("callBackLoginSuccess3");

				CookieSyncManager.getInstance().sync();

				resolveNickName(context, accountInfo);

				// 更新webview
				HeaderManager.instance.replaceHeader(new BasicHeader("gameuid", accountInfo.getGameUid()));
				HeaderManager.instance.replaceHeader(new BasicHeader("sessiontoken", accountInfo.getSessionToken()));

				HttpHeaderUtil.setHeaders(context, "webview", HeaderManager.instance.getHeaders());

				LogUtil.i("print no1 account_type" + accountInfo.getLoginType());

				LogUtil.d("callBackLoginSuccess4");

				// The two toast animation ids are looked up only for a manual login with exnet
				// enabled.
				if (!isAutoLogin && PaySdkConfig.getInstance(context).getExnet()) {
					ResourceUtil2.getResourceId(context, "anim", "witchsplay_wmtoast_in");
					ResourceUtil2.getResourceId(context, "anim", "witchsplay_wmtoast_out");

				}
				LogUtil.d("IFManager.275");
				// The deferred runnable either resumes the first unhandled Google Play record or
				// asks GooglePayService to check for lost purchases.
				ThreadUtil2.postOnCurrentLooper(new Runnable() {
					@Override
					public void run() {
						// Only the first unhandled record is resumed on each login; tracking
						// failures are swallowed so they don't block the resume.
						ArrayList<GooglePayInfo> infoList = GooglePayRecordHelper.getNotHandled(context);
						if (infoList != null) {
							try {
								TrackingHelper.logMarkWithValue(context, "pylt", "GA-onLocalRecordGet","cporderID:" + infoList.get(0).getGooglePayOrderId2());
							} catch (Exception e) {

							}
							LostPurchaseRecovery.getInstance();
							GooglePayActivity.start(context, infoList.get(0),true,false);

						} else {
							try {
								TrackingHelper.logMarkWithValue(context, "pylt", "GA-checkLostPayHistroyStart","");
							} catch (Exception e) {

							}
							GooglePayService.checkLostHistory(context);
						}
					}
				});
				LogUtil.d("IFManager.290");
			} else {
				notifyLoginFailed();
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}

	}

	/**
	 * Uses the account's nickname by default. For login type 1 it uses the stored visitor nickname
	 * instead, and if that is empty, the witchsplay_visitor_user string resource, with an empty
	 * default.
	 */
	public static String resolveNickName(Context context, AccountInfo accountInfo) {
		String nickName = accountInfo.getNickName();

		// 游客账号
		if (accountInfo.getLoginType() == 1) {
			nickName = SyvolorAccountManager.getInstance(context).getVisterNickName(context);
			if (TextUtils.isEmpty(nickName)) {
				nickName = ResourceUtil2.getString(context, "witchsplay_visitor_user", "");
			}
		}
		return nickName;
	}

	/**
	 * Clears login state, which also clears enabled, and reports code 1 with a null uid and a null
	 * token.
	 */
	public static void notifyLoginFailed() {
		try {
			setLoggedIn(false);

			if (loginListener != null) {
				loginListener.onLoginCallback(1, null, null);
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}

	}

	private static GamiInitParams initParams = null;

	/**
	 * While the permission activity is showing, this retries once a second until the activity has
	 * closed, so the init callback never fires over it. After that it sets the from_platform
	 * cookie, fires the init-finished command with the current activity, calls the init listener
	 * with 0, and passes the in-game online params to their listener.
	 */
	public static void notifyInitSuccess(final Context context) {
		try {
			if (SyvolorInitPermissionActivity.showing) {
				ThreadUtil2.postOnMainThreadDelayed(new Runnable() {

					@Override
					public void run() {
						notifyInitSuccess(context);
					}
				}, 1000);
			} else {
				CookieSyncManager.createInstance(context);
				CookieManager.getInstance().setCookie(UrlConfig.getCookieDomain(),
						String.format("from_platform=%s", "kkfun"));

				// PayFlow.currentActivity is passed both as the context and as the param.
				CommandManager.getInstance().invoke(CommandManager.COMMAND_ON_SDK_INIT_FINISHED,
						InvokeParam.Create().setContext(PayFlow.currentActivity).setParams(PayFlow.currentActivity));

				LogUtil.d("callBackInitSuccess:" + initListener);
				if (initListener != null) {
					initListener.onSdkInitFinished(0, null);
				}
				if (onlineParamsListener != null) {
					onlineParamsListener.onlineParamsCallback(SyvolorGameConfig.getIngameOnlineParams(context));
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	/**
	 * On success the role listener gets 0 with no reason; notifyRoleLoadFailed sends 12 with the
	 * given reason.
	 */
	public static void notifyRoleLoaded() {
		try {
			if (roleLoadedListener != null) {
				roleLoadedListener.onRoleLoadedFinished(0, null);
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	public static void notifyRoleLoadFailed(String reason) {
		try {
			if (roleLoadedListener != null) {
				roleLoadedListener.onRoleLoadedFinished(12, reason);
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	public static boolean hasOrderListener() {
		return orderListener != null;
	}

	/**
	 * The listener is called first. The bind prompt is scheduled only when the code is 3 and only
	 * when an order listener is registered.
	 */
	public static void notifyOrderResult(String orderId, int code, String message) {
		try {
			if (orderListener != null) {
				orderListener.onOrderCallback(orderId, code, message);
				// code 为 3 时，两秒后弹出绑定账号提示框
				if (code == 3) {
					ThreadUtil2.postOnMainThreadDelayed(new Runnable() {
						@Override
						public void run() {
							// This runs two seconds later on the main thread, using appContext and
							// the consume key.
							DialogAskToBindAccount.showDialogWhenLoginIfSuitable(SdkCallbackManager.appContext,
									DialogAskToBindAccount.KEY_CONSUME);
						}
					}, 2000);
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	public static void notifyGift(String from, String nounce) {
		try {
			if (giftListener != null) {
				giftListener.onGiftCallback(from, nounce);
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Calls the callback's onOpen, while resumeWebView calls onClose. Unlike the other methods,
	 * this one catches only Exception and prints it rather than logging it.
	 */
	public static void pauseWebView() {
		try {
			if (webViewManager != null) {
				webViewManager.onOpen();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void resumeWebView() {
		try {
			if (webViewManager != null) {
				webViewManager.onClose();
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	private static boolean loggedIn;

	/**
	 * Every login or logout also overwrites enabled, so the effect of disable lasts only until the
	 * next change in login state.
	 */
	public static void setLoggedIn(boolean loggedIn) {
		SdkCallbackManager.loggedIn = loggedIn;
		SdkCallbackManager.enabled = loggedIn;
	}

	private static String lastUserId;

	private static String platformTag;

	/**
	 * Each listener slot holds one listener. Setting it again replaces the previous one, and null
	 * unregisters it, because every notify method checks for null first.
	 */
	private static LoginCallbackListener loginListener;
	private static LoginWithActivityCallbackListener loginWithActivityListener;
	private static OrderCallbackListener orderListener;

	private static InitCallbackListener initListener;

	private static RoleLoadedCallbackListener roleLoadedListener;
	private static CMCallbackListener cmListener;
	private static FacebookGiftListener giftListener;

	private static BindFaceBookCallbackListener bindFaceBookListener;

	private static CheckFbBindInfoCallbackListener checkFbBindListener;

	private static WebviewCallback webViewManager;

	private static View.OnClickListener menuClickListener;

	private static OnlineParamsCallbackListener onlineParamsListener;

	private static boolean needRelogin = false;

	public static String getPlatformTag() {
		return platformTag;
	}

	public static void setPlatformTag(String platformTag) {
		SdkCallbackManager.platformTag = platformTag;
	}

	private static String channelId;

	public static String getChannelId() {
		return channelId;
	}

	public static void setChannelId(String channelId) {
		SdkCallbackManager.channelId = channelId;
	}

	/**
	 * Entries only accumulate; putting a repeated key overwrites the earlier value.
	 */
	private static HashMap<String, String> extraParams = new HashMap<String, String>();

	public static void putExtraParam(String key, String value) {
		extraParams.put(key, value);
	}

	/**
	 * Set once by markReady and never cleared in this class.
	 */
	private static boolean ready = false;

	public static boolean isReady() {
		return ready;
	}

	public static void markReady() {
		ready = true;
	}

	private static FaceBookLikeCallbaskListener likeListener;

	private static FaceBookShareCallbaskListener shareListener;

	public static FaceBookLikeCallbaskListener getLikeListener() {
		return likeListener;
	}

	public static FaceBookShareCallbaskListener getShareListener() {
		return shareListener;
	}

	public static void setLikeListener(FaceBookLikeCallbaskListener listener) {
		SdkCallbackManager.likeListener = listener;
	}

	public static void setShareListener(FaceBookShareCallbaskListener listener) {
		SdkCallbackManager.shareListener = listener;
	}
}
