/*
 * Hosts an in-app web page or a live chat view in a portrait, title-less activity. The static
 * starters build an intent that carries the page url, the page type and a background flag under
 * short extra keys. They register callbacks with SdkCallbackManager and launch the class that
 * ActivityClassResolver returns. onCreate either installs the chat view from LiveChatManager or
 * builds a WebViewPage around a JS bridge object, then loads either the url restored from saved
 * state or the launch url. The activity also serves as the page's host: it relays back presses,
 * loading and close events, and turns large root-layout height changes into keyboard callbacks for
 * the page's script.
 */
package com.lanvevex.paysdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.air.dynamic.DynamicManager;
import com.air.jsbridge.IWebPageView;
import com.lanvevex.common.util.ScreenUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.webviews.WebviewCallback;
import com.lanvevex.paysdk.webviews.callback.WebHost;
import com.lanvevex.paysdk.webviews.js.Js_Interface;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.locale.LocaleUtil2;
import com.syvolor.callback.ResponseListener;
import com.syvolor.callback.WebCommandManager;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.callback.FacebookLoginManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.download.LifecycleDispatcher;
import com.syvolor.paysdk.livechat.LiveChatManager;
import com.syvolor.paysdk.component.ActivityClassResolver;
import com.syvolor.paysdk.support.LayoutHeightAdjuster;
import com.syvolor.paysdk.webviews.PayWebView;
import com.syvolor.paysdk.webviews.WebViewPage;
import com.syvolor.paysdk.webviews.js.Base_Webview_Js_Interface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Implements WebHost and ResponseListener so the WebViewPage and its JS interface can call back
 * into it, and OnCloseListener so the live chat view can finish it.
 */
