/*
 * Shows an auto-login panel for the saved current account, then signs it in with a guest or
 * account login task unless the user switches accounts. setupViews drives the flow: it binds the
 * views and builds a main-looper Handler. It then either logs in at once (withoutChange mode) or
 * starts a one-second countdown through sendInterval and the handler. Login callbacks close the
 * panel. They either report success to SyvolorSysNoticeActivity (in countdown mode no sooner than
 * 4000 ms after the request started), or toast an error and fall back to the cancel listener or
 * the login dialog.
 */
package com.ralradex.paysdk;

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

import com.ralradex.common.tools.PrefsUtil;
import com.ralradex.common.tools.ResourceUtil;
import com.ralradex.common.tools.TaskRunner;
import com.ralradex.common.tools.ToastUtil;
import com.ralradex.common.util.LogUtil;
import com.ralradex.paysdk.command.CommandManager;
import com.ralradex.paysdk.command.InvokeParam;
import com.ralradex.paysdk.webviews.WebviewCallback;
import com.syvolor.analyze.Analyzer;
import com.syvolor.display.Util;
import com.syvolor.paysdk.ViewInflater;
import com.syvolor.paysdk.SyvolorLoginDialog;
import com.syvolor.paysdk.SyvolorSysNoticeActivity;
import com.syvolor.paysdk.account.SyvolorAccount;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.acitivity.BaseActivity;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.data.OrderStatusReporter;
import com.syvolor.paysdk.login.AccountLoginTask;
import com.syvolor.paysdk.login.GuestLoginTask;
import com.syvolor.paysdk.login.IAccountHander;
import com.syvolor.paysdk.login.ISyvolorImageDownloaderHandler;
import com.syvolor.stats.AnalyticsLogger;

public class JodoAutoLoginActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		IAccountHander, ISyvolorImageDownloaderHandler {
	/**
	 * title
	 */
	TextView mText;
	/**
	 * 更换账号
	 */
	Button mBtn;

	/**
	 * Remaining countdown ticks, loaded from SyvolorConfig by initParams. Each one-second tick
	 * decrements it, and login starts on the tick that finds it at zero or below.
	 */
	int mInterval;

	/**
	 * Account being signed in: the current account when initView runs, replaced by the returned
	 * account in onLoginSuccess.
	 */
	SyvolorAccount mAccount;

	Handler mHandler;

	/**
	 * Wall-clock time the account login task started. It is set only in the non-guest branch of
	 * login, so after a guest login it stays 0 and pastTime_ms returns the full epoch time, which
	 * closes the panel at once on success.
	 */
	long mStartTime;

	/**
	 * Set by the switch-account button. Once true, queued countdown ticks and every login callback
	 * skip their work, so the panel neither logs in nor falls back after the user has left it.
	 */
	boolean mIsCancel = false;

	/**
	 * 点击用其他账户登录时候的回调
	 */
	AutoLoginCancelListener cancelListener = null;

