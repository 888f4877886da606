/*
 * Holds back the SDK's login-success callback until an optional notice page has been dismissed.
 * OnLoginSuccess stores the context and auto-login flag in static fields and builds a static
 * closeCallback, which reports elapsed time and notifies login success. It then either stops if a
 * rating dialog was shown, opens this activity when the announcement page is enabled, or runs the
 * callback at once. When opened, the activity starts a timer and loads the configured notice URL
 * into a web view, and its confirm button closes the page and runs the pending callback. show()
 * reopens the page later with the callback cleared.
 */
package com.syvolor.paysdk;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.air.dynamic.DynamicManager;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.webviews.callback.WebHost;
import com.lanvevex.paysdk.webviews.js.Js_Interface;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analyze.TimeCostTracker;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.acitivity.BaseActivity;
import com.syvolor.paysdk.callback.AskBindManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.view.DialogAskToBindAccount;
import com.syvolor.paysdk.view.DialogAskToRate;
import com.syvolor.paysdk.webviews.WebViewPage;
import com.syvolor.paysdk.webviews.js.Base_Webview_Js_Interface;

//系统公告activity
public class SyvolorSysNoticeActivity extends BaseActivity
        implements OnClickListener, WebHost {
    /**
     * Page script can call startUri on this bridge; it logs an analytics event, then defers to the
     * base behaviour.
     */
    public static class NoticeJSInterface extends Base_Webview_Js_Interface {
        public NoticeJSInterface(Context context, WebHost webPage) {
            super(context, webPage);
        }

        @JavascriptInterface
        @Override
        public void startUri(String uriStr) {
            AnalyticsReporter.getInstance().reportPageEvent(mContext, "SDK_SysNotice_click_to_starturi");
            super.startUri(uriStr);
        }
    }

    /**
     * Work to run when the notice page is dismissed, or right away when it is skipped.
     */
    private interface CloseCallback {
        void onClose();
    }

    RelativeLayout mWebPageContainer;
    WebViewPage mWebPage;
    /**
     * Static and set by OnLoginSuccess; used later by LoginSuccess and for analytics in initView.
     */
    static Context mContext;
    static boolean mIsAutoLogin;
    Button mConfirmBtn;

    /**
     * Started in initView and reported once by closeCallback; it stays null when the notice page
     * is skipped, so nothing is reported then.
     */
    static TimeCostTracker timeCostCollector = null;

    /**
     * Pending login notification; show() sets it to null, so dismissing a manually opened notice
     * does not repeat it.
     */
    static CloseCallback closeCallback = null;
    /**
     * Set by OnLoginSuccess; nothing in this class sets it back to false.
     */
    static boolean mIsLoginSuccess = false;

    public static void show(Context context) {
        // The gate also ensures mContext was set before initView reads it.
        if (mIsLoginSuccess) {
            closeCallback = null;
            PopupWindow(context, SyvolorSysNoticeActivity.class);
        } else {
            // When there is no login yet, a toast is shown from a named string resource, with ""
            // as the fallback text.
            String txt = ResourceUtil2.getString(context, "witchsplay_buoy_start_game_first", "");
            ToastUtil.showShortAtBottom(txt, context);
        }
    }

    @Override
    public void initView() {
        AnalyticsReporter.getInstance().reportPageEvent(mContext, "SDK_SysNotice_show");
        // Measures the time from showing the page until closeCallback runs.
        timeCostCollector = TimeCostTracker.start("SDK_SysNotice_close");
        try {
            // Errors while building the view are only logged; the activity stays open.
            setupViews();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * Same flow as the two-argument overload, but it can also prompt to bind the account after the
     * login callback.
     */
    public static void OnLoginSuccess(Context context, boolean isAutoLogin, boolean askBind) {
        mIsAutoLogin = isAutoLogin;
        mContext = context;
        mIsLoginSuccess = true;

        closeCallback = new CloseCallback() {
            @Override
            public void onClose() {
                // The null check makes the timing report happen at most once per timer.
                if (timeCostCollector != null) {
                    timeCostCollector.report(mContext);
                    timeCostCollector = null;
                }
                LoginSuccess();
                //登录回调之后，按配置询问是否绑定账号
                if (askBind) {
                    AskBindManager.onLogin();
                    // The bind dialog depends on configuration and uses
                    // SdkCallbackManager.appContext instead of the captured context.
                    if (SyvolorConfig.isShowAskBindAfterNotice(context)) {
                        DialogAskToBindAccount.showDialogWhenLoginIfSuitable(SdkCallbackManager.appContext,
                                DialogAskToBindAccount.KEY_LOGIN);
                    }
                }
            }
        };

        //请求显示 应用评分
        if (DialogAskToRate.showDialogWhenLoginIfSuitable(context, true, isAutoLogin)){
            // When the rating dialog is shown, neither the notice page nor closeCallback runs
            // here; the callback just stays stored.
            return;
        }

        //若开启公告页，则显示公告页，否则直接调LoginSuccess
        if (SyvolorConfig.getEnableannouncepage(context)) {
            PopupWindow(context, SyvolorSysNoticeActivity.class);
        } else {
            // The page is skipped and login is notified at once; the timer is still null here, so
            // no timing is reported.
            closeCallback.onClose();
        }
    }

    /**
     * Same flow as the three-argument overload, without the bind prompt.
     */
    public static void OnLoginSuccess(Context context, boolean isAutoLogin) {
        mIsAutoLogin = isAutoLogin;
        mContext = context;
        mIsLoginSuccess = true;

        closeCallback = new CloseCallback() {
            @Override
            public void onClose() {
                if (timeCostCollector != null) {
                    timeCostCollector.report(mContext);
                    timeCostCollector = null;
                }
                LoginSuccess();
            }
        };

        //请求显示 应用评分
        if (DialogAskToRate.showDialogWhenLoginIfSuitable(context, true, isAutoLogin)){
            return;
        }

        //若开启公告页，则显示公告页，否则直接调LoginSuccess
        if (SyvolorConfig.getEnableannouncepage(context)) {
            PopupWindow(context, SyvolorSysNoticeActivity.class);
        } else {
            closeCallback.onClose();
        }
    }

    /**
     * 处理登陆成功
     */
    private static void LoginSuccess() {
        // The account is read when the callback runs, not when OnLoginSuccess was called.
        SyvolorAccountManager manager = SyvolorAccountManager.getInstance(mContext);
        AccountInfo acc = manager.getCurrentAccount();
        SdkCallbackManager.notifyLoginSuccess(mContext, acc, mIsAutoLogin);
    }

    private void setupViews() {
        int layoutID = ResourceUtil2.getResourceId(getContext(), "layout", "witchsplay_layout_sys_notice");
        setContentLayout(layoutID);

        // findViews needs getMainView, so it must follow setContentLayout.
        findViews();

        //do addView(WebView)
        Js_Interface jsBridge = (Js_Interface) DynamicManager.getInstance()
                .getJSInterface(getContext(), this, NoticeJSInterface.class.getName(), getContext(), this);
        // The bridge is obtained by the NoticeJSInterface class name and is later cast back to
        // attach this page to it.
        mWebPage = new WebViewPage(getContext(), jsBridge,
                1, this,
                "", "", 0, false);

        //js和本地App的接口
        ((NoticeJSInterface) jsBridge).setWebView(mWebPage);

        //加载web
        String url = SyvolorConfig.getAnnoucepageurl(getContext());
        // The configured URL is passed through buildUrl before loading.
        url = com.lanvevex.paysdk.http.gamihttp.UrlHelper.buildUrl(url);
        mWebPage.loadUrl(url);
        RelativeLayout.LayoutParams params = null;
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mWebPageContainer.addView(mWebPage.getMainLayout(), params);
    }

    private void findViews() {
        View v = getMainView();
        int id = ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_sys_notice_adv");
        mWebPageContainer = v.findViewById(id);

        id = ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_sys_notice_confirm");
        mConfirmBtn = v.findViewById(id);
        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mConfirmBtn)) {
            // The page is finished before the login callback runs.
            Finish();
            if (closeCallback != null) {
                closeCallback.onClose();
            }
        }
    }

    @Override
    public WebViewPage getWebPage() {
        return mWebPage;
    }

    @Override
    public boolean cancleAble() {
        return false;
    }

    /**
     * These WebHost hooks are left empty, so title, URL, close and cancel requests from the page
     * do nothing here.
     */
    @Override
    public void setWebTitle(String title) {
    }

    @Override
    public void loadUrl(String url) {
    }

    public void onInit(Context context) {
    }

    @Override
    public void close() {
    }

    @Override
    public void setCancelable(boolean state) {

    }

    public void initSettings(Context context) {
    }

    public void initJsInterface(Context context) {
    }

    public void initClient(Context context) {
    }

}
