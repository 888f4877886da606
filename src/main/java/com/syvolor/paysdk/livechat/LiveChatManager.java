/*
 * Runs a live-chat web view and background message polling through one process-wide instance. init
 * stores a Context and uses AlarmManager to schedule the polling service, repeating when a
 * conversation id exists and once otherwise. getInstance fails until a context is set.
 * getLiveChatView builds the chat layout, ResponseListener callbacks toggle its loading overlay,
 * and onComplete tears it down and notifies the close listener. A persisted "is chatting" flag,
 * set by reloadChat and cleared by stopChat, decides whether checkNewMessages raises a
 * notification and whether releaseView keeps the web view alive.
 */
package com.syvolor.paysdk.livechat;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvevex.common.util.ScreenUtil;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.lanvevex.shares.net.shares.service.PS_service;
import com.stone.endpoints.UrlConfig;
import com.syvolor.callback.GameWebView;
import com.syvolor.callback.ResponseListener;
import com.syvolor.callback.WebCommandManager;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.component.ActivityClassResolver;
import com.syvolor.paysdk.buoy.optimation.items.ItemLiveChat;
import com.syvolor.paysdk.callback.HeaderManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class LiveChatManager implements ResponseListener {
	/**
	 * In-memory copy of the conversation id; getConversationId fills it from shared preferences
	 * when it is blank.
	 */
	private String conversationId = null;

	/**
	 * Set by init; getLiveChatView reads it to run init lazily with the application context.
	 */
	static volatile boolean initialized = false;

	/**
	 * Holder class, so the instance is created the first time init or getInstance touches it.
	 */
	static final class SingletonHolder {
		public static LiveChatManager instance = new LiveChatManager();
	}

	/**
	 * Pull URL that checkNewMessages uses as its request target.
	 */
	private String sessionKey = UrlConfig.livechatPullUrl();
	private Context context = null;
	LinearLayout rootLayout = null;
	View loadingView;
	private OnCloseListener closeListener = null;

	private LiveChatManager() {
	}

	@Override
	public void onComplete() {
		// Tears down the view first, then calls the listener once and drops it, so a later close
		// cannot reach a stale listener.
		destroy();
		if (closeListener != null) {
			closeListener.onClose();
		}
		closeListener = null;
	}

	/**
	 * Passed to reconnect by reloadChat and reset there after each reload.
	 */
	volatile boolean needsRefresh = false;

	GameWebView webView = null;

	@Override
	public void onResult(String result) {
		// Hides the loading overlay once the web view reports a result; onLoadStart shows it
		// again.
		if (this.loadingView != null) {
			this.loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadStart() {
		if (this.loadingView != null) {
			this.loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Initializes the manager and starts polling.<br>
	 * Must be called before {@link #getInstance()}.
	 */
	public static LiveChatManager init(Context context) {
		LiveChatManager cs = SingletonHolder.instance;
		// A null argument keeps any context stored by an earlier call.
		cs.context = context != null ? context : cs.context;
		// initial polling start
		if (cs.context != null) {
			// With a stored conversation, ensurePolling sets up repeating polls; otherwise the
			// service is scheduled for a single run.
			if ((!StringUtil.isBlank(cs.getConversationId()))) {
				cs.ensurePolling();
			} else {
				cs.startServiceNow();
			}
		} else {
			cs.startServiceNow();
		}
		initialized = true;
		return cs;
	}

	/**
	 * 
	 * get CS singleton instance<br>
	 * you must invoke init at first
	 */
	public static LiveChatManager getInstance() {
		LiveChatManager bs = SingletonHolder.instance;
		// A null context means init has not yet run with a usable context.
		if (bs.context == null) {
			throw new RuntimeException("must init LiveChatManager first");
		}
		return bs;
	}

	/**
	 * get the layout holding the chat webview
	 */
	public final View getLiveChatView(Context context, OnCloseListener closeListener) {
		if (!initialized) {
			init(context.getApplicationContext());
		}
		// This check runs after the lazy init, so a non-Activity context still initializes the
		// manager before the exception is thrown.
		if (!(context instanceof Activity)) {
			throw new RuntimeException("should getLiveChat with Activity");
		}
		if (this.rootLayout == null) {
			this.rootLayout = buildLayout(context);
		} else {
			// An existing layout is torn down through onComplete, which also fires and clears the
			// previous close listener, before a fresh layout is built.
			this.onComplete();
			this.rootLayout = buildLayout(context);
		}
		// A null listener keeps the stored one, which is null after onComplete above.
		if (closeListener != null) {
			this.closeListener = closeListener;
		}
		return this.rootLayout;
	}

	private LinearLayout buildLayout(Context context) {
		float density = ScreenUtil.getDensity(context);
		// Loading overlay inflated from the named layout resource; it shares a RelativeLayout with
		// the web view.
		int id = ResourceUtil2.getResourceId(context, "layout", "witchsplay_livechat_load");
		loadingView = ResourceUtils.inflateLayout(context, id, null);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout gameber = new RelativeLayout(context);
		RelativeLayout.LayoutParams gameberlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// density times 0.0 is always 0, so the padding is zero at any density.
		int contentOffset = (int) (density * 0.0F);
		gameber.setPadding(contentOffset, contentOffset, contentOffset,
				contentOffset);
		root.addView(gameber, gameberlp);
		RelativeLayout.LayoutParams contentlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		webView = new GameWebView(context, this);
		gameber.addView(webView, contentlp);
		// Added after the web view, so it draws on top until onResult hides it.
		gameber.addView(loadingView, contentlp);
		this.loadingView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.VISIBLE);
		// render the webview in software
		if (Build.VERSION.SDK_INT >= 11) {
			if (webView.isHardwareAccelerated()) {
				LogUtil.d("webview.isHardwareAccelerated");
			}
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		return root;
	}

	/**
	 * sets conversationId, saves it and starts polling
	 */
	public final void setConversationId(String id) {
		// Blank ids are ignored, leaving the stored id and the scheduled alarms unchanged.
		if (!StringUtil.isBlank(id)) {
			conversationId = id;
			// Persisting the id lets getConversationId recover it after the process restarts.
			PrefsUtil.putString(this.context, "sharesdk_pref", "conversationid", conversationId);
			startPolling();
		}
	}

	/**
	 * Spec: get conversationid<br>
	 * conversationId is read from shared pref if not in memory
	 */
	public final String getConversationId() {
		if (!StringUtil.isBlank(conversationId)) {
			return conversationId;
		}
		// Falls back to the preference, or an empty string when none was saved, and caches the
		// result.
		String id = PrefsUtil.getString(context, "sharesdk_pref", "conversationid", "");
		conversationId = id;
		return conversationId;
	}

	/**
	 * clears conversationId in memory and in shared pref, then starts the service
	 */
	public final void clearConversation() {
		conversationId = null;
		PrefsUtil.putString(this.context, "sharesdk_pref", "conversationid", "");
		// With no conversation, the repeating poll is replaced by a single service run.
		startServiceNow();
	}

	/**
	 * 
	 * starts polling if a conversation exists, otherwise starts the service now
	 */
	public final void ensurePolling() {
		if (!StringUtil.isBlank(getConversationId())) {
			startPolling();
		} else {
			startServiceNow();
		}
	}

	private void scheduleService(Intent serviceIntent, long delay, long interval){
		AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        serviceIntent.putExtra("com.intent.livechat", true);
		LogUtil.d("ReceiverAction :" + serviceIntent.toString()+" \n interval:"+interval);
		// The fixed request code 101 with FLAG_UPDATE_CURRENT makes every call target the same
		// PendingIntent, so cancel removes any earlier one-shot or repeating alarm before the new
		// one is set.
		PendingIntent operation = PendingIntent.getService(this.context, 101, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(operation);
		// A positive interval gives a repeating alarm; startServiceNow passes -1 to get a one-time
		// run.
		if (interval > 0) {
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, interval, operation);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, operation);
		}
	}

	/**
	 * start service now
	 */
	public final void startServiceNow(){
		Intent serviceIntent = buildServiceIntent();
		// Runs the service once, 500 ms from now.
		scheduleService(serviceIntent, 500, -1);
	}

	private Intent buildServiceIntent(){
		Intent serviceIntent = new Intent();
		// ActivityClassResolver resolves the target service class from PS_service.
		serviceIntent.setClass(this.context, ActivityClassResolver.getInstance().resolveServiceClass(context, PS_service.class));
		return serviceIntent;
	}

	private void startPolling() {
		LogUtil.d("startPolling");
		// A call made within 5 s of the last scheduling is ignored, which limits how often the
		// alarm is reset.
		long setting_interval = 5 * 1000;
		long lastPushTime = PrefsUtil.getLong(context, "sharesdk_pref", "ajlkadmdfmdf", 0);
		long now = System.currentTimeMillis();
		long diff = now - lastPushTime;
		LogUtil.d("now=" + now + ", lastPushTime=" + lastPushTime + ", interval=" + diff + ", setting_interval=" + setting_interval + ", diff=" + (diff - setting_interval));
		// Example: a stored time of 0 gives a very large diff, so polling is scheduled; a call
		// 3000 ms after the last one gives 3000 < 5000 and does nothing.
		if (diff >= setting_interval) {
			// 然后呢，应该记录一下这次启动service的时间
			Intent serviceIntent = buildServiceIntent();
			// The first service run comes after 1 s, then one every 15 minutes.
			long first = 1 * 1000;
			long freq = 15 * 60 * 1000;
			scheduleService(serviceIntent, first, freq);
			now = System.currentTimeMillis();
			// Records when polling was scheduled, which is the reference time for the next
			// throttle check.
			PrefsUtil.putLong(context, "sharesdk_pref", "ajlkadmdfmdf", now);
		}
	}

	/**
	 * force to check new messages by polling
	 */
	public static void checkNewMessages(Context context) {
		try {
			// Throws if init has not set a context; the catch at the end handles that along with
			// network and JSON errors.
			final LiveChatManager cs = LiveChatManager.getInstance();
			String response = null;
			if (!StringUtil.isBlank(cs.getConversationId())) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Sends the conversation id as covnid and asks for one message through num.
				params.add(new BasicNameValuePair("covnid", cs.getConversationId()));
				params.add(new BasicNameValuePair("num", "1"));
				// Cache and progress display are turned off because this runs as a background
				// poll.
				response = HttpRequestBuilder.create(cs.context, cs.sessionKey, params, HeaderManager.instance.getHeaders()).setUseCache(false).setShowProgress(false).execute();
			} else {
				response = "";
			}
			if (response != null) {
				LogUtil.d("Livechat service got data");
				final JSONObject jsonObject = new JSONObject(response);
				int status = jsonObject.getInt("status");
				LogUtil.d("LiveChatService status:" + status + " content:" + jsonObject.getString("content"));
				// Only status 200 counts as new content.
				if (status == 200) {
					//在这要判断WEBVIEW是否正在显示
					boolean shouldCreateNotification = !LiveChatManager.getInstance().isChatting(context);
					if (shouldCreateNotification) {
						// The red point and the notification are UI work, so they are posted to
						// the main thread.
						ThreadUtil2.runOnMainThread(new Runnable() {

							@Override
							public void run() {
								// update red point
								ItemLiveChat.addShowRedPointCountAndRender(context);
								try {
									NotificationHelper.showNotification(context, "get new", "content:" + jsonObject.getString("content"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			} else {
				LogUtil.d("Livechat service got no data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * set to reload webview
	 */
	public final void markNeedsRefresh(){
		this.needsRefresh = true;
	}

	/**
	 * reload chat
	 */
	public final void reloadChat(){
		if (this.webView != null) {
			// Reconnects using the pending refresh flag, then clears the unread count and any
			// notification and marks the chat as open.
			this.webView.reconnect(this.needsRefresh);
			// update red point
			ItemLiveChat.setLiveChatReadPointNum(context, 0);
			// cancel nofity right after user enters livechat page
			NotificationHelper.cancelNotification(context);
			// isChatting reads this flag in checkNewMessages and in releaseView.
			PrefsUtil.putBoolean(this.context, "livechat_chat_status_prefer", "livechat_chat_status_ischatting", true);
		}
		// Reset on every call, whether or not a web view exists.
		this.needsRefresh = false;
	}

	public final void stopChat(){
		if (this.webView != null) {
			this.webView.closeGame();
			// Marks the chat closed, so new messages notify again and releaseView may free the
			// view.
			PrefsUtil.putBoolean(this.context, "livechat_chat_status_prefer", "livechat_chat_status_ischatting", false);
			WebCommandManager.getInstance().clearUploadCache();
		}
	}

	public final void releaseView(Context context){
		if (context != null) {
			// While the chat is marked open the view is kept; a null context releases it without
			// checking the flag.
			if (!isChatting(context)) {
				if (this.webView != null) {
					this.webView.destroyWebView();
				}
				this.webView = null;
				this.rootLayout = null;
				this.loadingView = null;
			}
		} else {
			if (this.webView != null) {
				this.webView.destroyWebView();
			}
			this.webView = null;
			this.rootLayout = null;
			this.loadingView = null;
		}
	}

	public final void goBack(){
		if (this.webView != null) {
			boolean handled;
			// Goes back in the web history first; with no history left, the whole chat is closed
			// through onComplete.
			if (webView.canGoBack()) {
				webView.goBack();
				handled = true;
			} else {
				handled = false;
			}
			if (!handled) {
				this.onComplete();
			}
		}
	}

	public final void destroy(){
		// stopChat clears the chatting flag first, so releaseView then destroys the web view
		// instead of keeping it.
		this.stopChat();
		this.releaseView(context);
		// Cleared here as well, because releaseView leaves these fields set while the chatting
		// flag is still true.
		this.webView = null;
		this.rootLayout = null;
		this.loadingView = null;
	}

	public final void loadUrl(final String url){
		if (this.webView != null) {
			// Posted to the web view's message queue; the null check inside covers destroy running
			// before the runnable does.
			this.webView.post(new Runnable() {

				@Override
				public void run() {
					if (webView != null) {
						webView.loadUrl(url);
					}
				}
			});
		}
	}

	public final void reload(){
		if (this.webView != null) {
			webView.reload();
		}
	}

	/**
	 * forwards activity results to the web command manager
	 */
	public final static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns whether WebCommandManager handled this result.
		return WebCommandManager.getInstance().handleActivityResult(requestCode, resultCode, data);
	}

	private static boolean isChatting(Context context) {
		// False when the flag was never written.
		return PrefsUtil.getBoolean(context, "livechat_chat_status_prefer", "livechat_chat_status_ischatting", false);
	}

	/**
	 * Called once from onComplete when the chat closes.
	 */
	public interface OnCloseListener {

		void onClose();
	}
}
