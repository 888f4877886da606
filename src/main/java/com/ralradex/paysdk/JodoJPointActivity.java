/*
 * Shows a full-screen portrait web page launched by openUrl. openUrl appends query parameters to a
 * URL, stores the callback in OrderStatusReporter, and starts this activity with the URL, page
 * type 3993 and a status-bar flag as extras. onCreate reads those extras, builds a SyvolorWebPage
 * with a JS interface from DynamicManager, places it in a layout built in code and loads the URL.
 * The page reloads on every resume and whenever a package-added broadcast names an installed
 * package. The back key walks the page history before leaving.
 */
package com.ralradex.paysdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.air.dynamic.DynamicManager;
import com.air.web.page.WebPage;
import com.ralradex.common.tools.PackageUtil;
import com.ralradex.common.tools.ScreenUtil;
import com.ralradex.common.util.LogUtil;
import com.ralradex.paysdk.webviews.WebviewCallback;
import com.ralradex.paysdk.webviews.host.WebPageHost;
import com.ralradex.paysdk.webviews.js.Js_Interface;
import com.syvolor.paysdk.data.OrderStatusReporter;
import com.syvolor.paysdk.webviews.SyvolorWebPage;
import com.syvolor.paysdk.webviews.js.Base_Webview_Js_Interface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Activity hosting a SyvolorWebPage for the URL in the launch intent. It refreshes the page when a
 * package gets installed.
 */
public class JodoJPointActivity extends Activity implements View.OnClickListener, WebPageHost {
	SyvolorWebPage webPage;
	ImageView closeButton;
	/**
	 * onCreate sets this to false. WebPageHost callers read it through cancleAble, and
	 * setCancelable also drives the close button's visibility.
	 */
	boolean cancelable = true;
	String url = null;
	boolean statusBarGone;
	public static JodoJPointActivity instance = null;

	/**
	 * Page type from the glc_pt extra: 3993 when launched through openUrl, 0 if the extra is
	 * missing.
	 */
	int pageType = 0;

	private boolean showTitle = false;

	/**
	 * js 回调code
	 */
	private String jsCallbackCode;
	/**
	 * js 回调函数
	 */
	private String jsCallbackFunc;

	private String title;

	private PackageReceiver packageReceiver;

