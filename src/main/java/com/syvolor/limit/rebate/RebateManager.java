/*
 * Checks with the server whether the current player qualifies for a rebate and shows the activity
 * page in a full-screen, transparent, non-cancelable dialog that holds a WebViewPage. checkRebate
 * posts account and role data, updates ItemRebate's hit state on the main thread, and on a hit
 * stores activityUrl and calls showRebatePage. showRebatePage first fetches the page on a new
 * thread. If an Activity is resumed, it builds the dialog once and loads the URL; otherwise it
 * waits for the next onResume. Lifecycle callbacks track the current context and pause or resume
 * the web view. close tears everything down so the next show rebuilds it.
 */
package com.syvolor.limit.rebate;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.air.dynamic.DynamicManager;
import com.air.jsbridge.IWebPageView;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.lanvevex.paysdk.webviews.WebviewCallback;
import com.lanvevex.paysdk.webviews.callback.WebChromeCallback;
import com.lanvevex.paysdk.webviews.callback.WebHost;
import com.lanvevex.paysdk.webviews.callback.WebViewCallback;
import com.lanvevex.paysdk.webviews.js.Js_Interface;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.debugInfo.DebugInfoStore;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.buoy.optimation.items.ItemRebate;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.download.AppLifecycleListener;
import com.syvolor.paysdk.download.LifecycleDispatcher;
import com.syvolor.paysdk.webviews.PayWebView;
import com.syvolor.paysdk.webviews.WebViewPage;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class RebateManager implements WebHost,AppLifecycleListener
{
	/**
	 * Non-null only from the first show until close.
	 */
	AlertDialog dialog = null;
	
	WebViewPage webPage;
	
	/**
	 * Set by onResume and cleared by onPause. showRebatePage reads it on its worker thread and
	 * casts it to Activity, so the page is only built while a resumed Activity is known.
	 */
	Context context = null;
	
	/**
	 * The one pending deferred-show listener; it is replaced if another show is deferred before a
	 * resume.
	 */
	AppLifecycleListener listener = null;
	
	/**
	 * URL fragment that makes the close button visible once such a page finishes loading.
	 */
	final String payPalMarker = "paypal.com/webapps/hermes/";
	
	/**
	 * The first URL the web view started after opening, and the last one started; close resets
	 * both.
	 */
	String startUrl = "";
	
	String currentUrl = "";
	
	final int dialogFlags = 0;

	@Override
	public boolean cancleAble() {
		return false;
	}


	@Override
	public IWebPageView getWebPage() {
		return webPage;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onResume(Context context) {
		// Storing the context here lets a deferred or later showRebatePage build the dialog on
		// this Activity.
		this.context = context;
		if (webPage != null)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {  
				webPage.getPayWebView().onResume();  
			}  
			webPage.getPayWebView().resumeTimers();
		}
	}


	@Override
	public void setCancelable(boolean cancelable) {


	}


	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onPause(Context context) {
		// Clearing the context makes any showRebatePage started while paused wait for the next
		// resume.
		this.context = null;
		if (webPage != null)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {  
				webPage.getPayWebView().onPause();  
			}  
			webPage.getPayWebView().pauseTimers();
		}

	}

	@Override
	public void onStop(Context context) {
	}

	@Override
	public void onStart(Context context) {

	}

	@Override
	public void close() {

		// Resetting opened makes the next showRebatePage build a fresh dialog and web page. close
		// expects both webPage and dialog to exist.
		opened = false;

		webPage.getPayWebView().removeAllViews();
		webPage.getPayWebView().destroy();
		webPage = null;
		startUrl = "";
		currentUrl = "";
		
		dialog.dismiss();
		dialog = null;
	}

	@Override
	public void setWebTitle(String title) {

		
	}

	@Override
	public void loadUrl(String url) {

		
	}
	
	/**
	 * Same holder idiom as the other managers; deferred shows go through this instance.
	 */
	public static RebateManager getInstance() {
		return RebateManagerHolder.instance;
	}

	static final class RebateManagerHolder {
		static RebateManager instance = new RebateManager();
	}
	
	public RebateManager() {
		
	}
	
	/**
	 * Adds this manager and a RebateLifecycleListener wrapping RebateManager2 to the lifecycle
	 * dispatcher.
	 */
	public void register() {
		LifecycleDispatcher.addListener(this);
		
		RebateManager2 manager2 = RebateManager2.getInstance();
		LifecycleDispatcher.addListener(new RebateLifecycleListener(manager2));
	}
	
	
	/**
	 * post() returns the response body, so the calling thread waits for the server. The ItemRebate
	 * updates are posted to the main thread.
	 */
	public void checkRebate(final Context context) {
		LogUtil.d("CheckRedate 1");
		String gameUid = "";
		AccountInfo currentAccount = SyvolorAccountManager.getInstance(context).getCurrentAccount();
		if (currentAccount != null)
		{
			gameUid = currentAccount.getGameUid();
		}
		
		String sdkCid = PaySdkConfig.getInstance(context).getGameIdForLog();
		String cpid = PaySdkConfig.getInstance(context).getCpidForLog();
		
		List<NameValuePair> mNameValuePairList = new ArrayList<NameValuePair>();
		mNameValuePairList.add(new BasicNameValuePair("cpid", cpid));
		mNameValuePairList.add(new BasicNameValuePair("gameid", sdkCid));
		mNameValuePairList.add(new BasicNameValuePair("gameuid", gameUid));
		mNameValuePairList.add(new BasicNameValuePair("pn", context.getPackageName()));
		mNameValuePairList.add(new BasicNameValuePair("serverid",SyvolorAccountManager.getInstance(context).getCurrentServerID(context)));
		mNameValuePairList.add(new BasicNameValuePair("servername",SyvolorAccountManager.getInstance(context).getCurrentServerName(context)));
		mNameValuePairList.add(new BasicNameValuePair("rolename",SyvolorAccountManager.getInstance(context).getCurrentRoleName(context)));
		mNameValuePairList.add(new BasicNameValuePair("roleLevel",SyvolorAccountManager.getInstance(context).getCurrentRoleLevel(context)));
		String sessionToken = "";
		if (currentAccount != null)
		{
			sessionToken = currentAccount.getSessionToken();
		}
		mNameValuePairList.add(new BasicNameValuePair("sessionToken",sessionToken));
		List<Header> headers = HeaderManager.instance.getHeaders();
		// A fresh request each time: no cache and no loading indicator.
		String response = HttpRequestBuilder.create(context, UrlConfig.limitRebateCheckUrl(), mNameValuePairList, headers).setShowLoading(false).setUseCache(false).post();
		if(response!=null)
		{
			try {
				JSONObject json = new JSONObject(response);
				// Expects {state:{code,msg}, data:{hit,activityUrl}}. Code 0 means success, and
				// other codes show a toast with the message. Missing keys throw, and the exception
				// is printed.
				int code = json.getJSONObject("state").getInt("code");
				if(code ==0) {
					if(json.getJSONObject("data").getBoolean("hit") == true) {
						LogUtil.d("CheckRedate 2");
						ThreadUtil2.runOnMainThread(new Runnable() {
							
							@Override
							public void run() {
								ItemRebate.setHitedState(context, true);
							}
						});
						
						// Kept so reopen can show the same page again without a new check.
						activityUrl = json.getJSONObject("data").getString("activityUrl");
						
						showRebatePage(activityUrl);
					} else {
						LogUtil.d("CheckRedate 3");
						ThreadUtil2.runOnMainThread(new Runnable() {
							
							@Override
							public void run() {
								ItemRebate.setHitedState(context, false);
							}
						});
					}
				} else {
					ToastUtil.showShortAtBottomAlt("Redate code=" + code + "\n" + json.getJSONObject("state").getString("msg"), context);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	private String activityUrl = null;
	
	boolean opened = false;
	
	/**
	 * Does nothing unless an earlier check was a hit.
	 */
	public void reopen() {
		if (!StringUtil.isBlank(activityUrl)) {
			showRebatePage(activityUrl);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void showRebatePage(final String url) {
		ThreadUtil2.runInNewThread(new Runnable() {
			@Override
			public void run() {
				List<Header> headers = HeaderManager.instance.getHeaders();
				// The page is fetched first; a blank result records a failure mark and shows
				// nothing.
				String htmlResult = HttpRequestBuilder.create(context, url, null, headers).setShowLoading(false).setUseCache(false).get();
				if(!StringUtil.isBlank(htmlResult)) {
					// A null snapshot means no Activity is resumed, so the show is deferred below.
					final Context hostContext = context;
					if(hostContext != null) {
						TrackingHelper.logMarkWithValue(hostContext, "rebate", "webLoadFailed", "rebate_show_succeed");
						final Activity hostActivity = (Activity) hostContext;
						final String pageUrl = url;
						ThreadUtil2.runOnMainThread(new Runnable() {
							
							@Override
							public void run() {
								// Captured before the flag changes. Later calls skip building the
								// dialog and the close button and only reload the URL.
								final boolean firstOpen = !opened;
								if (!opened)
								{
									opened = true;
									
									float w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, hostActivity.getResources().getDisplayMetrics());
									float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, hostActivity.getResources().getDisplayMetrics());
									float hPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, hostActivity.getResources().getDisplayMetrics());
									float vPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, hostActivity.getResources().getDisplayMetrics());
									
									AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
									// Not cancelable by the system; the back key is handled by the
									// key listener below.
									builder.setCancelable(false);
									
									dialog = builder.create();
									dialog.show();
									
									
									final DynamicManager manager = DynamicManager.getInstance();
									// DynamicManager builds the JavaScript bridge by class name,
									// with this manager as its WebHost.
									Js_Interface jsInterface = (Js_Interface) manager.getJSInterface(hostActivity, RebateManager.this, RebateJSInterface.class.getName(), hostActivity, RebateManager.this);
									
									int labelResId = 3993;
									webPage = new WebViewPage(hostActivity, jsInterface, 5, RebateManager.this, null, null, labelResId, false);
									
									webPage.getPayWebView().setBackgroundColor(Color.TRANSPARENT);
									webPage.getMainLayout().setBackgroundColor(Color.TRANSPARENT);
									
									RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
									
									// Dim amount 0 together with FLAG_DIM_BEHIND, a transparent
									// decor view and a full-size layout makes the page float over
									// the game without shading it.
									WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
									lp.dimAmount = 0.0f;
									dialog.getWindow().setAttributes(lp);
									dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
									dialog.getWindow().setContentView(webPage.getMainLayout(), rlp);
									dialog.getWindow().setLayout(-1, -1);
									dialog.getWindow().clearFlags(131080);
									dialog.getWindow().setSoftInputMode(4);
									dialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000"));
									dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
										
										@Override
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
											// Back on key-up first lets the page go back in its
											// history and closes only when it cannot. Returning
											// true consumes every key event that reaches the
											// dialog.
											if (keyCode == KeyEvent.KEYCODE_BACK
													&& event.getAction() == KeyEvent.ACTION_UP) {
												if (!webPage.onKeyBack())
												{
													close();
												}
											}
											return true;
										}
									});
									
									// A close request from the page through SdkCallbackManager
									// tears the dialog down.
									SdkCallbackManager.setWebViewManager(new WebviewCallback() {
										
										@Override
										public void onOpen() {
											
										}
										
										@Override
										public void onClose() {
											close();
										}
									});
								}
								
								opened = true;
								webPage.loadUrl(pageUrl);
								webPage.getPayWebView().setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
								
								// Remote WebView debugging is turned on from KitKat when the
								// stored debug start-log flag is set.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DebugInfoStore.isLastStartLogEnabled(hostActivity))
								{
									PayWebView.setWebContentsDebuggingEnabled(true);
								}
								
								webPage.clearOverlay();
								webPage.clearProgressBar();
								
								if (!firstOpen) {
									return;
								}
								// The close button is added to the root layout once, at the top
								// right.
								final RelativeLayout layout = webPage.getRootLayout();
								final ImageView closeButton = new ImageView(hostActivity);
								Drawable img = ResourceUtils.getDrawable(hostActivity, 
										ResourceUtil2.getResourceId(hostActivity, "drawable", "witchsplay_rebate_close"));
								closeButton.setImageDrawable(img);
								RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								layout.addView(closeButton, closeParams);
								closeButton.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										// When a start page is known, the button returns to it
										// instead of closing; otherwise it acts like the back key.
										if (!StringUtil.isBlank(startUrl)) {
											webPage.loadUrl(startUrl);
										} else {
											if(!webPage.onKeyBack()) {
												close();
											}
										}
									}
								});
								// Hidden until a page matching the payment marker finishes
								// loading.
								closeButton.setVisibility(View.GONE);
								
								webPage.setChromeClient(new WebChromeCallback() {
									
									@Override
									public void onWebTitleChange(WebView view, String title) {
										
									}
									
									@Override
									public Context getContext() {
										return null;
									}
									
									@Override
									public void onWebProgressChanged(WebView view, int progress) {
										// At 100 percent the button is hidden on the start page
										// and shown on a marker page. Other pages keep their
										// current visibility; with no start page known it is
										// hidden.
										if(progress == 100) {
											if (!StringUtil.isBlank(startUrl)) {
												if (currentUrl.equals(startUrl)) {
													closeButton.setVisibility(View.GONE);
												} else if (currentUrl.contains(payPalMarker)){
													closeButton.setVisibility(View.VISIBLE);
												}
											} else {
												closeButton.setVisibility(View.GONE);
											}
										}
									}
								});
								webPage.setPageClient(new WebViewCallback() {
									
									@Override
									public void onWebReceivedError(WebView view, int errorCode, String description, String failingUrl) {
										
									}
									
									@Override
									public void onWebPageStarted(WebView view, String url, Bitmap favicon) {
										// Only the first started URL after opening becomes
										// startUrl; each start updates currentUrl.
										if (StringUtil.isBlank(startUrl)) {
											startUrl = url;
										}
										
										currentUrl = url;
									}
									
									@Override
									public void onWebPageFinished(WebView view, String url) {
										// Pages other than the start page get a white background,
										// and the start page stays transparent.
										if(!url.equals(startUrl)) {
											layout.setBackgroundColor(Color.WHITE);
										} else {
											layout.setBackgroundColor(Color.TRANSPARENT);
										}
									}
									
									@Override
									public Context getContext() {
										return null;
									}
								});
								
							}
						});
					} else {
						
						// Deferred path: any older pending listener is removed, and a new one
						// waits for the next resume. On resume it stores the context, retries the
						// whole show (including the fetch) and removes itself.
						if (listener != null) {
							LifecycleDispatcher.removeListener(listener);
						}
						listener = new AppLifecycleListener() {

							@Override
							public void onPause(Context arg0) {

							}

							@Override
							public void onResume(Context arg0) {
								context = arg0;
								getInstance().showRebatePage(url);
								LifecycleDispatcher.removeListener(listener);
								listener = null;
							}

							@Override
							public void onStart(Context arg0) {

							}

							@Override
							public void onStop(Context arg0) {

							}

						};
						LifecycleDispatcher.addListener(listener);
					}
				} else {
					// A blank fetch result records the failure mark, and no listener is registered
					// for a retry.
					LogUtil.d("RedateHtmlResult:" + htmlResult);
					TrackingHelper.logMarkWithValue(context, "rebate", "webLoadFailed", "rebate_show_fail");
				}
			}
		});
		
		
	}
}