	/**
	 * 隐式登录view
	 */
	public static void showAutoLoginView(Context context) {
		// Only an account with a password, token or third-party token can sign in without input.
		// Any other case, including no current account at all, opens the full login dialog
		// instead.
		try {
			SyvolorAccount account = SyvolorAccountManager.getInstance(context)
					.getCurrentAccount();
			if (account != null
					&& (account.hasPassword() || account.hasToken() || account
					.hasThirdPartyToken())) {
				PopupWindow(context, JodoAutoLoginActivity.class,
						"showAutoLoginView");
			} else {
				PopupWindow(context, SyvolorLoginDialog.class);
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

 
   /**
    * Used only in withoutChange mode. It hides the title in the panel and shows a separately
    * inflated copy of the same layout as a top-centre toast. The copy carries mText's current
    * text, has its switch button hidden and gets 40 dp of side padding on the title.
    */
   private void ToastTitle() {
		getMainView()
				.findViewById(
						ResourceUtil.getIdentifier(getContext(), "id",
								"syvolor_auto_login_title")).setVisibility(
						View.GONE);
		int autoLayout = ResourceUtil.getIdentifier(getContext(), "layout",
				"witchsplay_autologin_layout");
		
		View view = ViewInflater.inflate(getContext(), autoLayout, null);
		TextView text = (TextView) view.findViewById(ResourceUtil.getIdentifier(
				getContext(), "id", "witchsplay_auto_login_text"));
		text.setText(mText == null ? "" : mText.getText());
		view.findViewById(
				ResourceUtil.getIdentifier(getContext(), "id",
						"witchsplay_auto_login_swtich_account_btn"))
		.setVisibility(View.GONE);
		View titleView = view.findViewById(
				ResourceUtil.getIdentifier(getContext(), "id", "syvolor_auto_login_title"));
		titleView.setPadding(Util.dipToPx(getContext(), 40.0F),
				titleView.getPaddingTop(),
				Util.dipToPx(getContext(), 40.0F),
				titleView.getPaddingBottom());

		// The toast is created short with empty text, then switched to LENGTH_LONG and given the
		// custom view in place of that text.
		Toast toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}
	
	@Override
	public void Finish() {
		super.Finish();
		setWithoutChange(false);
	}
	
	private void closeView() {
		Finish();
	}

	private void initHandler() {
		// Bound to the main looper, so countdown and success messages touch views on the UI thread
		// whichever thread posts them.
		mHandler = new Handler(getContext().getMainLooper()) {
			@Override
			public final void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					// Posted with a delay by onLoginSuccess when less than AUTO_LOGIN_CANCEL_TIME
					// has passed. It closes the panel, reports success, and after 2000 ms sends
					// message 2 to drop any leftover success or hide messages.
					case AUTO_LOGIN_SUCCESS_MSG: {
						Finish();
						SyvolorSysNoticeActivity.OnLoginSuccess(
								getContext(), true, true);
						mHandler.sendEmptyMessageDelayed(2,
								AUTO_LOGIN_TIPS_TIME);
						mHandler.removeMessages(AUTO_LOGIN_SUCCESS_MSG);
						break;
					}
					case AUTO_LOGIN_INTERVAL: {
						if (mIsCancel) {
							break; // 点击变更账号不在登录
						}
						// Example: with a configured count of 3, the ticks at 1, 2 and 3 s bring
						// mInterval to 0, and each re-renders the title and schedules the next
						// tick. The tick at 4 s calls login and schedules nothing more.
						if (mInterval <= 0) {
							login();
						} else {
							mInterval--;
							renderTitle(mInterval);
							sendInterval();
						}

						break;
					}
					case 2: {
						mHandler.removeMessages(AUTO_LOGIN_SUCCESS_MSG);
						mHandler.removeMessages(AUTO_LOGIN_HIDE_TIP);
						break;
					}
					default:
						break;
					}
				} catch (Throwable e) {
					LogUtil.e(e);
				}
			}
		};
	}

	private void initParams() {
		mInterval = SyvolorConfig
				.getAutoLoginIntervalCount(getContext());
		mIsCancel = false;
	}

	@Override
	public void initView() {
		try {
			// Direct login is on if an earlier setWithoutChange(true) or the config flag enables
			// it. A config failure is ignored and leaves the flag unchanged.
			boolean withoutChangeConfig=SyvolorConfig.isLoginWithoutChangeAccount(getContext());
			setWithoutChange(withoutChange|withoutChangeConfig);
		} catch (Exception e) {

		}
		initParams();
		mAccount = SyvolorAccountManager.getInstance(getContext())
				.getCurrentAccount();
		try {
			setupViews();
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	private void initViews() {
		renderTitle(mInterval);
	}

	private void login() {
		// Type 0 uses the guest task, and every other type uses the account task. The account
		// branch also records the start time used for the minimum display delay, and disables the
		// switch button so the user cannot cancel mid-request.
		if (mAccount.getType() == 0) {// 游客
			new GuestLoginTask(getContext(),
					mAccount, this).start();
		} else {
			AccountLoginTask loginTask = new AccountLoginTask(
					getContext(), mAccount, this);
			loginTask.start();
			mStartTime = System.currentTimeMillis();
			mBtn.setEnabled(false);
		}
	}

	private void renderTitle(int interval) {
		// The text is the account's display name followed by the localised
		// "witchsplay_auto_login_toast" string.
		String title = OrderStatusReporter.getAccountDisplayName(getContext(), mAccount)
				+ getStringByName("witchsplay_auto_login_toast");
		mText.setText(title);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtn)) { // 用户点击切换账号
			// The context is read before Finish and handed to the switch-account analytics call.
			Context mContext = getContext();
			Finish();
			mIsCancel = true;
			Analyzer.getInstance().onSwitchAccount(mContext);
			// A registered cancel listener takes over the switch. Otherwise CommandManager opens
			// the change-account view, with the change-account listener as its only parameter.
			if (cancelListener != null) {
				cancelListener.onCancel(getContext());
			} else {
				OrderStatusReporter.getLoginCallbackListener();
				InvokeParam invokeParam = InvokeParam.Create().setContext(getContext()).setParams(new Object[]{OrderStatusReporter.getChangeAccountListener()});
				CommandManager.getInstance().invoke(CommandManager.COMMAND_CHANGE_ACCOUNT_VIEW, invokeParam);
			}

		}

	}
	