	private SyvolorWebPage getWebView() {
		SyvolorWebPage webPage = null;
		try {
			webPage = this.webPage;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return webPage;
	}

	public static void openUrl(final Context context, String url,
			List<NameValuePair> params, boolean isStatusBarShow,
			WebviewCallback callback) {

		// Example: url "/p" with pairs a=1 and b="x y" becomes "/p?a=1&b=x+y". Only the values are
		// URL-encoded as UTF-8; names are appended as given.
		StringBuilder urlBuilder = new StringBuilder(url);
		int idx = 0;
		for (NameValuePair param : params) {
			try {
				urlBuilder.append((idx++ == 0) ? "?" : "&")
						.append(param.getName())
						.append("=")
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}
		url = urlBuilder.toString();
		try {
			OrderStatusReporter.setWebviewCallback(callback);

			Intent intent = new Intent();
			intent.setComponent(new ComponentName(context.getPackageName(),
					JodoJPointActivity.class.getName()));
			// NEW_TASK lets the activity start from a context that is not itself an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("glc_kbu", url);
			intent.putExtra("glc_pt", 3993);
			intent.putExtra("glc_sbg", isStatusBarShow);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e);
		}
	}

	@Override
	public boolean cancleAble() {
		return cancelable;
	}

	@Override
	public void close() {
		finish();
	}

	@Override
	public WebPage getWebPage() {
		return getWebView();
	}

	@Override
	public void loadUrl(String url) {

	}

	@Override
	public void onClick(View view) {
		if (view.equals(closeButton))
			close();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		LogUtil.d("SyvolorJPointActivity.onCreate 1");

		// Orientation 1 is portrait and feature 1 is the no-title window feature. requestFeature
		// has to run before setContentView.
		setRequestedOrientation(1);
		getWindow().requestFeature(1);
		LogUtil.d("SyvolorJPointActivity.onCreate 2");
		try {
			LogUtil.d("SyvolorJPointActivity.onCreate 21");

			Intent intent = getIntent();
			if (intent == null) {
				LogUtil.d("SyvolorJPointActivity.onCreate 211");
				finish();
				return;
			}

			LogUtil.d("SyvolorJPointActivity.onCreate 22");
			// When the intent carries flag bit 0x800000, portrait is requested again here, and
			// onPause finishes the activity as soon as it leaves the foreground.
			if ((intent.getFlags() & 0x800000) > 0) {
				LogUtil.d("SyvolorJPointActivity.onCreate 221");
				setRequestedOrientation(1);
			}

			LogUtil.d("SyvolorJPointActivity.onCreate 23");
			url = intent.getStringExtra("glc_kbu");
			pageType = intent.getIntExtra("glc_pt", 0);
			statusBarGone = intent.getBooleanExtra(
					"glc_sbg", false);

			LogUtil.d("SyvolorJPointActivity.onCreate 24");
			if (url == null) {
				LogUtil.d("SyvolorJPointActivity.onCreate 241");
				finish();
				return;
			}

			LogUtil.d("SyvolorJPointActivity.onCreate 25");
			title = intent.getStringExtra("glc_t");
			if (title == null)
				title = "浏览页";

			LogUtil.d("SyvolorJPointActivity.onCreate 26");
			// The glc_kf bit mask defaults to 5, which has bit 4 set, so titles are shown unless
			// the caller passes a mask without that bit. The whole mask is also passed to the web
			// page.
			int kind = intent.getIntExtra("glc_kf", 5);
			showTitle = (kind & 4) != 0;
			try {

				LogUtil.d("SyvolorJPointActivity.onCreate 261");

				jsCallbackCode = intent
						.getStringExtra("glc_bljc");
				jsCallbackFunc = intent
						.getStringExtra("glc_bljf");

			} catch (Throwable e) {
				e.printStackTrace();
			}
			LogUtil.d("SyvolorJPointActivity.onCreate 27");
			final Js_Interface jsInterface = (Js_Interface) DynamicManager
					.getInstance().getJSInterface(this, this,
							Base_Webview_Js_Interface.class.getName(), this,
							this);

			webPage = new SyvolorWebPage(this, jsInterface, kind, this,
					jsCallbackCode, jsCallbackFunc, pageType,
					statusBarGone);
			LogUtil.d("SyvolorJPointActivity.onCreate 28");

		} catch (Throwable e) {
			e.printStackTrace();
		}
		LogUtil.d("SyvolorJPointActivity.onCreate 3");

		float density = ScreenUtil.getDensity(this);
		LinearLayout layout = new LinearLayout(this);
		android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
				-1, -1);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(layoutParams);

		RelativeLayout relativeLayout = new RelativeLayout(this);
		android.widget.RelativeLayout.LayoutParams relativeParams = new android.widget.RelativeLayout.LayoutParams(
				-1, -1);
		// 0 times the screen density gives the web container zero padding on every side.
		int i = (int) (0.0F * density);
		relativeLayout.setPadding(i, i, i, i);
		layout.addView(relativeLayout, relativeParams);

		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webPage.getView().setMinimumHeight(200);
		webPage.getView().setBackgroundColor(Color.WHITE);
		relativeLayout.addView(webPage.getView(), lps);

		setContentView(layout);
		webPage.loadUrl(url);
		// Marks the page as not cancelable, which WebPageHost callers see through cancleAble.
		setCancelable(false);

		// 注册安装监听
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.setPriority(1000);
		// Package broadcasts carry a package: data URI, so the filter needs the "package" scheme
		// to match them.
		filter.addDataScheme("package");
		packageReceiver = new PackageReceiver();
		registerReceiver(packageReceiver, filter);
		LogUtil.d("SyvolorJPointActivity.onCreate 4");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 反注册安装监听
		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
		// Key code 4 is the back key. It first steps back in the page history and only leaves the
		// activity when goBack returns false.
		if (keyCode == 4) {

			if (webPage.goBack())
				return true;
			else
				return super.onKeyDown(keyCode, keyevent);
		} else {
			return super.onKeyDown(keyCode, keyevent);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		Intent intent = getIntent();
		if ((intent != null && (intent.getFlags() & 0x800000) > 0)) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the page each time the activity returns to the foreground, including right after
		// onCreate's first loadUrl.
		webPage.refresh();

	}

	@Override
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		try {
			if (this.cancelable) {
				if (closeButton != null)
					closeButton.setVisibility(View.VISIBLE);
			} else {
				if (closeButton != null)
					closeButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setWebTitle(String title) {
		// Page titles reach the activity title only when the glc_kf mask had bit 4 set.
		if (showTitle) {
			setTitle(title);
		}
	}

	private final class PackageReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			// The package name is the scheme-specific part of the package: URI. The page is
			// refreshed on the UI thread only if PackageUtil reports that package as installed.
			String packageName = intent.getData().getSchemeSpecificPart();
			if (PackageUtil.isPackageInstalled(packageName, context)) {
				runOnUiThread(new Runnable() {

					@Override
					public final void run() {
						if (webPage != null)
							webPage.refresh();
					}
				});
			}
		}
	}
}
