package com.syvolor.paysdk.webviews.js;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.air.jsbridge.IWebPageView;
import com.lanvevex.common.system.AppMarket;
import com.lanvevex.common.system.NetUtil;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.CustomerServiceActivity;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.UniversalCallback;
import com.lanvevex.paysdk.webviews.callback.WebHost;
import com.lanvevex.paysdk.webviews.js.Js_Interface;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.callback.AskBindManager;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.dao.PkgNameCareListDao;
import com.syvolor.paysdk.permission.FileUris;
import com.syvolor.paysdk.uncaught.UncaughtHandler;
import com.syvolor.paysdk.universal.UniversalCmdDispatcher;
import com.syvolor.paysdk.webviews.WebViewPage;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "sharesdk" object that the SDK's pages call. Answers go back to the page through
 * returnJs(id, result), which calls the page's own returnJs function with the method name as id.
 * Hosts build it (or a subclass) through DynamicManager with (Context, WebHost).
 */
public class Base_Webview_Js_Interface implements Js_Interface {

	protected Context mContext;
	protected WebHost mWebViewHandler;
	protected WebViewPage mWebView;

	private static final String PREFS = "sharesdk_js_prefs";
	private final List<NetUtil.PingRequest> pings = new ArrayList<NetUtil.PingRequest>();

	public Base_Webview_Js_Interface(Context context, WebHost host) {
		mContext = context;
		mWebViewHandler = host;
	}

	public void setWebView(WebViewPage page) {
		mWebView = page;
	}

