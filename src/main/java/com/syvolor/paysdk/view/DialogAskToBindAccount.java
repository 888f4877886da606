/*
 * Decides whether to show a prompt that asks the player to bind their account, shows it, and
 * records the player's answer. Callers first store per-trigger warning data (login or consume)
 * with setWarndata. showDialogWhenLoginIfSuitable or shouldShow then weighs that data against
 * per-account preference values: a never-show flag, a user-chosen quiet period and the date of the
 * last showing. Showing stamps today's date, logs a tracking mark and launches this activity,
 * whose initView reads the static data and type left by the check. The button handlers save the
 * checkbox choice and finish.
 */
package com.syvolor.paysdk.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.acitivity.BaseActivity;
import com.syvolor.paysdk.buoy.optimation.items.ItemUserCenter;
import com.syvolor.paysdk.callback.AskBindManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class DialogAskToBindAccount extends BaseActivity {

	/**
	 * Warning data for the login and consume triggers, held statically for the whole process. It
	 * is null until setWarndata stores one, and while it is null every check for that trigger
	 * returns without showing.
	 */
	static JSONObject loginWarndata;
	static JSONObject paybackWarndata;
	/**
	 * Type and data of the most recent check. Both check methods set them and initView reads them,
	 * so a check must run before the activity starts, and a later check for another type replaces
	 * them.
	 */
	static String currentDialogType;
	static JSONObject currentWarnData;

	/**
	 * These keys name the two dialog types and are also spliced into preference keys, so changing
	 * their text orphans any stored state.
	 */
	public static String KEY_LOGIN = "keyLastTimeShowBindAccountDialogWhenLogin";
	public static String KEY_CONSUME = "keyLastTimeShowBindAccountDialogWhenConsume";
	public static String SHOW_BIND_DIALOG_FLAG_PRX = "show_bind_dialog_flag_prx";
	public static String NEXT_TIME_CAN_SHOW_PRX = "next_time_can_show_prx_";
	public static String NO_LONGER_SHOW_BIND_DIALOG_PRX = "no_longer_show_bind_dialog_prx";
	static String PreferenceKeyWithGameUid;

	/**
	 * Returns null for any key other than the two dialog-type keys.
	 */
	public static JSONObject getWarndata(String key) {
		if (key.equals(KEY_LOGIN)) {
			return loginWarndata;
		} else if (key.equals(KEY_CONSUME)) {
			return paybackWarndata;
		} else {
			return null;
		}
	}

	/**
	 * An unknown key stores nothing, but the user-center item is still refreshed.
	 */
	public static void setWarndata(JSONObject warndata, String key, Context cx) {
		if (key.equals(KEY_LOGIN)) {
			AskBindManager.getInstance().setBindAccount(KEY_LOGIN);
			loginWarndata = warndata;
		} else if (key.equals(KEY_CONSUME)) {
			AskBindManager.getInstance().setBindAccount(KEY_CONSUME);
			paybackWarndata = warndata;
		}

		ItemUserCenter.refreshAskBind(cx);
	}

	public static void showDialogWhenLoginIfSuitable(Context cx,
			String dialogTypek) {

		showDialogWhenLoginIfSuitable(cx, dialogTypek, false);

	}

	public static void showDialogWhenLoginIfSuitable(Context cx,
			String dialogTypek, boolean neglectShowFlag) {

		// Marked before any check, so it happens even when nothing is shown or an exception
		// follows.
		AskBindManager.getInstance().markShown();

		try {
			currentWarnData = getWarndata(dialogTypek);
			if (currentWarnData == null) {

				return;
			} else if (cx == null) {
				LogUtil.e("sdwlis-context-nul");
				return;
			} else if (!(cx instanceof Activity)) {
				LogUtil.e("sdwlis-context-not-act");
				return;
			} else {
				// start check
				String gameuid = SyvolorAccountManager.getInstance(cx)
						.getCurrentAccount().getGameUid();
				currentDialogType = dialogTypek;
				// The "type" field acts as the minimum number of days between two showings. getInt
				// throws if the field is missing, and the outer catch turns that into a log line.
				int dayNotShowAfterBind = currentWarnData.getInt("type");
				int dayUserChoose = getUserNotShowDays(cx, gameuid,
						dialogTypek);
				String lastTimeShowDialogDate = getLastTimeDialogShowTiemStamp(
						cx, gameuid, dialogTypek);
				// True means showing is allowed. The stored value defaults to true and becomes
				// false only when the user ticks the box on a dialog whose "days" is 0.
				boolean noLongerShowMe = getShowFlag(cx, dialogTypek, gameuid);
				// 优先检查是否永久不显示
				// 已选择 “今后不再提示”
				if (!neglectShowFlag && !noLongerShowMe) {
					return;
				}
				// 从来没展示过，直接显示
				else if (TextUtils.isEmpty(lastTimeShowDialogDate)
						|| neglectShowFlag) {
					// Reached when nothing was ever stamped for this account and type, or when
					// neglectShowFlag is set. In the latter case the never-show flag, the quiet
					// period and the day spacing are all bypassed.
					showDialogAndSetNextTime(cx, gameuid, dialogTypek,
							currentWarnData);
					return;
				}
				// 如果无法在用户延期不显示的天数后展示了，也不展示
				else if (daysBetween(lastTimeShowDialogDate, getCurrentDate()) < dayUserChoose) {
					LogUtil.d("sb2");
					return;

				}
				// 满足用户选择的延期不显示的天数，下次展示还得根据 账号类型选择
				// 0的type，每次显示
				else if (daysBetween(lastTimeShowDialogDate, getCurrentDate()) >= dayNotShowAfterBind) {
					// Example: last shown 3 days ago, quiet period 2 and "type" 3. Since 3 is not
					// below 2 and 3 >= 3, the dialog shows; with "type" 4 it falls through to the
					// final branch and nothing happens.
					showDialogAndSetNextTime(cx, gameuid, dialogTypek,
							currentWarnData);
				} else {
					LogUtil.d("sb1");
				}

			}
		} catch (Exception e) {
			// Parse errors in stored dates, JSON errors and failures while fetching the account
			// all end here with no dialog.
			LogUtil.d("showDialogWhenLoginIfSuitable-e:" + e.toString());
		}
	}

	/**
	 * Makes the same decision as showDialogWhenLoginIfSuitable, but without the bypass and without
	 * requiring an Activity, and returns the result instead of showing. It does not mark shown,
	 * yet it still overwrites currentWarnData and currentDialogType, and any exception yields
	 * false.
	 */
	public static boolean shouldShow(Context cx, String dialogTypek) {
		boolean shouldShow = false;
		currentWarnData = getWarndata(dialogTypek);
		if (currentWarnData == null) {

			return shouldShow;
		} else if (cx == null) {
			LogUtil.e("sdwlis-context-nul");
			return shouldShow;
		} else {

			try {
				// start check
				String gameuid = SyvolorAccountManager.getInstance(cx)
						.getCurrentAccount().getGameUid();
				currentDialogType = dialogTypek;
				int dayNotShowAfterBind = currentWarnData.getInt("type");
				int dayUserChoose = getUserNotShowDays(cx, gameuid,
						dialogTypek);
				String lastTimeShowDialogDate = getLastTimeDialogShowTiemStamp(
						cx, gameuid, dialogTypek);
				boolean noLongerShowMe = getShowFlag(cx, dialogTypek, gameuid);
				// 优先检查是否永久不显示
				// 已选择 “今后不再提示”
				if (!noLongerShowMe) {
					shouldShow = false;
				}
				// 从来没展示过，直接显示
				else if (TextUtils.isEmpty(lastTimeShowDialogDate)) {
					shouldShow = true;
				}
				// 如果无法在用户延期不显示的天数后展示了，也不展示
				else if (daysBetween(lastTimeShowDialogDate, getCurrentDate()) < dayUserChoose) {
					shouldShow = false;
					LogUtil.d("sb2");
				}
				// 满足用户选择的延期不显示的天数，下次展示还得根据 账号类型选择
				// 0的type，每次显示
				else if (daysBetween(lastTimeShowDialogDate, getCurrentDate()) >= dayNotShowAfterBind) {
					shouldShow = true;
				} else {
					LogUtil.d("sb1");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return shouldShow;
	}

	/**
	 * Counts whole days from fDate to oDate, both "yyyy-MM-dd" strings. Parsing both in UTC puts
	 * each on midnight, so the millisecond gap is a whole number of days; dates one calendar day
	 * apart give 1. The result is negative when fDate is later, and malformed text throws
	 * ParseException to the caller.
	 */
	public static int daysBetween(String fDate, String oDate)
			throws ParseException {
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		sd.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar cal = Calendar.getInstance();
		cal.setTime(sd.parse(fDate));
		long time1 = cal.getTimeInMillis();
		cal.setTime(sd.parse(oDate));
		long time2 = cal.getTimeInMillis();
		long between_days = (time2 - time1) / (1000 * 3600 * 24);

		return Integer.parseInt(String.valueOf(between_days));
	}

	/**
	 * Stamps today's date as the last showing for this account and type, logs a tracking mark
	 * built from the warning data, then passes this class to PopupWindow.
	 */
	public static void showDialogAndSetNextTime(Context cx, String gameuid,
			String dialogType, JSONObject warndata) {
		String dialog_type_log = null;
		String isvip = null, fb = null, blank = null, blankvip = null;
		// For any other type, that segment of the label stays the text "null".
		if (dialogType.equals(KEY_LOGIN)) {
			dialog_type_log = "0";
		} else if (dialogType.equals(KEY_CONSUME)) {
			dialog_type_log = "1";
		}

		try {
			// An absent field stays null and appears as "null" in the label. A JSON failure here
			// is only logged, and the dialog still opens.
			fb = warndata.has("fb") ? warndata.getString("fb") : null;
			blank = warndata.has("bemail") ? warndata.getString("bemail")
					: null;
			blankvip = warndata.has("bphone") ? warndata.getString("bphone")
					: null;
			isvip = warndata.has("isvip") ? warndata.getString("isvip") : null;
		} catch (Exception e) {
			LogUtil.e("showDialogAndSetNextTime-e:" + e.toString());
		}
		String format = "bindShowedType_" + dialog_type_log + "_" + fb + "_"
				+ blank + "_" + blankvip + "_" + isvip;
		// Stamped before opening, so the quiet-period and spacing checks count from this call.
		setLastTimeDialogShowTiemStamp(cx, gameuid, dialogType);

		TrackingHelper.logMark(cx, "noregister", format);
		PopupWindow(cx, DialogAskToBindAccount.class);

	}

	/**
	 * Formats in the default time zone, as the stamp written at showing does, so both strings
	 * describe the same local calendar date.
	 */
	public static String getCurrentDate() {
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(date);
	}

	/**
	 * Every value lives in the "gamiGameTemValue" store under a prefix plus the dialog type plus
	 * the game uid, so each account keeps separate state per dialog type.
	 */
	public static void setShowFlag(Context cx, String gameuid, String showKey,
			boolean flag) {
		PrefsUtil.putBoolean(cx, "gamiGameTemValue", SHOW_BIND_DIALOG_FLAG_PRX
				+ showKey + gameuid, flag);
	}

	public static boolean getShowFlag(Context cx, String showKey,
			String gameuid) {
		return PrefsUtil.getBoolean(cx, "gamiGameTemValue",
				SHOW_BIND_DIALOG_FLAG_PRX + showKey + gameuid, true);
	}

	static final String Prx_LastTimeDialogShow = "Prx_LastTimeDialogShow";

	public static void setLastTimeDialogShowTiemStamp(Context cx,
			String gameuid, String dialogTypeKey) {
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		PrefsUtil.putString(cx, "gamiGameTemValue", Prx_LastTimeDialogShow
				+ dialogTypeKey + gameuid, simpleDateFormat.format(date));
	}

	/**
	 * Returns an empty string when nothing was ever stamped, which the checks treat as never
	 * shown.
	 */
	public static String getLastTimeDialogShowTiemStamp(Context cx,
			String gameuid, String dialogTypeKey) {
		return PrefsUtil.getString(cx, "gamiGameTemValue",
				Prx_LastTimeDialogShow + dialogTypeKey + gameuid, "");
	}

	public static final String PRX_KEY_USER_NOT_SHOW_DAY = "prx_key_user_not_show_day_";

	public static void setUserNotShowDays(Context context, String gameuid,
			String dialogTypeKey, int days) {
		PrefsUtil.putInt(context, "gamiGameTemValue", PRX_KEY_USER_NOT_SHOW_DAY + dialogTypeKey + gameuid, days);
	}

	/**
	 * Defaults to 0, so without a stored choice the quiet-period check blocks only when the last
	 * stamp lies in the future.
	 */
	public static int getUserNotShowDays(Context context, String gameuid,
			String dialogTypeKey) {
		return PrefsUtil .getInt(context, "gamiGameTemValue", PRX_KEY_USER_NOT_SHOW_DAY + dialogTypeKey + gameuid, 0);
	}

	/**
	 * Builds the dialog from currentWarnData: it fills the title, content and checkbox text, then
	 * wires the close and bind buttons.
	 */
	@Override
	public void initView() {

		final View mainView = getMainView();
		try {
			// Adds the type to the shared warning object itself, so the stored login or consume
			// data also gains a "dialogType" field.
			currentWarnData.put("dialogType", currentDialogType);
		} catch (Exception e) {
			LogUtil.d(e.toString());
		}
		// The handlers read the data back from this tag, which keeps the object current at this
		// point even if a later check repoints currentWarnData.
		mainView.setTag(currentWarnData);

		try {
			setContentLayout(ResourceUtil2.getResourceId(getContext(), "layout",
					"witchsplay_dialog_ask_to_bind_account"));
			Button close = (Button) mainView.findViewById(ResourceUtil2
					.getResourceId(getContext(), "id",
							"bt_asktobingaccount_close"));

			TextView title = (TextView) mainView.findViewById(ResourceUtil2
					.getResourceId(getContext(), "id",
							"tv_asktobingaccount_title"));
			// getString throws when "title", "content", "days" or "tip" is absent, and the outer
			// catch then skips the rest of the setup, including both click listeners.
			if (!TextUtils.isEmpty(currentWarnData.getString("title"))) {
				title.setText(currentWarnData.getString("title"));
			}
			TextView content = (TextView) mainView.findViewById(ResourceUtil2
					.getResourceId(getContext(), "id",
							"tv_asktobingaccount_content"));
			if (!TextUtils.isEmpty(currentWarnData.getString("content"))) {
				content.setText(currentWarnData.getString("content"));
			}
			final CheckBox cb = (CheckBox) mainView
					.findViewById(ResourceUtil2.getResourceId(getContext(),
							"id", "cb_asktobingaccount"));

			// A "days" of -1 hides the checkbox, and saveAndExit stores nothing for -1 either.
			if (currentWarnData.getInt("days") == -1) {
				cb.setVisibility(View.GONE);
			} else if (!TextUtils.isEmpty(currentWarnData.getString("tip"))) {
				cb.setText(currentWarnData.getString("tip"));
			}
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						TrackingHelper.logMark(getContext(), "noregister",
								"bindTipBackGame");

						JSONObject warndata = (JSONObject) mainView.getTag();

						saveAndExit(getContext(), cb.isChecked(),
								warndata.getInt("days"),
								warndata.getString("dialogType"));
					} catch (Exception e) {
						LogUtil.e("cls-e:" + e.toString());
					}
				}
			});
			Button bind = (Button) mainView.findViewById(ResourceUtil2
					.getResourceId(getContext(), "id",
							"bt_asktobingaccount_bind"));
			bind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bind URL is built only for a logged-in session. It carries the session
					// token, the FingerInfo uid and the game uid as query parameters.
					if (SdkCallbackManager.isLoggedIn()) {
						AccountInfo info = SyvolorAccountManager.getInstance(
								getContext()).getCurrentAccount();
						FingerInfo fingerInfo = FingerInfo
								.getFinger(getContext());
						String finger_uid = fingerInfo.getUid(getContext());
						String url = "?" + "sessiontoken=" + info.getSessionToken() + "&"
								+ "puid=" + finger_uid + "&" + "gameuid="
								+ info.getGameUid();

						GamiWebviewActivity.startWebPage(getContext(),
								UrlConfig.bindAccountUrl() + url,
								3844, true, null);

						TrackingHelper.logMark(getContext(), "noregister",
								"bindTipBindNow");

					} else {
						ToastUtil.showLongAtCenter(ResourceUtil2.getString(
								getContext(),
								"witchsplay_buoy_should_login_first", ""),
								getContext());
					}

					// Runs whether or not the user is logged in, so the checkbox choice is saved
					// and the dialog finishes in both cases.
					try {

						JSONObject warndata = (JSONObject) mainView.getTag();
						saveAndExit(getContext(), cb.isChecked(),
								warndata.getInt("days"),
								warndata.getString("dialogType"));
					} catch (Exception e) {
						LogUtil.e("cls-e:" + e.toString());
					}

				}
			});
		} catch (Exception e) {
			LogUtil.e("datba-e:" + e.toString());
		}

	}

	/**
	 * With the box ticked, days 0 clears the show flag for good, and any value other than -1 or 0
	 * becomes the quiet period; unticked stores nothing. For example, ticked with days 3 means
	 * later checks skip until 3 days have passed since the stamp. The activity finishes in every
	 * case.
	 */
	private void saveAndExit(Context cx, boolean noLongerNotShow, int days,
			String dialogTypeKey) {

		String gameuid = SyvolorAccountManager.getInstance(cx)
				.getCurrentGameUid(cx);
		if (noLongerNotShow) {
			if (days == -1) {
				// 这种可以忽略吧
				LogUtil.d("basae:-1");
			} else if (days == 0) {
				// 以后永不展示
				LogUtil.d("basae:0");
				setShowFlag(getContext(), gameuid, dialogTypeKey, false);

				TrackingHelper.logMark(cx, "noregister", "bindTipDontShow");

			} else {
				// 几天不提示，根据这个时间戳来确定是否可以展示传入的对应的key对应的提示
				setUserNotShowDays(cx, gameuid, dialogTypeKey, days);
			}
		} else {
			LogUtil.d("basae:ncb");
		}
		Finish();
	}

}
