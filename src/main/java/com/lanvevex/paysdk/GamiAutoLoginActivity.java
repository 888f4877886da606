/*
 * Shows a saved-account auto-login screen and runs the login, then reports the outcome.
 * showAutoLoginView picks this screen when a current account has a usable credential, otherwise
 * the login dialog. initView reads the withoutChange mode, the countdown length and the current
 * account, then setupViews either logs in at once (withoutChange, switch button hidden, title
 * shown as a toast) or starts a one-second handler countdown that ends in login. Success closes
 * the screen and notifies the notice activity, at least 4000 ms after mStartTime; failures show a
 * message and go to the one-shot cancel listener or the login dialog. mIsCancel, set by the
 * switch-account button, makes later ticks and callbacks do nothing.
 */
package com.lanvevex.paysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.webviews.WebviewCallback;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.util.DensityUtil;
import com.syvolor.paysdk.SyvolorLoginDialog;
import com.syvolor.paysdk.SyvolorSysNoticeActivity;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.acitivity.BaseActivity;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.register.LoginCallback;
import com.syvolor.paysdk.register.LoginTask;
import com.syvolor.paysdk.register.OauthLoginTask;
import com.syvolor.paysdk.register.RegisterCallback;
import com.syvolor.paysdk.ResourceUtils;

public class GamiAutoLoginActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, LoginCallback, RegisterCallback {
	Handler mHandler;
	/**
	 * Static, so it carries between instances; Finish resets it to false.
	 */
	static boolean withoutChange;
	private static final int AUTO_LOGIN_HIDE_TIP = 2;
	private static final long AUTO_LOGIN_TIPS_TIME = 2000;
	private static final long AUTO_LOGIN_CANCEL_TIME = 4000;
	private static final int AUTO_LOGIN_SUCCESS_MSG = 1;
	private static final int AUTO_LOGIN_INTERVAL = 5;
	Button mBtn;
	TextView mText;
	int mInterval;
	AccountInfo mAccount;
	boolean mIsCancel = false;

	public static void setWithoutChange(boolean change) {
		withoutChange = change;
	}