	private void showHitDialog(Context context){
		
	}

	public void onImageDownloadFailed(String url) {
	}

	public void onImageDownloadSuccess(String url, Bitmap bitmap) {

	}

	@Override
	public void onLoginFailed(int id, int code, String msg) {

		try {
			// Codes 463 and 467 are also stored under "JodoLoginActivty-Action" in preferences.
			// Code -1 is the one the onLoginForbidden web page sends when it closes, and any code
			// not listed shows "unknow error".
			closeView();
			switch (code) {
			case -1:
				ToastUtil.show("Forbidden", getContext());
				break;
			case 458:
				ToastUtil
						.show(getStringByName("witchsplay_facebook_account_appNotInstalled"),
								getContext());
				break;
			case 459:
				ToastUtil
						.show(getStringByName("witchsplay_facebook_account_userUncheckpointed"),
								getContext());
				break;
			case 460:
				ToastUtil.show(
						getStringByName("witchsplay_facebook_account_pswchanged"),
						getContext());
				break;

			case 463: {
				ToastUtil
						.show(getStringByName("witchsplay_facebook_account_expired"),
								getContext());
				PrefsUtil.putInt(getContext(),
						"JodoLoginActivty-Action", 463);
				break;
			}
			case 464: {
				ToastUtil
						.show(getStringByName("witchsplay_facebook_account_userUncheckpointed"),
								getContext());

				break;
			}

			case 467: {
				ToastUtil
						.show(getStringByName("witchsplay_facebook_account_invalidAccessToken"),
								getContext());
				PrefsUtil.putInt(getContext(),
						"JodoLoginActivty-Action", 467);
				break;
			}
			default:
				ToastUtil.show("unknow error", getContext());
				break;
			}
			// Unless the user switched accounts, a failure falls back to the cancel listener if
			// one is set, otherwise to the full login dialog.
			if (!mIsCancel) {
				if (cancelListener == null) {
					BaseActivity.PopupWindow(getContext(),
							SyvolorLoginDialog.class);
				} else {
					cancelListener.onCancel(getContext());
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void onLoginFailed(int type, String msg) {
		try {
			closeView();
			ToastUtil.show(msg, getContext());
			if (!mIsCancel) {
				// Type 1008 is recorded under the same preference key as the coded failures before
				// the fallback runs.
				if (type == 1008) {
					PrefsUtil.putInt(getContext(),
							"JodoLoginActivty-Action", 1008);
				}
				if (cancelListener == null) {
					BaseActivity.PopupWindow(getContext(),
							SyvolorLoginDialog.class);
				} else {
					cancelListener.onCancel(getContext());
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}

	}

	@Override
	public void onLoginForbidden(String msg) {

		closeView();
		// The message is shown in a web page with page type 3993. Closing that page is routed into
		// onLoginFailed with code -1, which toasts "Forbidden" and falls back like any other
		// failure.
		JodoWebviewActivity.open(getContext(), msg, 3993, true, new WebviewCallback() {
			@Override
			public void onClose() {
				onLoginFailed(-1, -1, "");
			}

			@Override
			public void onComplete() {
				
			}
		});
	}

	@Override
	public void onLoginSuccess(SyvolorAccount account) {
		try {
			if (!mIsCancel) {
				this.mAccount = account;
				// In countdown mode the panel stays up at least AUTO_LOGIN_CANCEL_TIME ms from the
				// login start. Example: success after 1500 ms posts AUTO_LOGIN_SUCCESS_MSG with a
				// 2500 ms delay, while success after 5000 ms closes at once on the UI thread. In
				// withoutChange mode it always closes at once.
				long pastTime_ms = pastTime_ms();

				if (withoutChange) {
					TaskRunner.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeView();
							SyvolorSysNoticeActivity.OnLoginSuccess(
									getContext(), true, true);
						}

					});

				} else if (pastTime_ms > AUTO_LOGIN_CANCEL_TIME) {
					LogUtil.d("SyvolorAutoLoginActivity.237");
					TaskRunner.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeView();
							SyvolorSysNoticeActivity.OnLoginSuccess(
									getContext(), true, true);
						}

					});
					LogUtil.d("SyvolorAutoLoginActivity.245");
				} else {
					mHandler.sendEmptyMessageDelayed(AUTO_LOGIN_SUCCESS_MSG,
							AUTO_LOGIN_CANCEL_TIME - pastTime_ms());
				}
			}

		} catch (Throwable e) {
			LogUtil.e(e);

		}
	}