	/**
	 * Sends result back to the page: javascript:returnJs("id","result").
	 */
	public void returnJs(final String id, final String result) {
		ThreadUtil2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					mWebViewHandler.loadUrl("javascript:returnJs(" + JSONObject.quote(id) + ","
							+ JSONObject.quote(result == null ? "" : result) + ")");
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		});
	}

	private IWebPageView page() {
		if (mWebView != null) {
			return mWebView;
		}
		return mWebViewHandler == null ? null : mWebViewHandler.getWebPage();
	}

	private void start(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	@Override
	public void startApp(String pkgName) {
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(pkgName);
		if (intent != null) {
			start(intent);
		}
	}

	@JavascriptInterface
	@Override
	public void log(String msg) {
		LogUtil.d("js: " + msg);
	}

	@JavascriptInterface
	@Override
	public void toast(String msg) {
		ToastUtil.showShortAtBottom(msg, mContext);
	}

	@JavascriptInterface
	@Override
	public void gotoMarket(String pkgName) {
		AppMarket.openInMarket(mContext, pkgName, null, false);
	}

	@JavascriptInterface
	@Override
	public void relogin() {
		SdkCallbackManager.setNeedRelogin(true);
		closeWindows();
	}

	@JavascriptInterface
	@Override
	public void installApk(String path, String title, int pluginType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(FileUris.toUri(intent, new File(path), mContext), "application/vnd.android.package-archive");
		start(intent);
	}

	@JavascriptInterface
	@Override
	public void showFreeJPoint(String name, String msg, boolean hasAddJPoint, String taskId) {
		if (hasAddJPoint && msg != null && msg.length() > 0) {
			toast(msg);
		}
	}

	@JavascriptInterface
	@Override
	public void addShortcut(String iconUrl, String jumpUrl, String shortcutName) {
		Intent jump = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, jump);
		mContext.sendBroadcast(intent);
	}

	@JavascriptInterface
	@Override
	public void removeShortcut(String type, String gameId) {
		Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, gameId);
		mContext.sendBroadcast(intent);
	}

	@JavascriptInterface
	@Override
	public void openBBS() {
		GamiWebviewActivity.startWebPage(mContext, SyvolorConfig.getBuoyBbsUrl(mContext), 3993, true, null);
	}

	@JavascriptInterface
	@Override
	public void bindSuccess(String msg) {
		toast(msg);
	}

	@JavascriptInterface
	@Override
	public void unbindSuccess(String msg) {
		toast(msg);
	}

	@JavascriptInterface
	@Override
	public void saveParam(String key, String value) {
		PrefsUtil.putString(mContext, PREFS, key, value);
	}

	@JavascriptInterface
	@Override
	public String getUrl() {
		IWebPageView page = page();
		return page == null ? null : page.getCurrentUrl();
	}

	@JavascriptInterface
	@Override
	public void openGiftCardCenter() {
		GamiWebviewActivity.startWebPage(mContext, UrlConfig.giftcardListUrl(), 3993, true, null);
	}

	@JavascriptInterface
	@Override
	public void setCancelable(int isCancle) {
		mWebViewHandler.setCancelable(isCancle != 0);
	}

	@JavascriptInterface
	@Override
	public void closeWindows() {
		ThreadUtil2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				mWebViewHandler.close();
				SdkCallbackManager.resumeWebView();
			}
		});
	}

	@JavascriptInterface
	@Override
	public void setRefreshUrl(String url) {
		if (mWebViewHandler instanceof GamiWebviewActivity) {
			((GamiWebviewActivity) mWebViewHandler).refreshUrl = url;
		}
	}

	@JavascriptInterface
	@Override
	public void newWindows(String url, int isCanle) {
		GamiWebviewActivity.startWebPage(mContext, url, 3993, isCanle != 0, null);
	}

	@JavascriptInterface
	@Override
	public void showLoadingView(int status) {
		IWebPageView page = page();
		if (page != null) {
			page.setUserShowLoadingView(status != 0);
		}
	}

	@JavascriptInterface
	@Override
	public void getAllInstalledPkgName() {
		getAllInstalledPkgName(0);
	}

	@JavascriptInterface
	@Override
	public void getAllInstalledPkgName(int isContainSys) {
		JSONArray names = new JSONArray();
		for (ApplicationInfo info : mContext.getPackageManager().getInstalledApplications(0)) {
			if (isContainSys != 0 || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				names.put(info.packageName);
			}
		}
		returnJs("getAllInstalledPkgName", names.toString());
	}

	@JavascriptInterface
	@Override
	public void getPkgInfo(String pkgName) {
		returnJs("getPkgInfo", pkgInfo(pkgName));
	}

	private String pkgInfo(String pkgName) {
		JSONObject json = new JSONObject();
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(pkgName, 0);
			json.put("pkgName", info.packageName);
			json.put("versionCode", info.versionCode);
			json.put("versionName", info.versionName);
		} catch (PackageManager.NameNotFoundException | JSONException e) {
			return "";
		}
		return json.toString();
	}

	@JavascriptInterface
	@Override
	public void getUncaughtExceptionLog() {
		File file = new File(UncaughtHandler.getErrorLogPath(mContext));
		String log = "";
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				byte[] data = new byte[(int) file.length()];
				int n = in.read(data);
				log = new String(data, 0, Math.max(n, 0), "UTF-8");
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		returnJs("getUncaughtExceptionLog", log);
	}

	@JavascriptInterface
	@Override
	public void clearUncaughtExceptionLog() {
		new File(UncaughtHandler.getErrorLogPath(mContext)).delete();
	}

	@JavascriptInterface
	@Override
	public void uploadLog(String desc, String log) {
		LogUtil.e("js log " + desc + ": " + log);
	}

	/**
	 * urisStr is a JSON array of URIs; the first one that something can open is started.
	 */
	@JavascriptInterface
	@Override
	public void handlerUriList(String urisStr) {
		try {
			JSONArray uris = new JSONArray(urisStr);
			for (int i = 0; i < uris.length(); i++) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uris.getString(i)));
				if (intent.resolveActivity(mContext.getPackageManager()) != null) {
					start(intent);
					return;
				}
			}
		} catch (JSONException e) {
			LogUtil.e(e);
		}
	}

	@JavascriptInterface
	@Override
	public void addPing(String pingIp, int sCount, int iCount) {
		NetUtil.PingRequest req = new NetUtil.PingRequest();
		req.host = pingIp;
		req.timeoutMs = sCount * 1000;
		req.tag = iCount;
		synchronized (pings) {
			pings.add(req);
		}
	}

	/** Pings every added host; each answer goes back as returnJs("pingRun", {host, time}). */
	@JavascriptInterface
	@Override
	public void pingRun() {
		List<NetUtil.PingRequest> todo;
		synchronized (pings) {
			todo = new ArrayList<NetUtil.PingRequest>(pings);
			pings.clear();
		}
		for (NetUtil.PingRequest req : todo) {
			NetUtil.pingAsync(mContext, req, new NetUtil.PingCallback() {
				@Override
				public void onPingResult(Context context, NetUtil.PingRequest req, long time) {
					JSONObject json = new JSONObject();
					try {
						json.put("host", req.host);
						json.put("time", time);
					} catch (JSONException e) {
						LogUtil.e(e);
					}
					returnJs("pingRun", json.toString());
				}
			});
		}
	}

	@JavascriptInterface
	@Override
	public boolean pkgNameAddToCareList(String pkgName) {
		return new PkgNameCareListDao(mContext).add(pkgName);
	}

	@JavascriptInterface
	@Override
	public boolean pkgNameDeleteFromCareList(String pkgName) {
		return new PkgNameCareListDao(mContext).delete(pkgName);
	}

	@JavascriptInterface
	@Override
	public void modifySuccess(String msg) {
		toast(msg);
	}

	@JavascriptInterface
	@Override
	public void getBindDialogShowOrNot() {
		returnJs("getBindDialogShowOrNot", String.valueOf(AskBindManager.getInstance().shouldShowDialog(mContext)));
	}

	@JavascriptInterface
	@Override
	public void setBindDialogShowOrNot(String data) {
		if ("0".equals(data) || "false".equalsIgnoreCase(data)) {
			AskBindManager.getInstance().markShown();
		}
	}

	@JavascriptInterface
	@Override
	public void actPswSuccess(String msg) {
		toast(msg);
	}

	@JavascriptInterface
	@Override
	public void bindaccountsuc() {
		AskBindManager.getInstance().markShown();
		closeWindows();
	}

	@JavascriptInterface
	@Override
	public void bindFB() {
		CommandManager.getInstance().invoke(CommandManager.COMMAND_BIND_FB,
				InvokeParam.Create().setContext(mContext).setParams((Object) null));
	}

	@JavascriptInterface
	@Override
	public void callbackOverrideEnterAnim() {
		if (mContext instanceof Activity) {
			((Activity) mContext).overridePendingTransition(0, 0);
		}
	}

	@JavascriptInterface
	@Override
	public void callbackOverrideCloseAnim() {
		callbackOverrideEnterAnim();
	}

	@JavascriptInterface
	@Override
	public void exitApp() {
		if (mContext instanceof Activity) {
			((Activity) mContext).finishAffinity();
		}
	}

	/** The page gets back returnJs("alertDialog", "id:which") with which = -1, -2 or -3. */
	@JavascriptInterface
	@Override
	public void alertDialog(final Integer id, final String title, final String message, final String positive,
							final String negative, final String neutral) {
		ThreadUtil2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						returnJs("alertDialog", id + ":" + which);
					}
				};
				AlertDialog.Builder b = new AlertDialog.Builder(mContext).setTitle(title).setMessage(message);
				if (positive != null) b.setPositiveButton(positive, l);
				if (negative != null) b.setNegativeButton(negative, l);
				if (neutral != null) b.setNeutralButton(neutral, l);
				b.show();
			}
		});
	}

	@JavascriptInterface
	@Override
	public void openCS(String serverId, String roleId) {
		CustomerServiceActivity.openService(mContext, 2, serverId, roleId);
	}

	@JavascriptInterface
	@Override
	public void onModifyPwdFinished() {
		closeWindows();
	}

	@JavascriptInterface
	@Override
	public void getHeaders() {
		JSONObject json = new JSONObject();
		try {
			for (Header h : HeaderManager.instance.getHeaders()) {
				json.put(h.getName(), h.getValue());
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		returnJs("getHeaders", json.toString());
	}

	@JavascriptInterface
	@Override
	public void openHelpShift() {
		CustomerServiceActivity.openService(mContext, 1, "", "");
	}

	@JavascriptInterface
	@Override
	public void resetClintJsCache() {
		PrefsUtil.putString(mContext, PREFS, "jscache", "");
	}

	@JavascriptInterface
	@Override
	public void changeNicknameSuccess(String msg) {
		toast(msg);
	}

	@JavascriptInterface
	@Override
	public void getSelfPkgInfo() {
		returnJs("getSelfPkgInfo", pkgInfo(mContext.getPackageName()));
	}

	@JavascriptInterface
	@Override
	public boolean loadUrl(final String urlStr) {
		ThreadUtil2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				mWebViewHandler.loadUrl(urlStr);
			}
		});
		return true;
	}

	@JavascriptInterface
	@Override
	public void goBack() {
		ThreadUtil2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				IWebPageView page = page();
				if (page != null) {
					page.onKeyBack();
				}
			}
		});
	}

	@JavascriptInterface
	@Override
	public void goForward() {
		ThreadUtil2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				IWebPageView page = page();
				WebView view = page == null ? null : page.getWebView();
				if (view != null && view.canGoForward()) {
					view.goForward();
				}
			}
		});
	}

	/**
	 * Runs a universal command (JSON with cmdName) as a game would; its answer comes back to the
	 * page as returnJs(cmdName, answer).
	 */
	@JavascriptInterface
	@Override
	public void cmd(String cmdStr) {
		CommandManager.getInstance().invoke(CommandManager.COMMAND_UNIVERSAL_CALL,
				InvokeParam.Create().setContext(mContext).setParams(cmdStr, new UniversalCallback() {
					@Override
					public void onCallback(String name, String value) {
						returnJs(UniversalCmdDispatcher.getCmdName(name), value);
					}
				}));
	}

	@JavascriptInterface
	@Override
	public void startUri(String uriStr) {
		try {
			start(new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr)));
		} catch (ActivityNotFoundException e) {
			LogUtil.e(e);
		}
	}
}