public class GamiWebviewActivity extends Activity implements View.OnClickListener, View.OnLayoutChangeListener, WebHost,
        ResponseListener, LiveChatManager.OnCloseListener {

    /**
     * Overwritten by every onCreate, so it refers to the most recently created instance, and
     * cleared when that instance is destroyed.
     */
    public static GamiWebviewActivity instance;

    /**
     * Read through cancleAble(); onCreate ends by setting it to false through setCancelable.
     */
    boolean cancelable = true;
    WebViewPage webView;
    ImageView closeButton;
    View loadingView;
    /**
     * Optional extras read in onCreate and passed as they are to the WebViewPage constructor; each
     * is null when the launch intent lacks it.
     */
    private String payloadKey;
    private String payloadFlag;
    private String title;

    /**
     * Starts as null and is passed as the menu listener by the overloads that take no readMore
     * argument.
     */
    private static View.OnClickListener clickListener = null;

    /**
     * Intent extra key. When its boolean is true, onCreate shows the live chat view instead of a
     * web page, and onNewIntent reloads the chat.
     */
    public static String liveChatAction = "com.lanvevex.start.livechat";
    public static String lastMessage = "";

    private View rootLayout;
    private boolean resultHandled = false;

    /**
     * initialUrl comes from the launch intent. refreshUrl is restored from saved state and saved
     * again in onSaveInstanceState, so a recreated activity reloads it instead of the launch url.
     */
    String initialUrl = null;
    public String refreshUrl = null;

    /**
     * Read from the glc_pt extra and 0 when absent; onKeyDown and onLayoutChange compare it with
     * fixed values, but only to log and track.
     */
    int pageType = 0;
    boolean showBackground;
    /**
     * True only while the live chat view is shown; it gates stopping, reloading and releasing the
     * chat in onPause, onResume and onDestroy.
     */
    boolean liveChat = false;
    boolean keyboardVisible = false;
    /**
     * Set from bit 4 of the features extra; while it is false, setWebTitle ignores page titles.
     */
    private boolean showTitle = false;

    @Override
    public IWebPageView getWebPage() {
        // Returns null in live chat mode, because onCreate never builds a page there.
        return this.getWebView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.d("qz onSaveInstanceState");
        // Only a non-empty refreshUrl is saved. onCreate reads the same key back and, when it is
        // present, loads it in place of the launch url.
        if (!TextUtils.isEmpty(refreshUrl)) {
            LogUtil.d("save mr");
            outState.putString("RefreshUrl", refreshUrl);
        } else {
            LogUtil.d("mr null");
        }
    }

    /**
     * Launches the resolved activity class with only the live chat flag set, so onCreate takes the
     * chat branch and needs no page url. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start
     * it; any failure is logged and swallowed.
     */
    public static void startLiveChat(Context context) {
        LogUtil.d("beginLiveChat");
        try {
            Intent intent = new Intent();
            Class target = ActivityClassResolver.getInstance().resolve(context, GamiWebviewActivity.class);
            intent.setClass(context, target);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(liveChatAction, true);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        }
    }

    public static void startWebPage(
            Context context,
            String url,
            int pageType,
            boolean showbackground,
            WebviewCallback callback,
            View.OnClickListener readMore
    ) {
        // The menu listener is stored before the try, and the web-view callback before the intent
        // is built, so both are registered even if starting the activity fails.
        SdkCallbackManager.setMenuClickListener(readMore);
        try {
            SdkCallbackManager.setWebViewManager(callback);
            Intent intent = new Intent();
            Class clz = ActivityClassResolver.getInstance().resolve(context,
                    ActivityClassResolver.getInstance().resolve(context, GamiWebviewActivity.class));
            // The explicit component pairs the caller's package name with the resolved class name.
            ComponentName componentName = new ComponentName(context.getPackageName(), clz.getName());
            intent.setComponent(componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // onCreate reads these extras back with defaults of null, 0 and false; a null url
            // makes it finish at once.
            intent.putExtra("glc_kbu", url);
            intent.putExtra("glc_pt", pageType);
            intent.putExtra("glc_sbg", showbackground);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        }

    }

    public static void startWebPage(
            Context context,
            String url,
            int pageType,
            boolean showbackground,
            WebviewCallback callback
    ) {
        // Same as the six-argument form, with the static clickListener as the menu listener.
        GamiWebviewActivity.startWebPage(context, url, pageType, showbackground, callback, clickListener);
    }

    /**
     * Appends the params as a query string and opens the result with page type 3993 and the
     * background shown.
     */
    public static void startWebPageWithParams(Context context, String url, List<NameValuePair> params,
                                              WebviewCallback callback) {

        StringBuilder finalUrl = new StringBuilder(url);
        int i = 0;
        // A null list leaves the url unchanged.
        if (params != null) {
            for (NameValuePair pair : params) {
                try {
                    // The first pair gets '?' and later pairs get '&', and only values are
                    // URL-encoded; for example url 'p' with a=1 and b='x y' gives 'p?a=1&b=x+y'.
                    // If encoding fails, the pair is dropped but i still advances, so the next
                    // pair still gets '&'.
                    finalUrl.append(i == 0 ? "?" : "&").append(pair.getName()).append("=").append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // the value is skipped
                }
                i++;
            }
        }

        GamiWebviewActivity.startWebPage(context, finalUrl.toString(), 3993, true, callback,
                clickListener);
    }

    /**
     * create a intent for start us with the given url
     *
     * @param context
     * @param url
     * @return
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent = null;
        try {
            intent = new Intent();
            Class clz = ActivityClassResolver.getInstance().resolve(context, GamiWebviewActivity.class);
            ComponentName componentName = new ComponentName(context.getPackageName(), clz.getName());
            intent.setComponent(componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("glc_kbu", url);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
            // On failure a bare Intent with no component or url is returned, so callers get a
            // non-null intent on both paths.
            intent = new Intent();
        }
        return intent;
    }

    /**
     * launch with {@link #liveChatAction} to show the live chat view
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // createCount is an instance field initialised before onCreate runs, so this logs the hash
        // followed by 0 for each new activity.
        LogUtil.d("onCreate:" + instance.hashCode() + (createCount++));
        try {
            // Tells the floating buoy manager to leave this activity alone; errors there are
            // swallowed so they cannot stop creation.
            BuoyViewManager.getInstance().ignoreActivity(this);
        } catch (Exception ex) {
        }

        LifecycleDispatcher.flushListeners();

        LogUtil.d("SyvolorWebviewActivity.onCreate 1");
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // requestFeature has to run before any setContentView call below, or the window rejects
        // it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        LogUtil.d("SyvolorWebviewActivity.onCreate 2");
        try {

            LogUtil.d("SyvolorWebviewActivity.onCreate 21");
            // A missing intent finishes the activity before any view is set; a missing url does
            // the same further down.
            Intent intent = super.getIntent();
            if (intent == null) {
                LogUtil.d("SyvolorWebviewActivity.onCreate 211");
                this.finish();
                return;
            }

            LogUtil.d("SyvolorWebviewActivity.onCreate 22");
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) > 0) {
                LogUtil.d("SyvolorWebviewActivity.onCreate 221");
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Live chat branch: the content becomes LiveChatManager's view, webView and rootLayout
            // stay null, and the method returns without reading page extras. Any error here
            // finishes the activity.
            if (intent.getBooleanExtra(liveChatAction, false)) {
                LogUtil.d("onchat this=" + this);
                liveChat = true;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                try {
                    View chatView = LiveChatManager.getInstance().getLiveChatView(this, this);
                    this.setContentView(chatView, params);

                    // The window flags are masked and compared with FLAG_FULLSCREEN; only in
                    // full-screen windows is LayoutHeightAdjuster attached to the chat view.
                    boolean isFullScreen = (this.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    if (isFullScreen) {
                        LogUtil.d("it's in fullscreen");
                        LayoutHeightAdjuster.attach(chatView);
                    }

                    String lang = LocaleUtil2.getLocale().getLanguage();
                    // The chat url gets the current locale's language as its lang query parameter.
                    LiveChatManager.getInstance().loadUrl(UrlConfig.livechatUrl() + "?lang=" + lang);
                } catch (Exception ex) {
                    this.finish();
                }
                return;
            }

            LogUtil.d("SyvolorWebviewActivity.onCreate 23");
            initialUrl = intent.getStringExtra("glc_kbu");
            pageType = intent.getIntExtra("glc_pt", 0);
            showBackground = intent.getBooleanExtra("glc_sbg", false);

            LogUtil.d("SyvolorWebviewActivity.onCreate 24");
            if (initialUrl == null) {
                LogUtil.d("SyvolorWebviewActivity.onCreate 241");
                this.finish();
                return;
            }

            LogUtil.d("SyvolorWebviewActivity.onCreate 25");
            // Falls back to a fixed default string when the title extra is absent.
            title = intent.getStringExtra("glc_t");
            if (title == null) {
                LogUtil.d("SyvolorWebviewActivity.onCreate 251");
                title = "浏览页";
            }

            LogUtil.d("SyvolorWebviewActivity.onCreate 26");
            // Defaults to 5 when absent. Since 5 & 4 is 4, showTitle is true by default, and the
            // whole value is also handed to WebViewPage.
            int features = intent.getIntExtra("glc_kf", 5);
            showTitle = ((features & 4) != 0);

            try {
                LogUtil.d("SyvolorWebviewActivity.onCreate 261");
                payloadKey = intent.getStringExtra("glc_bljc");
                payloadFlag = intent.getStringExtra("glc_bljf");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            LogUtil.d("SyvolorWebviewActivity.onCreate 27");
            // The JS object is obtained from DynamicManager by the base interface's class name and
            // cast to Js_Interface. A failed lookup or cast lands in the outer catch, which
            // finishes the activity.
            Js_Interface mJsObj = (Js_Interface) DynamicManager.getInstance().getJSInterface(this, this,
                    Base_Webview_Js_Interface.class.getName(), this, this);
            webView = new WebViewPage(this, mJsObj, features, this, payloadKey, payloadFlag, pageType, showBackground);
            LogUtil.d("SyvolorWebviewActivity.onCreate 28");
        } catch (Throwable ex) {

            ex.printStackTrace();
            this.finish();
            return;
        }
        LogUtil.d("SyvolorWebviewActivity.onCreate 3");
        float density = ScreenUtil.getDensity(this);
        // View tree: a vertical LinearLayout holds a full-size RelativeLayout, which holds the
        // page's main layout at full size with a white background and a 200-pixel minimum height.
        LinearLayout adbase = new LinearLayout(this);

        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        adbase.setOrientation(LinearLayout.VERTICAL);
        adbase.setLayoutParams(layoutparams);

        RelativeLayout relativelayout = new RelativeLayout(this);
        relativelayout.setPadding((int) (0 * density), (int) (0 * density), (int) (0 * density), (int) (0 * density));
        RelativeLayout.LayoutParams layoutparams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        adbase.addView(relativelayout, layoutparams1);

        RelativeLayout.LayoutParams layoutp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.getMainLayout().setMinimumHeight(200);
        webView.getMainLayout().setBackgroundColor(0xFFFFFFFF);
        relativelayout.addView(webView.getMainLayout(), layoutp2);

        // Kept so that onResume can register this activity as its layout-change listener for
        // keyboard detection.
        rootLayout = adbase;

        this.setContentView(adbase);

        screenHeight = getWindowManager().getDefaultDisplay().getHeight(); // 屏幕高度

        LogUtil.d("screenHeight1:" + screenHeight);

        // 获取屏幕的大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LogUtil.d("screenHeight2:" + dm.heightPixels);

        // A height change larger than a third of the display height counts as the keyboard opening
        // or closing; for example, a 1920-pixel screen gives a threshold of 640.
        keyboardThreshold = screenHeight / 3;

        try {
            // savedInstanceState is null on a first launch, so getString throws and the exception
            // is only logged; refreshUrl then stays null.
            refreshUrl = savedInstanceState.getString("RefreshUrl");
        } catch (Exception e) {
            LogUtil.e("get ref url-e:" + e.toString());
        }

        if (!TextUtils.isEmpty(refreshUrl)) {
            LogUtil.e("mr url:not n");
            webView.loadUrl(refreshUrl);
            LogUtil.d("show loading");
            // After the restored url, a script asks the page to show its loading state;
            // String.format writes true as the text 'true'.
            webView.loadUrl(String.format("javascript:sdkLoadingToggle('%s')", true));
        } else {
            LogUtil.e("mr url:nil");
            webView.loadUrl(initialUrl);
        }
        // The page starts non-cancelable, which hides the close button when one exists.
        setCancelable(false);

        LogUtil.d("SyvolorWebviewActivity.onCreate 4");
    }

    /**
     * Appended to the onCreate log line and incremented there.
     */
    int createCount = 0;

    @Override
    protected void onPause() {
        super.onPause();
        TrackingHelper.onActivityPaused(this);
        LifecycleDispatcher.dispatchPause(this);

        Intent intent = super.getIntent();
        // An activity launched with FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS finishes as soon as it
        // pauses.
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) > 0) {
            finish();
        }

        if (liveChat) {
            // The chat stops on pause and is reloaded in onResume.
            LiveChatManager.getInstance().stopChat();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleDispatcher.dispatchStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingHelper.onActivityResumed(this);
        Log.e("qztest", "onResume2");

        // rootLayout is null in live chat mode, so keyboard detection runs only for web pages. The
        // listener is added again on each resume.
        if (rootLayout != null) {
            rootLayout.addOnLayoutChangeListener(this);
        }

        if (liveChat) {
            LiveChatManager.getInstance().reloadChat();
        }

        LifecycleDispatcher.dispatchResume(this);

        LogUtil.d("Activity:" + this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent carrying the live chat flag reloads the chat in place; other new intents
        // leave the shown content unchanged.
        if (intent.getBooleanExtra(liveChatAction, false)) {
            LiveChatManager.getInstance().reload();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if no newer instance has already replaced it.
        if (instance == this) {
            instance = null;
        }
        LifecycleDispatcher.dispatchStart(this);

        if (liveChat) {
            // Live chat teardown detaches the web command manager and releases the chat view held
            // for this activity, then clears the flag.
            WebCommandManager.getInstance().detach();
            liveChat = false;
            LiveChatManager.getInstance().releaseView(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For these two page types, any key press is first logged as a tracking mark.
        if (pageType == 3841
                || pageType == 3843) {
            TrackingHelper.logMark(this, "pylt", "clickreturn");
        }

        boolean ret = true;
        // Back key in live chat mode (webView is null) makes the chat go back and consumes the
        // event. With a page, the page handles back first; only when it returns false is the
        // web-view callback resumed and default handling run, which normally finishes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView == null) {
                LiveChatManager.getInstance().goBack();
            } else {
                if (webView.onKeyBack()) {
                    ret = true;
                } else {
                    SdkCallbackManager.resumeWebView();
                    ret = super.onKeyDown(keyCode, event);
                }
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // Stores the flag that cancleAble returns and shows or hides the close button to match;
        // when there is no close button, only the flag changes.
        this.cancelable = cancelable;
        try {
            if (this.cancelable) {
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }

            } else {
                if (closeButton != null) {
                    closeButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the close button closes the activity; other clicks are ignored.
        if (v.equals(closeButton)) {
            close();
        }
    }

    @Override
    public void close() {
        this.finish();
    }

    /**
     * Returns the current page, which is null in live chat mode or before onCreate builds it.
     */
    public final WebViewPage getWebView() {
        WebViewPage page = null;
        try {
            page = webView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return page;
    }

    @Override
    public boolean cancleAble() {
        return cancelable;
    }

    @Override
    public void setWebTitle(String title) {
        // Page titles become the activity title only when the features extra enabled titles.
        if (showTitle) {
            GamiWebviewActivity.this.setTitle(title);
        }
    }

    @Override
    public void loadUrl(String url) {
        LogUtil.d("ccc:" + url);
        // Needs a built page, which live chat mode never has.
        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The live chat manager sees results first. Only results it does not claim go to the
        // Facebook login manager, whose errors are logged and swallowed.
        if (LiveChatManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            resultHandled = true;
        } else {
            try {
                FacebookLoginManager.onActivityResult(GamiWebviewActivity.this, requestCode, resultCode, data);
            } catch (Exception e) {
                LogUtil.d("Gmwb-e:" + e.toString());
            }

        }
    }

    /**
     * 路径跳转完成
     *
     * @param url 完整路径
     */
    @Override
    public final void onResult(String url) {
        LogUtil.d("onPageFinished------------");
        // The loading view is hidden when a page finishes and shown when a load starts; both steps
        // are skipped while it is null.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 开始跳转
     */
    @Override
    public final void onLoadStart() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * finish
     */
    @Override
    public final void onComplete() {
        // The page reports completion by finishing the activity, as onClose does for the chat
        // view.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.d("onConfigurationChanged");

    }

    @Override
    public final void onClose() {
        finish();
    }

    /*
     * 键盘弹出/收起的判断阈值与屏幕高度
     */
    private int keyboardThreshold = 0;
    private int screenHeight = 0;

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {

        try {

            if (pageType == 3844) {
                LogUtil.d(oldLeft + " " + oldTop + " " + oldRight + " " + oldBottom);
            }

            LogUtil.d(left + " " + top + " " + right + " " + bottom);
            // The page's underlying web view receives the keyboard scripts; if it is null, no
            // script is sent.
            PayWebView real = GamiWebviewActivity.this.getWebView().getPayWebView();

            // Both bottoms must be non-zero, which skips the first layout pass. Take a threshold
            // of 640: bottom going from 1920 to 1100 drops by 820 and sends
            // sdkShowKeyboardCallback('true'), and the reverse rise sends 'false'. Changes of 640
            // or less send nothing.
            if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardThreshold) {
                LogUtil.d("keyboard show...");
                String url = String.format("javascript:sdkShowKeyboardCallback('%s')", true);
                if (real != null) {
                    real.loadUrl(url);
                }
            } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyboardThreshold) {
                LogUtil.d("keyboard hide......");
                String url = String.format("javascript:sdkShowKeyboardCallback('%s')", false);
                if (real != null) {
                    real.loadUrl(url);
                }
            }
        } catch (Exception e) {
            LogUtil.e("onLayoutChange_e:" + e.toString());
        }
    }

}
