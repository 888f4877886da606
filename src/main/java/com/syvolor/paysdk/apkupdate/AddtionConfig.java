/*
 * Fetches one additional configuration from a server and stores it in the SharedPreferences file
 * "gamiAddtionConfig". It holds APK update and OBB download settings and a tgpn value. Getters
 * read those preferences and fall back to the static field values. runOn runs a callback at once
 * when the config is ready; otherwise it queues the callback and starts an HTTP query. A
 * successful response makes refreshConfigs copy each non-final static field from the JSON into the
 * preferences by reflection, mark the config ready and drain the queue. The ready flag is static,
 * so the fetch happens at most once per process once it succeeds.
 */
package com.syvolor.paysdk.apkupdate;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvevex.common.IPublic;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.JsonUtil;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.func.UnzipManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddtionConfig implements IPublic {

	/**
	 * Name of the preferences file; being final, refreshConfigs does not store it as a setting.
	 */
	static final String CONFIG_TAG = "gamiAddtionConfig";

	/**
	 * Each non-final static field is both a default and a key, since refreshConfigs stores it
	 * under its own field name read from the same JSON name; the getters pass literal keys that
	 * must match these names.
	 */
	static String apkupdate_apkurl = "";

	static String apkupdate_displayurl = "";

	static String apkupdate_method = "";

	static boolean apkupdate_download_visiable = false;

	static String apkupdate_md5 = "";

	static String obb_url = "";
	static String obb_md5 = "";
	
	static String tgpn = "";

	public static String getApkupdate_apkurl(Context context) {
		return PrefsUtil.getString(context, CONFIG_TAG, "apkupdate_apkurl",
				apkupdate_apkurl);
	}

	public static String getApkupdate_displayurl(Context context) {
		return PrefsUtil.getString(context, CONFIG_TAG,
				"apkupdate_displayurl", apkupdate_displayurl);
	}

	public static String getApkupdate_method(Context context) {
		return PrefsUtil.getString(context, CONFIG_TAG, "apkupdate_method",
				apkupdate_method);
	}

	public static String getApkupdate_md5(Context context) {
		return PrefsUtil.getString(context, CONFIG_TAG, "apkupdate_md5",
				apkupdate_md5);
	}
	public static boolean isApkupdate_download_visiable(Context context) {
		return PrefsUtil.getBoolean(context, CONFIG_TAG,
				"apkupdate_download_visiable", apkupdate_download_visiable);
	}
	

	public static String getObb_url(Context context) {
		return PrefsUtil.getString(context, CONFIG_TAG, "obb_url", obb_url);
	}
	
	public static String getObb_md5(Context context) {
		return PrefsUtil.getString(context, CONFIG_TAG, "obb_md5", obb_md5);
	}
	public static String getTgPn(Context context) {
		return PrefsUtil.getString(context, CONFIG_TAG, "tgpn", tgpn);
	}
	
	public static void refreshConfigs(Context context, String configStr) {
		// Once ready, a later response only runs queued callbacks and does not rewrite the stored
		// values.
		if (PendingQueue.ready) {
			PendingQueue.flushPending(context);
		} else {
			Field[] fs = AddtionConfig.class.getDeclaredFields();
			Context sContext = context;
			SharedPreferences sharedPreferences = sContext
					.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE);
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(configStr);
			} catch (Exception e) {
				LogUtil.d("AddtionConfig not json");
				// Non-JSON input becomes an empty object, so every field is stored with its
				// default and the config still becomes ready.
				jsonObject = new JSONObject();
			}
			String stringName = String.class.getName();
			String intName = int.class.getName();
			String longName = long.class.getName();
			String booleanName = boolean.class.getName();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// 按字段类型把非final静态字段的值写入配置
			for (Field field : fs) {
				// Skips CONFIG_TAG and any other constant.
				if (Modifier.isFinal(field.getModifiers())) {
					continue;
				}
				String statusTypeName = field.getType().getName();
				String statusName = field.getName();
				if (stringName.equals(statusTypeName)) {
					try {
						// A null receiver reads the static field's current value as the default.
						String defaultValue = (String) field.get(null);
						editor.putString(statusName, JsonUtil.getJsonValue(
								jsonObject, field.getName(), defaultValue));
					} catch (IllegalAccessException e) {
						LogUtil.e(e);
					} catch (IllegalArgumentException e) {
						LogUtil.e(e);
					}
				} else if (intName.equals(statusTypeName)) {
					try {
						int statusDefaultValue = field.getInt(null);
						editor.putInt(statusName, JsonUtil.getJsonValue(
								jsonObject, field.getName(),
								statusDefaultValue));

					} catch (IllegalAccessException e) {
						LogUtil.e(e);
					} catch (IllegalArgumentException e) {
						LogUtil.e(e);
					}
				} else if (booleanName.equals(statusTypeName)) {
					try {
						boolean statusDefaultValue = field.getBoolean(null);
						editor.putBoolean(statusName, JsonUtil.getJsonValue(
								jsonObject, field.getName(),
								Boolean.valueOf(statusDefaultValue)));
					} catch (IllegalAccessException e) {
						LogUtil.e(e);
					} catch (IllegalArgumentException e) {
						LogUtil.e(e);
					}
				} else if (longName.equals(statusTypeName)) {
					try {
						// Unlike the other types, a long keeps its previously stored value when
						// the JSON lacks the key; the class declares no long field at present.
						long statusDefaultValue = sharedPreferences.getLong(
								statusName, field.getLong(null));
						editor.putLong(statusName, JsonUtil.getJsonValue(
								jsonObject, field.getName(),
								statusDefaultValue));
					} catch (IllegalAccessException e) {
						LogUtil.e(e);
					} catch (IllegalArgumentException e) {
						LogUtil.e(e);
					}
				}
			}
			// Committed before ready is set, so callbacks read the new values.
			editor.commit();
			PendingQueue.ready = true;
			PendingQueue.flushPending(context);
		}
	}

	/**
	 * Holds callbacks that arrive before the configuration is stored, together with the
	 * process-wide ready flag.
	 */
	final static class PendingQueue{
		static volatile boolean ready = false;
		/**
		 * A concurrent queue, because callbacks can be added on one thread while the HTTP callback
		 * drains the queue on another.
		 */
		static Queue<ConfigCallback> pending = new ConcurrentLinkedQueue<ConfigCallback>();
		public static void enqueue(ConfigCallback cb) {
			// Callbacks offered after ready wait for the next flush; runOn flushes after enqueueing.
			PendingQueue.pending.offer(cb);
		}
		public static void flushPending(Context context) {
			// Drains until the queue is empty, so callbacks added during the flush also run.
			for(;;) {
				final ConfigCallback cb = PendingQueue.pending.poll();
				if(cb == null) {
					break;
				}
				// An exception thrown by a callback stops the flush and leaves the rest queued.
				cb.onReady(context);
			}
		}
	}
	
	public static void runOn(final Context context, final ConfigCallback cb) {
		if (PendingQueue.ready) {
			cb.onReady(context);
		} else {
			PendingQueue.enqueue(cb);
			// Each runOn before ready starts its own request; if several succeed, only the first
			// one stores values.
			Query(context);
			// Covers a response that completes between enqueue and this check, so the callback
			// does not wait for another flush.
			if (PendingQueue.ready) {
				PendingQueue.flushPending(context);
			}
		}
	}

	private static void Query(final Context context) {
		if (PendingQueue.ready) {
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout of 3000 ms, that is 3 seconds.
		int timeout = 3000;
		client.setTimeout(timeout);
		RequestParams params = getQueryRequestParams(context);

		client.get(UrlConfig.addtionConfigUrl(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Decoded with the platform default charset.
						String res = new String(responseBody);
						LogUtil.d("onSuccess res=" + res);
						refreshConfigs(context, res);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Failure leaves ready false, so queued callbacks wait until a later runOn
						// starts a new query.
						error.printStackTrace();
					}
				});
	}

	private static RequestParams getQueryRequestParams(final Context context) {
		String pn = context.getPackageName();
		FingerInfo finfo = FingerInfo.getFinger(context);

		RequestParams params = new RequestParams();
		// The version code is sent as text; for example, 12 becomes "12".
		String gamevc = ""
				+ PackageUtil2.getInstalledPackageInfo(context, pn).versionCode;
		String filePayResPath = null;
		try {
			filePayResPath = UnzipManager.findZipFile(context);
		} catch (Exception e) {
		}
		String resourceSate = PaySdkConfig.getResourceState(context);
		// True when a resource zip was found; an exception during lookup counts as not found.
		boolean res_exit = !StringUtil.isBlank(filePayResPath);
		boolean enable_install = PackageUtil2.isUnknownSourcesAllowed(context);
		// True only when the resource state is exactly "integate".
		boolean integated_package = resourceSate.equals("integate");
		params.put("push_uid", finfo.getUid(context));
		params.put("gamePkg", pn);
		params.put("cpid", PaySdkConfig.getInstance(context).getCpidForLog());
		params.put("gameid", PaySdkConfig.getInstance(context).getGameIdForLog());
		params.put("channel", PaySdkConfig.getInstance(context)
				.getChannel(context));
		params.put("gameVc", gamevc);
		params.put("res_exit", Boolean.valueOf(res_exit));
		params.put("enable_install", Boolean.valueOf(enable_install));
		params.put("integated_package", Boolean.valueOf(integated_package));
		params.put("local_languange", Locale.getDefault().getLanguage());

		return params;
	}


}
