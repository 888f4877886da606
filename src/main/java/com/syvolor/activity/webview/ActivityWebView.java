/*
 * Hosts web activity pages in a WebView that adds SDK request headers to http URLs, shows a
 * centred spinner overlay while pages load, and lets page script drive the host screen. init
 * builds the overlay, the settings, both clients and the JavaScript bridge. The two clients share
 * hasError and errorTitle: onPageStarted clears the flag, onReceivedError or an error-like title
 * sets it, and onPageFinished then reports either a finish or an error. Load events and bridge
 * calls reach the host only through the WebViewCallback given to setCallback.
 */
package com.syvolor.activity.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lanvevex.common.IPublic;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.webviews.SdkInfo;
import com.syvolor.facebook.FacebookBridge;
import com.syvolor.paysdk.callback.HeaderManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWebView extends WebView {
    boolean destroyed = false;
    public static final String TAG = ActivityWebView.class.getSimpleName();

    /**
     * Full-size overlay holding a centred ProgressBar, added as a child of this WebView, so it
     * scrolls with the content unless onScrollChanged moves it.
     */
    View loadingView = null;

    /**
     * Set by onReceivedError or by an error-looking title and cleared in onPageStarted;
     * onPageFinished reads it to choose between onLoadFinish and onLoadError.
     */
    boolean hasError = false;
    boolean isLoading = false;
    /**
     * Message for the exception passed to onLoadError: whichever error description or page title
     * was recorded last.
     */
    String errorTitle;
    /**
     * May stay null; every use checks it, so events are dropped until setCallback is called.
     */
    WebViewCallback callback;

    public final void setCallback(WebViewCallback webViewCallback) {
        callback = webViewCallback;
    }

    public ActivityWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ActivityWebView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // ColorDrawable(0) is fully transparent, so the page stays visible behind the spinner.
        loadingView = new RelativeLayout(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // setBackground exists only from API 16; older releases need setBackgroundDrawable.
        if(Build.VERSION.SDK_INT>=16){
            loadingView.setBackground(new ColorDrawable(0));
        }else{
            loadingView.setBackgroundDrawable(new ColorDrawable(0));
        }
        ProgressBar pb = new ProgressBar(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout)loadingView).addView(pb, params);
        addView(loadingView,lp);

        Log.d(TAG, "----------initSettings-------");
        // 设置WebView属性，能够执行Javascript脚本
        WebSettings wSet = getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setDatabaseEnabled(true);
        wSet.setDomStorageEnabled(true);
        wSet.setAllowFileAccess(true);
        wSet.setGeolocationEnabled(true);
		// Plugin state and the display zoom controls setting are each guarded by the API level at
		// which that setter was added.
		if (Build.VERSION.SDK_INT >= 8) {
			wSet.setPluginState(WebSettings.PluginState.ON);
		}
        if (Build.VERSION.SDK_INT >= 11) {
            wSet.setDisplayZoomControls(false);
        }

        webViewClient = new WebViewClient() {
            // Re-issues every non-null URL through view.loadUrl. view is this instance, so the
            // navigation goes through the overridden loadUrl and picks up SDK headers. A null URL
            // falls back to the default handling.
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("forum shouldOverrideUrlLoading " + url);
                boolean result = false;
                if (url != null) {
                    view.loadUrl(url);
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }

            // Chooses by the hasError flag gathered since onPageStarted. For example, a title
            // 'Server Error' received earlier makes the callback get onLoadError with that title
            // as the exception message; without an error it gets onLoadFinish with the URL.
            @Override
            public final void onPageFinished(WebView view, String url) {
                LogUtil.d("forum onPageFinished " + url);
                if(!hasError){
                    if(callback!=null){
                        callback.onLoadFinish(url);
                    }
                }else{
                    if(callback!=null){
                        callback.onLoadError(url, new Exception(errorTitle));
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d("forum onPageStarted " + url);
                // Reset for each load so that an error from a previous page does not mark this one
                // as failed.
                hasError = false;
                if(callback!=null){
                    callback.onLoadStart();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.d("forum onReceivedError " + failingUrl + " description:" + description);
                // The error is only recorded here; the callback learns of it in onPageFinished.
                hasError = true;
                errorTitle = description;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Forwards each history update after the default handling and passes along whether it
            // was a reload.
            @Override
            public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if(callback!=null){
                    callback.onHistoryUpdated(isReload);
                }
            }
        };
        webChromeClient = new WebChromeClient() {
            @Override
            public final void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 hides the overlay and any lower value shows it again. Both changes
                // are posted to the main thread through ThreadUtil2 and take effect only when the
                // visibility actually differs.
                if (newProgress == 100) {
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            if(loadingView!=null){
                                if(loadingView.getVisibility() == View.VISIBLE){
                                    loadingView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                } else {
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            if(loadingView!=null){
                                if(loadingView.getVisibility() == View.GONE){
                                    loadingView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public final void onReceivedTitle(WebView view, String title) {
				Log.d(TAG, "onReceivedTitle: title=" + title);
                LogUtil.d("forum onReceivedTitle " + getUrl() + " title:" + title);
                // The match ignores case, so a title such as 'Network Error' or 'ERROR 500' marks
                // the load as failed even when no load error was reported. Empty titles are
                // skipped.
                if(!StringUtil.isEmpty(title) && title.toLowerCase().contains("error")){
                    hasError = true;
                    errorTitle = title;
                }
                super.onReceivedTitle(view, title);
            }

            // Returning true tells WebView the alert was handled, so no dialog appears. Confirming
            // at once lets the page script continue.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true ;
            }

            // No confirm dialog is shown; cancelling makes the page's confirm() return false.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true ;
            }

        };

        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);

        // Page script reaches GameJsInterface as window.AndroidGameActivitySdk.
        jsInterface = new GameJsInterface();
        addJavascriptInterface(jsInterface, "AndroidGameActivitySdk");

        setLayerType(View.LAYER_TYPE_HARDWARE,null);
        // This background colour shows before page content draws; scroll bars, fading edges and
        // over-scroll are turned off.
        setBackgroundColor(Color.parseColor("#3E3E4C"));
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The overlay scrolls with the page as a child view, so moving it to the scroll offset (l,
        // t) keeps it over the visible area. For example, after scrolling down 300 px it is placed
        // at y = 300.
        if(loadingView.getVisibility()==View.VISIBLE){
            loadingView.setX(l);
            loadingView.setY(t);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    private GameJsInterface jsInterface = null;

    /**
     * Passes straight through, so callers that supply their own headers skip buildHeaders.
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadUrl(String url) {
        // A null result means headers do not apply, and the plain overload is used instead.
        Map<String, String> headers= buildHeaders(url);
        if(headers!=null){
            super.loadUrl(url,headers);
        }else{
            super.loadUrl(url);
        }
    }

    /**
     * Returns a header map only when SdkInfo reports version 8 or higher and the URL starts with
     * http, which also matches https; otherwise, or on any exception, it returns null. Headers
     * with blank values are left out, and a repeated name keeps its last value because the map is
     * keyed by name. If every value is blank, the map is empty rather than null.
     */
    private static Map<String,String> buildHeaders(String url){
        try {
            if(SdkInfo.getSdkVersion()>=8){
                 if(url!=null && url.startsWith("http")){
                     Map<String, String> headers = new HashMap<String, String>();
                     java.util.List<Header> hs = HeaderManager.instance.getHeaders();
                     for (Header h : hs) {
                         if(!StringUtil.isBlank(h.getValue())){
                             headers.put(h.getName(), h.getValue());
                         }
                     }
                     return headers;
                 }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public class GameJsInterface implements IPublic{
        @JavascriptInterface
        public void changeCloseButtonStatus(boolean isEnable){
            if(callback!=null){
                callback.setCloseButtonEnabled(isEnable);
            }
        }

        @JavascriptInterface
        public void closeEventWebView(){
            if(callback!=null){
                callback.closeWebView();
            }
        }

        @JavascriptInterface
        public void getHeader(){
            if(callback!=null){
                callback.getHeader();
            }
        }

        @JavascriptInterface
        public void showNaviButton(){
            if(callback!=null){
                callback.showNaviButton();
            }
        }

        @JavascriptInterface
        public void closeNaviButton(){
            if(callback!=null){
                callback.hideNaviButton();
            }
        }

        /**
         * Expects JSON with a url key. Invalid JSON leaves url null and a missing key gives an
         * empty string; both are blank, so nothing opens.
         */
        @JavascriptInterface
        public void showFullScreenPage(String json){
            String url=null;
            try {
                JSONObject jsonObject=new JSONObject(json);
                url = jsonObject.optString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(!StringUtil.isBlank(url)){
                if(callback!=null){
                    callback.openFullScreenPage(url);
                }
            }
        }

        /**
         * Starts a Facebook bind through FacebookBridge with this view. The overlay is shown on
         * onStart and hidden on each outcome: no token, success, failure, forbidden or cancel.
         */
        @JavascriptInterface
        public void bindFB(){
            Log.d("setest", "bindFB");
            FacebookBridge.getInstance().bindFacebook(getContext(), ActivityWebView.this, new FacebookBridge.BindCallback(){
                @Override
                public void onStart() {
                    ThreadUtil2.runOnMainThread(new Runnable(){
                        @Override
                        public void run() {
                            if (loadingView!=null && loadingView.getVisibility() == View.GONE) {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                @Override
                public void onNoToken() {
                    ThreadUtil2.runOnMainThread(new Runnable(){
                        @Override
                        public void run() {
                            if (loadingView!=null && loadingView.getVisibility() == View.VISIBLE) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                @Override
                public void onSuccess(String token, String accountId) {
                    ThreadUtil2.runOnMainThread(new Runnable(){
                        @Override
                        public void run() {
                            if (loadingView!=null && loadingView.getVisibility() == View.VISIBLE) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                @Override
                public void onFailure(int code, String msg) {
                    // Failure is the one outcome that logs its code and message before hiding the
                    // overlay.
                    LogUtil.d("bindFBFail:"+code+" msg:"+msg);
                    ThreadUtil2.runOnMainThread(new Runnable(){
                        @Override
                        public void run() {
                            if (loadingView!=null && loadingView.getVisibility() == View.VISIBLE) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                @Override
                public void onForbidden() {
                    ThreadUtil2.runOnMainThread(new Runnable(){
                        @Override
                        public void run() {
                            if (loadingView!=null && loadingView.getVisibility() == View.VISIBLE) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                @Override
                public void onCancel() {
                    ThreadUtil2.runOnMainThread(new Runnable(){
                        @Override
                        public void run() {
                            if (loadingView!=null && loadingView.getVisibility() == View.VISIBLE) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
    }
}