	public static void showAutoLoginView(Context context) {
		try {
			AccountInfo account = SyvolorAccountManager.getInstance(context).getCurrentAccount();
			// Any one credential (local account, valid Facebook session or OAuth credentials) is
			// enough; errors are only logged so the caller never sees an exception.
			if (account != null && (account.isLocalAccount() || account.isFacebookSessionValid() || account.hasOauthCredentials())) {
				PopupWindow(context, GamiAutoLoginActivity.class, "showAutoLoginView");
			} else {
				PopupWindow(context, SyvolorLoginDialog.class);
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	CancelListener cancelListener = null;

	public interface CancelListener {
		void onCancel(Context context);
	}

	/**
	 * A non-null listener is wrapped so it fires once and then clears itself; passing null removes
	 * the listener.
	 */
	public void setCancelListener(final CancelListener listener) {
		if (listener == null) {
			cancelListener = listener;
		} else {
			// 只回调一次，回调后自动移除
			cancelListener = new CancelListener() {
				@Override
				public void onCancel(Context context) {
					listener.onCancel(context);
					setCancelListener(null);
				}
			};
		}
	}

	private void initParams() {
		mInterval = SyvolorConfig.getAutoLoginIntervalCount(getContext());
		mIsCancel = false;
	}

	/**
	 * Order matters: the button is found before the mode hides it, initViews sets mText before
	 * ToastTitle copies its text, and initHandler creates mHandler before sendInterval or login
	 * can use it.
	 */
	private void setupViews() {
		View view = getMainView();
		setContentLayout(ResourceUtil2.getResourceId(getContext(), "layout", "witchsplay_autologin_layout"));
		mText = (TextView) view.findViewById(ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_auto_login_text"));

		mBtn = (Button) view.findViewById(ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_auto_login_swtich_account_btn"));
		mBtn.setOnClickListener(this);
		mBtn.setEnabled(true);
		if (withoutChange) {
			mBtn.setVisibility(View.GONE);
			View title = getMainView().findViewById(ResourceUtil2.getResourceId(getContext(), "id", "syvolor_auto_login_title"));
			// With the switch button gone, the title gets 40 dp of padding on both sides.
			title.setPadding(DensityUtil.dpToPx(getContext(), 40), title.getPaddingTop(), DensityUtil.dpToPx(getContext(), 40), title.getPaddingBottom());
		} else {
			mBtn.setVisibility(View.VISIBLE);
		}

		initViews();
		if (withoutChange) {
			ToastTitle();
		}
		initHandler();
		showLoadingView(true, "");
		if (withoutChange) {
			login();
		}else{
			sendInterval();
		}
	}

	/**
	 * Each call schedules exactly one tick; the handler schedules the next, so the countdown stops
	 * as soon as a tick does not re-post.
	 */
	private void sendInterval() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(AUTO_LOGIN_INTERVAL);
			}
		}, 1 * 1000);
	}

	private void initHandler() {
		mHandler = new Handler(getContext().getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					// Delayed success path: closes the screen, notifies, and 2000 ms later a
					// hide-tip message clears the remaining queued messages.
					case AUTO_LOGIN_SUCCESS_MSG:
						Finish();
						SyvolorSysNoticeActivity.OnLoginSuccess(getContext(), true, true);
						mHandler.sendEmptyMessageDelayed(AUTO_LOGIN_HIDE_TIP, AUTO_LOGIN_TIPS_TIME);
						mHandler.removeMessages(AUTO_LOGIN_SUCCESS_MSG);
						break;
					case AUTO_LOGIN_HIDE_TIP:
						mHandler.removeMessages(AUTO_LOGIN_SUCCESS_MSG);
						mHandler.removeMessages(AUTO_LOGIN_HIDE_TIP);
						break;
					case AUTO_LOGIN_INTERVAL:
						// A cancelled screen drops the tick and does not re-post. With mInterval 3
						// the ticks take it to 2, 1, 0, and the fourth tick, about 4 seconds in,
						// calls login.
						if (!mIsCancel) {
							if (mInterval <= 0) {
								login();
							} else {
								mInterval--; // (sec)
								renderTitle(mInterval);
								sendInterval();
							}
						}
						break;
					}
				} catch (Throwable e) {
					LogUtil.e(e);
				}
			}
		};
	}

	private void initViews() {
		renderTitle(mInterval);
	}

	private void renderTitle(int interval) {
		// Text is the named string resource followed by the account's resolved nickname; the
		// interval argument does not appear in it.
		String nick = SdkCallbackManager.resolveNickName(getContext(), mAccount);
		String text = getStringByName("witchsplay_auto_login_toast") + nick;
		mText.setText(text);
	}

	private void ToastTitle() {
		// Hides the title on the screen and shows a second inflated copy of the layout, carrying
		// mText's text and with the button hidden, as a long toast at the top.
		getMainView().findViewById(ResourceUtil2.getResourceId(getContext(), "id", "syvolor_auto_login_title")).setVisibility(View.GONE);
		int layoutId = ResourceUtil2.getResourceId(getContext(), "layout", "witchsplay_autologin_layout");
		View layout = ResourceUtils.inflateLayout(getContext(), layoutId, null);
		((TextView) layout.findViewById(ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_auto_login_text"))).setText(mText == null ? "" : mText.getText());
		layout.findViewById(ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_auto_login_swtich_account_btn")).setVisibility(View.GONE);
		View title = layout.findViewById(ResourceUtil2.getResourceId(getContext(), "id", "syvolor_auto_login_title"));
		title.setPadding(DensityUtil.dpToPx(getContext(), 40), title.getPaddingTop(), DensityUtil.dpToPx(getContext(), 40), title.getPaddingBottom());
		Toast toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	private void login() {
		// Login type 0 uses LoginTask; any other type uses OauthLoginTask, which is the only
		// branch that records mStartTime and disables the switch button.
		if (mAccount.getLoginType() == 0) {
			new LoginTask(getContext(), mAccount, this).login();
		} else {
			new OauthLoginTask(getContext(), mAccount, this).login();
			mStartTime = System.currentTimeMillis();
			mBtn.setEnabled(false);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public void onImageDownloadSuccess(String url, Bitmap bitmap) {

	}

	public void onImageDownloadFailed(String url) {

	}

	@Override
	public void onRegisterSuccess(AccountInfo account) {
		Log.e("djtest", "SyvolorAutoLoginActivity-onRegisterSuccess");
		TrackingHelper.logCompleteRegistration(getContext(), "normal");
	}

	@Override
	public void onRegisterFailed(int errCode, String msg) {
	}

	long mStartTime;

	@Override
	public void onLoginSuccess(AccountInfo accountInfo) {
		try {
			// Ignored after cancel. pastTime_ms counts from mStartTime, which stays 0 for login
			// type 0, so that case always exceeds 4000 ms and closes at once. Example: OAuth
			// success 1500 ms after start schedules the success message about 2500 ms later.
			if (!mIsCancel) {
				mAccount = accountInfo;
				long pastTime = pastTime_ms();
				if (withoutChange) {
					ThreadUtil2.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							closeView();
							SyvolorSysNoticeActivity.OnLoginSuccess(getContext(), true, true);
						}
					});
				} else {
					if (pastTime > AUTO_LOGIN_CANCEL_TIME) {
						LogUtil.d("SyvolorAutoLoginActivity.237");
						ThreadUtil2.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								closeView();
								SyvolorSysNoticeActivity.OnLoginSuccess(getContext(), true, true);
							}
						});
						LogUtil.d("SyvolorAutoLoginActivity.245");
					} else {
						mHandler.sendEmptyMessageDelayed(AUTO_LOGIN_SUCCESS_MSG, AUTO_LOGIN_CANCEL_TIME - pastTime_ms());
					}
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	long pastTime_ms() {
		return System.currentTimeMillis() - mStartTime;
	}

	@Override
	public void onLoginFailed(int errCode, String msg) {
		try {
			// The view is closed and the message shown even when cancelled; only the follow-up is
			// skipped. Error code 1008 is saved under the "GamiLoginActivty-Action" preference
			// key.
			closeView();
			ToastUtil.showShortAtBottom(msg, getContext());
			if (!mIsCancel) {
				if (errCode == 1008) {
					PrefsUtil.putDefaultInt(getContext(), "GamiLoginActivty-Action", 1008);
				}
				if (cancelListener == null) {
					PopupWindow(getContext(), SyvolorLoginDialog.class);
				} else {
					cancelListener.onCancel(getContext());
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	private void showHitDialog(final Context context) {
	}

	@Override
	public void onLoginFailed(int errCode, int fbCode, String msg) {
		try {
			closeView();
			// Each listed fbCode maps to its own named string resource, and 463 and 467 are also
			// saved under the same preference key; -1 comes from onLoginForbidden's web page
			// closing.
			switch (fbCode) {
			case -1:
				ToastUtil.showShortAtBottom("Forbidden", getContext());
				break;
			case 458:
				ToastUtil.showShortAtBottom(getStringByName("witchsplay_facebook_account_appNotInstalled"), getContext());
				break;
			case 459:
				ToastUtil.showShortAtBottom(getStringByName("witchsplay_facebook_account_userUncheckpointed"), getContext());
				break;
			case 460:
				ToastUtil.showShortAtBottom(getStringByName("witchsplay_facebook_account_pswchanged"), getContext());
				break;

			case 464:
				ToastUtil.showShortAtBottom(getStringByName("witchsplay_facebook_account_userUncheckpointed"), getContext());
				break;
			case 463:
				ToastUtil.showShortAtBottom(getStringByName("witchsplay_facebook_account_expired"), getContext());
				PrefsUtil.putDefaultInt(getContext(), "GamiLoginActivty-Action", 463);
				break;
			case 467:
				ToastUtil.showShortAtBottom(getStringByName("witchsplay_facebook_account_invalidAccessToken"), getContext());
				PrefsUtil.putDefaultInt(getContext(), "GamiLoginActivty-Action", 467);
				break;
			default:
				ToastUtil.showShortAtBottom("unknow error", getContext());
				break;
			}
			if (!mIsCancel) {
				if (cancelListener == null) {
					PopupWindow(getContext(), SyvolorLoginDialog.class);
				} else {
					cancelListener.onCancel(getContext());
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void onLoginForbidden(String url) {
		closeView();
		// When the forbidden-page web view closes, the flow goes into the failure path with code
		// -1, so the user sees "Forbidden" and then the cancel listener or login dialog.
		GamiWebviewActivity.startWebPage(getContext(), url, 3993, true, new WebviewCallback() {
			@Override
			public void onOpen() {
			}

			@Override
			public void onClose() {
				onLoginFailed(-1, -1, "");
			}
		});
	}

	@Override
	public void Finish() {
		// Resetting withoutChange means the next screen reads the mode from config again unless a
		// caller sets it first.
		super.Finish();
		setWithoutChange(false);
	}

	private void closeView() {
		Finish();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtn)) {
			Context context = getContext();
			Finish();
			// Setting mIsCancel after Finish stops pending countdown ticks and makes later login
			// callbacks do nothing. With no cancel listener, the SDK is marked logged out and the
			// change-account command gets the login listener.
			mIsCancel = true;
			AnalyticsReporter.getInstance().reportSwitchAccountClick(context);
			if (cancelListener != null) {
				cancelListener.onCancel(getContext());
			} else {
				SdkCallbackManager.setLoggedIn(false);
				CommandManager
						.getInstance()
						.invoke(CommandManager.COMMAND_CHANGE_ACCOUNT_VIEW,
								InvokeParam.Create().setContext(getContext()).setParams(SdkCallbackManager.getLoginListener()));
			}
		}
	}

	@Override
	public void initView() {
		try {
			// ORs a flag already set by a caller with the config value; a config read error is
			// ignored and leaves the flag unchanged.
			setWithoutChange(withoutChange | SyvolorConfig.isLoginWithoutChangeAccount(getContext()));
		} catch (Exception e) {
		}
		initParams();
		mAccount = SyvolorAccountManager.getInstance(getContext()).getCurrentAccount();
		try {
			setupViews();
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
}