	@Override
	public void onRegisterFailed(int code, String msg) {

	}

	@Override
	public void onRegisterSuccess(SyvolorAccount result) {
		Log.e("djtest", "SyvolorAutoLoginActivity-onRegisterSuccess");
		AnalyticsLogger.logRegister(this.getContext(), "normal");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * 获取自动登陆过去的时间
	 */
	long pastTime_ms() {
		return System.currentTimeMillis() - mStartTime;
	}

	/**
	 * 点击用其他账户登录时候的回调
	 *
	 */
	public void setCancelListener(final AutoLoginCancelListener listener) {
		// A non-null listener is wrapped so that, after it runs once, the wrapper clears itself,
		// and a later failure then falls back to the login dialog. Passing null simply clears the
		// listener.
		if (listener == null) {
			this.cancelListener = listener;
		} else {
			this.cancelListener = new AutoLoginCancelListener() {
				@Override
				public final void onCancel(Context context) {
					listener.onCancel(context);

					JodoAutoLoginActivity.this
							.setCancelListener(null);
				}
			};
		}
	}

	/**
	 * 为 true 时直接登录，不显示更换账号按钮
	 */
	static boolean withoutChange = false;

	/**
	 * The flag is static, so it affects the next panel as well as the current one; initView
	 * combines it with the config flag.
	 */
	public static void setWithoutChange(boolean isWithoutChange) {
		withoutChange = isWithoutChange;
	}

	private void setupViews() {
		View mainView = getMainView();
		int autoLogonId = ResourceUtil.getIdentifier(getContext(), "layout",
				"witchsplay_autologin_layout");
		this.setContentLayout(autoLogonId);
		mText = (TextView) mainView.findViewById(ResourceUtil.getIdentifier(getContext(),
				"id", "witchsplay_auto_login_text"));
		mBtn = (Button) mainView.findViewById(ResourceUtil.getIdentifier(getContext(),
				"id", "witchsplay_auto_login_swtich_account_btn"));

		mBtn.setOnClickListener(this);
		mBtn.setEnabled(true);
		  // In direct mode the switch button is hidden and the title gets the same 40 dp side
		  // padding used in ToastTitle.
		  if(withoutChange)
		  {
			  mBtn.setVisibility(View.GONE);
					View titleView = getMainView().findViewById(
							ResourceUtil.getIdentifier(getContext(), "id", "syvolor_auto_login_title"));
					titleView.setPadding(Util.dipToPx(getContext(), 40.0F),
							titleView.getPaddingTop(),
							Util.dipToPx(getContext(), 40.0F),
							titleView.getPaddingBottom());
		  }else{
			  mBtn.setVisibility(View.VISIBLE);
		  }

   		initViews();
		if (withoutChange){
			ToastTitle();
		}
		// The handler must exist before login or sendInterval runs, since sendInterval and
		// onLoginSuccess post to it.
		initHandler();
		showLoadingView(true, "");
		if (withoutChange) {
			login();
		} else {
			sendInterval();
		}

	}

	private void sendInterval() {
		// Each call posts exactly one tick message 1000 ms later. The handler calls this again
		// only while the count is above zero, so the loop stops by itself.
		mHandler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				mHandler.sendEmptyMessage(AUTO_LOGIN_INTERVAL);
			}
		}, 1000L);
	}

	/**
	 * 点击用其他账户登录时候的回调
	 */
	public interface AutoLoginCancelListener {
		void onCancel(Context context);
	}

	/**
	 * Delay, in ms, before message 2 clears leftover messages after a delayed success.
	 */
	private static final long AUTO_LOGIN_TIPS_TIME = 2000;

	/**
	 * Minimum time in ms between the start of an account login and closing the panel on success.
	 */
	private static final long AUTO_LOGIN_CANCEL_TIME = 4000;
	/**
	 * 用户登录成功标签
	 */
	private static final int AUTO_LOGIN_SUCCESS_MSG = 1;

	/**
	 * Same value as the literal 2 handled in the handler's switch.
	 */
	private static final int AUTO_LOGIN_HIDE_TIP = 2;
	/**
	 * 自动登录间隔
	 */
	private static final int AUTO_LOGIN_INTERVAL = 5;
}
