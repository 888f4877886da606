/*
 * Builds the payment page screen: a PayWebView inside an inflated layout with a centred spinner
 * and an optional bottom bar, with this page acting as the WebView's page and chrome callback.
 * Page events from PayWebView arrive here first and update the loading flags and spinner. They
 * also log timing and, for pay types 3841 and 3843, tracking marks, and are then forwarded to the
 * optional page and chrome clients and to WebViewEventDispatcher. loadUrl attaches headers from
 * HeaderManager. The bottom-bar buttons close the host and resume SDK callbacks; what the reselect
 * button does depends on payType, which must be set before the layout is built.
 */
package com.syvolor.paysdk.webviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.air.jsbridge.IWebPageView;
import com.air.jsbridge.UrlLoader;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.paysdk.interfaces.OrderCallbackListener;
import com.lanvevex.paysdk.webviews.callback.WebChromeCallback;
import com.lanvevex.paysdk.webviews.callback.WebHost;
import com.lanvevex.paysdk.webviews.callback.WebViewCallback;
import com.lanvevex.paysdk.webviews.js.Js_Interface;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.debugInfo.DebugInfoStore;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.WebViewEventDispatcher;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.collect.Pair;
import com.syvolor.paysdk.config.SyvolorConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public final class WebViewPage implements IWebPageView, UrlLoader, 
								WebChromeCallback, WebViewCallback {
	
	private WebHost pageCallback;
	private Context context;
	private WebViewCallback pageClient;
	private WebChromeCallback chromeClient;

	/**
	 * Set by onWebReceivedError and cleared at each loadUrl.
	 */
	boolean errorFlag = false;
	/**
	 * True from page start, or progress below 100, until finish, error or progress 100.
	 */
	boolean loadingFlag = false;
	boolean bottomVisible = true;
	/**
	 * Gate for showing the spinners; hiding ignores it, so false keeps them hidden.
	 */
	boolean progressVisible = true;
	ProgressBar progressBar;
	ProgressBar overlayProgress;
	/**
	 * Last URL passed to loadUrl, kept even if the load later fails.
	 */
	String pendingUrl;
	
	PayWebView webView;
	/**
	 * Holds the WebView's container found inside the inflated layout, not the inflated root, which
	 * is mainLayout.
	 */
	private RelativeLayout rootLayout;
	private RelativeLayout mainLayout;
	private int payType;
	private boolean showBottomBar;
	
	/**
	 * Static, so it is shared by every page: the latest onWebPageStarted sets it, and all finish
	 * and error logs measure from it.
	 */
	public static long loadStartTime = 0l;

	public final View getMainLayout() {
		return mainLayout;
	}
	
	public final PayWebView getPayWebView() {
		return webView;
	}	
	
	@Override
	public final WebView getWebView() {
		return webView;
	}

	@Override
	public final String getCurrentUrl() {
		// URL from the wrapped view's last page start, not pendingUrl.
		return webView == null ? null : webView.currentUrl;
	}
	
	@Override
	public final void setUserShowLoadingView(boolean visible) {
		this.progressVisible = visible;
		LogUtil.d("GLCWebviewPage.getMainLayoutTuple.3");
		// View changes must happen on the main thread, so the call is posted instead of run here.
		// The flag is set first, so setLoadingState already sees it.
		ThreadUtil2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				setLoadingState(visible, 0);
			}
		});		
		LogUtil.d("GLCWebviewPage.getMainLayoutTuple.4");
	}

	@Override
	public final boolean onKeyBack() {
		try {
			// Returns true when it consumed the back key by going back in history; returns false
			// so the host handles it otherwise.
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return false;
	}

	public final void reloadPage() {
		try {
			if (webView != null) {
				webView.reload();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public final RelativeLayout getRootLayout() {
		return rootLayout;
	}

	@Override
	public final void loadUrl(String url) {
		try {
			if (url != null && webView != null) {
				// Flags are reset before the new load so state from the last page does not carry
				// over.
				loadingFlag = false;
				errorFlag = false;
				pendingUrl = url;
                // Send the common headers with the request
                List<Header> headers = HeaderManager.instance.getHeaders();
                Map<String, String> headerMap = new HashMap<String, String>();
                for (Header header: headers) {
                    headerMap.put(header.getName(), header.getValue());
                }
				webView.loadUrl(url, headerMap);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public final void onWebPageStarted(WebView webView, String url, Bitmap favicon) {
		try {
			// Called at every page start; its counterpart resumeWebView is only called from the
			// bottom-bar buttons.
			SdkCallbackManager.pauseWebView();
			loadStartTime = System.currentTimeMillis();
			LogUtil.d("onWebPageStarted");
			setLoadingState(true, 0);
			this.loadingFlag = true;
			if (pageClient != null) {
				pageClient.onWebPageStarted(webView, url, favicon);
			}
			WebViewEventDispatcher.getInstance().dispatchPageStarted(webView, url,
                    favicon);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public final void onWebReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		try {
			// Pay types 3841 and 3843 log a failed jump to the pay page with the failing URL.
			if (payType == 3841 || payType == 3843) {
				Context context = webView.getContext();
				TrackingHelper.logMarkWithValue(context, "pylt", "jumptopayfail", failingUrl);
			}
			LogUtil.d(String.format(
							"onWebReceivedError => errorCode:%d,%s,%s,cost:%d",
							errorCode, description, failingUrl,
							System.currentTimeMillis() - loadStartTime));
			setLoadingState(false, 0);
			this.loadingFlag = false;
			this.errorFlag = true;
			if (pageClient != null) {
				pageClient.onWebReceivedError(webView, errorCode, description,
						failingUrl);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		// Outside the try, so the dispatcher is told even when the steps above throw, and its own
		// exceptions reach the caller.
		WebViewEventDispatcher.getInstance().dispatchReceivedError(
				webView, errorCode, description, failingUrl);
	}

	@Override
	public final void onWebPageFinished(WebView webView, String url) {
		try {
			// The same pay types log a successful jump with the finished URL.
			if (payType == 3841 || payType == 3843) {
				Context context = webView.getContext();
				TrackingHelper.logMarkWithValue(context, "pylt", "jumptopay", url);
			}
			LogUtil.d(String.format(
					"onWebPageFinished,cost:%d",
					System.currentTimeMillis() - loadStartTime));
			setLoadingState(false, 0);
			this.loadingFlag = false;
			if (pageClient != null) {
				pageClient.onWebPageFinished(webView, url);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		WebViewEventDispatcher.getInstance().dispatchPageFinished(webView,
                url);
	}

	@Override
	public final void onWebProgressChanged(WebView webView, int newProgress) {
		try {
			LogUtil.d(String.format("onWebProgressChanged:%d", newProgress));
			// Example: progress 45 shows the spinners at 45, while 100 hides them, the same as
			// page finish.
			if (newProgress < 100) {
				setLoadingState(true, newProgress);
				loadingFlag = true;
			} else {
				setLoadingState(false, newProgress);
				loadingFlag = false;
			}
			if (chromeClient != null) {
				chromeClient.onWebProgressChanged(webView, newProgress);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * progressBar is removed from layout with GONE, while overlayProgress only becomes INVISIBLE.
	 * Either may be null after clearProgressBar or clearOverlay and is then skipped.
	 */
	public final void setLoadingState(boolean visible, int progress) {
		if (progressBar != null) {
			if (visible) {
				if (progressBar.getVisibility() != View.VISIBLE && progressVisible){
					progressBar.setVisibility(View.VISIBLE);
				}
			} else {
				if (progressBar.getVisibility() != View.GONE) {
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		if (overlayProgress != null) {
			if (visible) {
				if (overlayProgress.getVisibility() != View.VISIBLE && progressVisible) {
					overlayProgress.setVisibility(View.VISIBLE);
				}
				overlayProgress.setProgress(progress);
			} else {
				if (overlayProgress.getVisibility() != View.INVISIBLE) {
					overlayProgress.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public final void onWebTitleChange(WebView webView, String title) {
		// Unlike the other callbacks this one has no try, so a throwing host or client reaches the
		// caller.
		if (pageCallback != null) {
			pageCallback.setWebTitle(title);
		}

		if (chromeClient != null) {
			chromeClient.onWebTitleChange(webView, title);
		}
	}	

	public WebViewPage(Context context, Js_Interface jsif, int flags,
			WebHost pageCallback, String pageFinishScript,
			String pageFinishInjection) {
		LogUtil.d("GLCWebview.GLCWebviewPage 1");
		this.context = context;
		this.pageCallback = pageCallback;

		// This page is passed as both listeners, so every PayWebView event comes here first.
		webView = new PayWebView(context, this, this, jsif, flags,
				pageFinishScript, pageFinishInjection);
		
		webView.setBackgroundColor(0xd4d2d2);
		// Both injection kinds are always on for pages built here.
		webView.enableTracking();
		webView.enablePayTracking();

		// In this constructor payType is still 0 and showBottomBar is false, so the bottom bar is
		// hidden and the reselect button gets the default text and handler.
		Pair<RelativeLayout, RelativeLayout> tuple = getMainLayoutTuple(context);
		this.mainLayout = tuple.getFirst();
		this.rootLayout = tuple.getSecond();

		// Height is WRAP_CONTENT here; the other constructor uses MATCH_PARENT.
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rootLayout.addView(webView, layoutParams);

		progressBar = new ProgressBar(context);
		setProgressDrawable(ResourceUtil2.getResourceId(context,"drawable","witchsplay_progress_bar"));
		LayoutParams pbParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pbParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(progressBar, pbParam);
		progressBar.bringToFront();

		LogUtil.d("GLCWebview.GLCWebviewPage 2");

		if (this.overlayProgress != null) {
			LogUtil.d("GLCWebview.GLCWebviewPage 21");
			this.overlayProgress.bringToFront();
		}

		// Spinners start hidden until the first page start or progress event.
		setLoadingState(false, 0);

		LogUtil.d("GLCWebview.GLCWebviewPage 3");
	}

	public WebViewPage(Context context, Js_Interface jsif, int flags,
			WebHost pageCallback, String pageFinishScript,
			String pageFinishInjection, int payType, boolean showBottomBar) {
		LogUtil.d("GLCWebview.GLCWebviewPage 1");
		// Set before getMainLayoutTuple, which reads both to pick the button text, handlers and
		// visibility.
		this.payType = payType;
		this.showBottomBar = showBottomBar;
		this.context = context;
		this.pageCallback = pageCallback;

		webView = new PayWebView(context, this, this, jsif, flags,
				pageFinishScript, pageFinishInjection);
		
		webView.setBackgroundColor(0xd4d2d2);
		webView.enableTracking();
		webView.enablePayTracking();
		// setWebContentsDebuggingEnabled is static and applies to all WebViews in the app. It is
		// turned on only from KitKat up, where the call exists, and only when DebugInfoStore
		// reports its last-start log flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (DebugInfoStore.isLastStartLogEnabled(context)) {
				PayWebView.setWebContentsDebuggingEnabled(true);
			}
		}

		Pair<RelativeLayout, RelativeLayout> tuple = getMainLayoutTuple(context);
		this.mainLayout = tuple.getFirst();
		this.rootLayout = tuple.getSecond();

		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.addView(webView, layoutParams);

		progressBar = new ProgressBar(context);
		setProgressDrawable(ResourceUtil2.getResourceId(context,"drawable","witchsplay_progress_bar"));
		LayoutParams pbParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pbParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(progressBar, pbParam);
		progressBar.bringToFront();

		LogUtil.d("GLCWebview.GLCWebviewPage 2");

		if (this.overlayProgress != null) {
			LogUtil.d("GLCWebview.GLCWebviewPage 21");
			this.overlayProgress.bringToFront();
		}

		LogUtil.d("GLCWebview.GLCWebviewPage 3");

		setLoadingState(false, 0);
	}	
	
	public final void clearOverlay()
	{
		this.overlayProgress = null;
	}
	
	public final void clearProgressBar()
	{
		this.progressBar = null;
	}

	/**
	 * Looks up the drawable by resource id and uses it as the spinner's indeterminate image;
	 * skipped if progressBar is null.
	 */
	private void setProgressDrawable(int progressDrawableId) {
        if (null != this.progressBar) {
        	this.progressBar.setIndeterminateDrawable(ResourceUtils.getDrawable(getContext(), progressDrawableId));
        }
    }
	
	@Override
	public final Context getContext() {
		return this.context;
	}

	/**
	 * Resource ids are looked up by name at run time. Returns the inflated root first and the
	 * WebView container second.
	 */
	private Pair<RelativeLayout, RelativeLayout> getMainLayoutTuple(Context context) {
		int main_layout_res_id = ResourceUtil2.getResourceId(context,"layout","witchsplay_layout_webviewpage");
		int webview_layout_res_id = ResourceUtil2.getResourceId(context,"id","witchsplay_webview_layout");
		RelativeLayout layoutRoot = (RelativeLayout) ResourceUtils.inflateLayout(
				context, main_layout_res_id,null);
		RelativeLayout rootLayout = (RelativeLayout) layoutRoot.findViewById(webview_layout_res_id);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		int bottom_layout_res_id = ResourceUtil2.getResourceId(context,"id","witchsplay_bottom_layout");
		RelativeLayout bottomLayout = (RelativeLayout) layoutRoot
				.findViewById(bottom_layout_res_id);
		
		int btn_back_to_game_res_id = ResourceUtil2.getResourceId(context,"id","witchsplay_btn_back_to_game");
		LinearLayout backToGameBtn = (LinearLayout) layoutRoot
				.findViewById(btn_back_to_game_res_id);
		
		int btn_reselection_res_id = ResourceUtil2.getResourceId(context,"id","witchsplay_btn_reselect_pay");
		LinearLayout reselectBtn = (LinearLayout) layoutRoot
				.findViewById(btn_reselection_res_id);
		
		int tv_reselection_res_id = ResourceUtil2.getResourceId(context,"id","witchsplay_reselect_pay_text");
		TextView reselectTxt = (TextView) layoutRoot
				.findViewById(tv_reselection_res_id);
		
		int v_line_res_id = ResourceUtil2.getResourceId(context,"id","witchsplay_v_line");
		View vline = layoutRoot.findViewById(v_line_res_id);

		// Back-to-game closes the host and resumes the SDK callbacks paused at page start.
		backToGameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pageCallback.close();
				SdkCallbackManager.resumeWebView();
			}
		});
		switch (payType) {
		case 3843:
			reselectTxt.setText(ResourceUtil2.getString(this.context, "witchsplay_back_to_pay",""));
			reselectBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					LogUtil.d("GLCWebviewPage.getMainLayoutTuple.1");

					// Loads the return-to-pay URL from config after 100 ms on the main thread. It
					// goes through this page's loadUrl, so headers and flags are handled.
					ThreadUtil2.postOnMainThreadDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								loadUrl(SyvolorConfig.getBtnReturnToPayUrl(context));
							} catch (Exception e) {
								LogUtil.e(e);
							}
						}

					}, 100L);

					LogUtil.d("GLCWebviewPage.getMainLayoutTuple.2");
				}
			});
			break;
		default:
			reselectTxt.setText(ResourceUtil2.getString(this.context, "witchsplay_reselect_pay_method",""));
			reselectBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					// Wraps the current order listener so later callbacks with code 4 are dropped
					// and every other code is passed on; with no listener, nothing is wrapped.
					final OrderCallbackListener listener = SdkCallbackManager.getOrderListener();
					if(listener != null){
						SdkCallbackManager.setOrderListener(new OrderCallbackListener() {
							@Override
							public void onOrderCallback(String orderId, int code, String msg) {
								if(code != 4){
									listener.onOrderCallback(orderId, code, msg);
								}
							}
						});
					}
					// Hands the click to the SDK's menu listener, then closes this page and
					// resumes callbacks.
					View.OnClickListener clickListener = SdkCallbackManager.getMenuClickListener();
					clickListener.onClick(view);
					pageCallback.close();
					SdkCallbackManager.resumeWebView();
				}
			});
			break;
		}

		// Without the bottom bar, the back button is made invisible and the whole bottom layout is
		// removed from layout.
		if (!showBottomBar) {
			backToGameBtn.setVisibility(View.INVISIBLE);
			bottomLayout.setVisibility(View.GONE);
		}
		// The divider and reselect button are made visible only for these two pay types; otherwise
		// they keep the visibility set in the layout file.
		if (payType == 3841
				|| payType == 3843) {
			vline.setVisibility(View.VISIBLE);
			reselectBtn.setVisibility(View.VISIBLE);
		}

		layoutRoot.setBackgroundColor(0xffffffff);
		return new Pair<RelativeLayout, RelativeLayout>(layoutRoot,
				rootLayout);
	}

	/**
	 * Optional; events are forwarded to it after this page has updated its own state.
	 */
	public final void setPageClient(WebViewCallback pageClient) {
		this.pageClient = pageClient;
	}

	public final void setChromeClient(WebChromeCallback chromeClient) {
		this.chromeClient = chromeClient;
	}	
}
