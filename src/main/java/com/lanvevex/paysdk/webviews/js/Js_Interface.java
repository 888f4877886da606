/*
 * Declares the bridge methods a page's JavaScript may call; on Android 4.2 (API 17) and later,
 * only methods carrying @JavascriptInterface are exposed to scripts. Most methods named get or
 * getAll return void, so any result they produce must reach the page by some means other than a
 * return value. CLASSNAME is a constant string declared on the interface.
 */
package com.lanvevex.paysdk.webviews.js;

import android.webkit.JavascriptInterface;

import com.lanvevex.common.IPublic;

public interface Js_Interface extends IPublic {

	public static final String CLASSNAME = "sharesdk";

	/**
	 * Bridge calls arrive on a WebView background thread, not the UI thread, so implementations
	 * that touch views must switch to the main thread first.
	 */
	@JavascriptInterface
	void startApp(String pkgName);

	@JavascriptInterface
	void log(String msg);

	@JavascriptInterface
	void toast(String msg);

	@JavascriptInterface
	void gotoMarket(String pkgName);

	@JavascriptInterface
	void relogin();

	@JavascriptInterface
	void installApk(String path, String title, int pluginType);

	@JavascriptInterface
	void showFreeJPoint(String name, String msg, boolean hasAddJPoint, String taskId);

	@JavascriptInterface
	void addShortcut(String iconUrl, String jumpUrl, String shortcutName);
	
	@JavascriptInterface
	void removeShortcut(String type, String gameId);

	@JavascriptInterface
	void openBBS();

	@JavascriptInterface
	void bindSuccess(String msg);

	@JavascriptInterface
	void unbindSuccess(String msg);

	@JavascriptInterface
	void saveParam(String key, String value);

	// 当前url地址
	@JavascriptInterface
	String getUrl();

	@JavascriptInterface
	void openGiftCardCenter();

	/**
	 * 设置Webview是否为可以取消状态
	 * 
	 * @param isCancle
	 */
	@JavascriptInterface
	public void setCancelable(int isCancle);

	/**
	 * 销毁当前的WEBVIEW
	 */
	@JavascriptInterface
	public void closeWindows();

	/**
	 * 下拉刷新
	 */
	@JavascriptInterface
	public void setRefreshUrl(String url);

	/**
	 * 打开新的窗口
	 */
	@JavascriptInterface
	public void newWindows(String url, int isCanle);

	@JavascriptInterface
	public void showLoadingView(int status);

	/**
	 * The two overloads share a name and differ only in argument count, which is how a call from
	 * script selects one of them.
	 */
	@JavascriptInterface
	public void getAllInstalledPkgName();

	@JavascriptInterface
	public void getAllInstalledPkgName(int isContainSys);

	@JavascriptInterface
	public void getPkgInfo(String pkgName);

	@JavascriptInterface
	public void getUncaughtExceptionLog();

	@JavascriptInterface
	public void clearUncaughtExceptionLog();

	@JavascriptInterface
	public void uploadLog(String desc, String log);

	@JavascriptInterface
	public void handlerUriList(String urisStr);

	@JavascriptInterface
	public void addPing(String pingIp, int sCount, int iCount);

	@JavascriptInterface
	public void pingRun();

	/**
	 * These two care-list methods and loadUrl return a boolean directly to the calling script,
	 * unlike the void methods around them.
	 */
	@JavascriptInterface
	public boolean pkgNameAddToCareList(String pkgName);

	@JavascriptInterface
	public boolean pkgNameDeleteFromCareList(String pkgName);

	@JavascriptInterface
	public void modifySuccess(String msg);

	@JavascriptInterface
	public void getBindDialogShowOrNot();

	@JavascriptInterface
	public void setBindDialogShowOrNot(String data);

	@JavascriptInterface
	public void actPswSuccess(String msg);

	@JavascriptInterface
	public void bindaccountsuc();

	@JavascriptInterface
	public void bindFB();

	@JavascriptInterface
	public void callbackOverrideEnterAnim();

	@JavascriptInterface
	public void callbackOverrideCloseAnim();

	@JavascriptInterface
	public void exitApp();

	@JavascriptInterface
	public void alertDialog(Integer id, String title, String message, String positive, String negative, String neutral);

	@JavascriptInterface
	public void openCS(String serverId, String roleId);

	@JavascriptInterface
	public void onModifyPwdFinished();

	/**
	 * Returns void, so the headers cannot come back as the call's result.
	 */
	@JavascriptInterface
	public void getHeaders();

	@JavascriptInterface
	public void openHelpShift();

	@JavascriptInterface
	public void resetClintJsCache();

	@JavascriptInterface
	public void changeNicknameSuccess(String msg);

	@JavascriptInterface
	public void  getSelfPkgInfo();

	/**
	 * 加载指定url
	 * @param urlStr
	 */
	@JavascriptInterface
	public boolean loadUrl(String urlStr);

	@JavascriptInterface
	public void goBack();

	@JavascriptInterface
	public void goForward();

	@JavascriptInterface
	public void cmd(String cmdStr);

	@JavascriptInterface
	public void startUri(String uriStr);
}
