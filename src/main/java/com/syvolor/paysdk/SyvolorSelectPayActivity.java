/*
 * Post-login announcement screen that delays the login success report until it closes.
 * OnLoginSuccess records the context and auto-login flag and builds a close callback that reports
 * success, and in one variant may offer account binding. It then opens this screen when the
 * announcement page is enabled, or runs the callback at once. The screen loads the configured
 * announcement URL in a web page. Its confirm button finishes the screen and then runs the stored
 * callback. show reopens the screen with no callback after a login, or shows a toast asking the
 * user to log in.
 */
package com.syvolor.paysdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.air.dynamic.DynamicManager;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.http.gamihttp.UrlHelper;
import com.lanvevex.paysdk.webviews.callback.WebHost;
import com.lanvevex.paysdk.webviews.js.Js_Interface;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.acitivity.BaseActivity;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.view.DialogAskToBindAccount;
import com.syvolor.paysdk.webviews.WebViewPage;
import com.syvolor.paysdk.webviews.js.Base_Webview_Js_Interface;

public class SyvolorSelectPayActivity extends BaseActivity implements View.OnClickListener, WebHost {
    /**
     * Static state shared between the login entry points and the screen instance. mIsLoginSuccess
     * is set on login and never cleared in this class.
     */
    static Context mContext = null;
    static boolean mIsAutoLogin = false;
    /**
     * Null when the screen is opened through show, so confirming then only closes it.
     */
    static CloseCallback closeCallback = null;
    static boolean mIsLoginSuccess = false;
    Button mConfirmBtn;
    WebViewPage mWebPage;
    RelativeLayout mWebPageContainer;

    private interface CloseCallback {
        void onClose();
    }

    @Override
    public void initView() {
        try {
            setupViews();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * The askToBind variant: after the login report, the bind-account dialog may be shown for the
     * login case.
     */
    public static void OnLoginSuccess(Context context, boolean isAutoLogin, boolean askToBind) {
        mIsAutoLogin = isAutoLogin;
        mContext = context;
        mIsLoginSuccess = true;
        closeCallback = new CloseCallback() {
            @Override
            public final void onClose() {
                SyvolorSelectPayActivity.LoginSuccess();
                if (askToBind) {
                    DialogAskToBindAccount.showDialogWhenLoginIfSuitable(SdkCallbackManager.appContext, DialogAskToBindAccount.KEY_LOGIN);
                }
            }
        };
        // With the announcement page disabled, success is reported immediately without any UI.
        if (SyvolorConfig.getEnableannouncepage(context)) {
            BaseActivity.PopupWindow(context, SyvolorSelectPayActivity.class);
        } else {
            closeCallback.onClose();
        }
    }

    /**
     * Same flow without the bind-account step.
     */
    public static void OnLoginSuccess(Context context, boolean isAutoLogin) {
        mIsAutoLogin = isAutoLogin;
        mContext = context;
        mIsLoginSuccess = true;
        closeCallback = new CloseCallback() {
            @Override
            public final void onClose() {
                SyvolorSelectPayActivity.LoginSuccess();
            }
        };
        if (SyvolorConfig.getEnableannouncepage(context)) {
            BaseActivity.PopupWindow(context, SyvolorSelectPayActivity.class);
        } else {
            closeCallback.onClose();
        }
    }

    public static void show(Context context) {
        if (mIsLoginSuccess) {
            // Cleared so that a manual reopen does not report login success a second time.
            closeCallback = null;
            BaseActivity.PopupWindow(context, SyvolorSelectPayActivity.class);
            return;
        }
        ToastUtil.showShortAtBottom("请登录", context);
    }

    private static void LoginSuccess() {
        // Uses the context stored at login to fetch the current account and report it together
        // with the auto-login flag.
        AccountInfo currentAccount = SyvolorAccountManager.getInstance(mContext).getCurrentAccount();
        SdkCallbackManager.notifyLoginSuccess(mContext, currentAccount, mIsAutoLogin);
    }

    public void initClient(Context context) {
    }

    public void initJsInterface(Context context) {
    }

    public void initSettings(Context context) {
    }

    public void onInit(Context context) {
    }

    private void setupViews() {
        setContentLayout(ResourceUtil2.getResourceId(getContext(), "layout", "witchsplay_layout_sys_notice"));
        findViews();
        // The JS interface is obtained from DynamicManager by the base interface class name, with
        // this activity as the host.
        mWebPage = new WebViewPage(getContext(), (Js_Interface) DynamicManager.getInstance().getJSInterface(getContext(), this, Base_Webview_Js_Interface.class.getName(), getContext(), this), 1, this, "", "", 0, false);
        // The configured announcement URL is passed through UrlHelper.buildUrl before loading.
        this.mWebPage.loadUrl(UrlHelper.buildUrl(SyvolorConfig.getAnnoucepageurl(getContext())));
        // The web page is added into the container found by findViews, so findViews must run
        // before this line.
        this.mWebPageContainer.addView(this.mWebPage.getMainLayout(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void findViews() {
        View mainView = getMainView();
        this.mWebPageContainer = (RelativeLayout) mainView.findViewById(ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_sys_notice_adv"));
        this.mConfirmBtn = (Button) mainView.findViewById(ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_sys_notice_confirm"));
        this.mConfirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Finish runs before the callback, so the login report and any bind dialog come after this
        // screen closes.
        if (view.equals(this.mConfirmBtn)) {
            Finish();
            if (closeCallback != null) {
                closeCallback.onClose();
            }
        }
    }

    @Override
    public void setWebTitle(String str) {
    }

    @Override
    public WebViewPage getWebPage() {
        return this.mWebPage;
    }

    @Override
    public void close() {
    }

    /**
     * Always reports the web host as not cancelable.
     */
    @Override
    public boolean cancleAble() {
        return false;
    }

    @Override
    public void loadUrl(String str) {
    }

    @Override
    public void setCancelable(boolean cancelable) {
    }
}
