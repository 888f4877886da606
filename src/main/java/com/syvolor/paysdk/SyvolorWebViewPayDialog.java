/*
 * Shows the payment page in a popup web view and reports its progress. show() switches to the main
 * thread, stores the activity and two callbacks in static fields, and opens the activity. initView
 * first works out two environment tags, an inVa value and whether the Play Store package is
 * installed. It then loads the platform tag as the page URL in portrait orientation. Each page
 * start, error, finish, load and button click is reported through WalletListManager.reportStatus
 * with getEnv() appended. Both buttons resume the web view through SdkCallbackManager, run their
 * callback, restore orientation, report and finish.
 */
package com.syvolor.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.air.dynamic.DynamicManager;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.webviews.callback.WebHost;
import com.lanvevex.paysdk.webviews.callback.WebViewCallback;
import com.lanvevex.paysdk.webviews.js.Js_Interface;
import com.syvolor.paysdk.acitivity.BaseActivity;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.func.WalletListManager;
import com.syvolor.paysdk.webviews.WebViewPage;
import com.syvolor.paysdk.webviews.js.Base_Webview_Js_Interface;

//此Dialog是支付界面弹出
public class SyvolorWebViewPayDialog extends BaseActivity implements OnClickListener, WebHost {

    LinearLayout mWebPageContainer;
    WebViewPage mWebPage;

    boolean showBackGame;
    LinearLayout witchsplay_dialogPay_btn_back_to_game;
    LinearLayout witchsplay_dialogPay_btn_reselect_pay;
    int mPageType = 0;

    String mBaseUrl = null;

    private String mAllPageLoadJsFileUrl;
    private String mAllPageJsCode;

    private static Activity mActivity;
    /**
     * The callbacks are static and replaced on every show(); either may be null.
     */
    private static QuitSdkCallback mQuitSDKCallback;
    private static ReselectCallback mClickReselect;
    /**
     * Holds the orientation requested before this page forced portrait; a button click restores
     * it.
     */
    private static int ActivityOri;

    public interface QuitSdkCallback {
        void onQuit();
    }

    public interface ReselectCallback {
        void onReselect();
    }

    public static void show(Activity activity, QuitSdkCallback quitCallback, ReselectCallback clickReselect) {
        // Fields are set and the activity is opened on the main thread, even when show() is called
        // from another thread.
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mActivity = activity;
                mQuitSDKCallback = quitCallback;
                mClickReselect = clickReselect;
                PopupWindow(activity, SyvolorWebViewPayDialog.class);
            }
        });
    }



    /**
     * Static tags that keep their plain initial values until initView overwrites them; later
     * instances overwrite them again.
     */
    static String InV = "InV";
    static String WithPlay = "Play";

    private static String getEnv() {
        // Example result: "--TS:<millis>--inV:<value>--WithPlay:true"; before initView it ends in
        // "InVPlay".
        return "--TS:" + System.currentTimeMillis() + InV + WithPlay;
    }

    @Override
    public void initView() {
        try {
            try {
                // Each probe has its own catch, so one failure only marks its tag with "e" and
                // does not stop setupViews.
                InV = "--inV:"+ FingerInfo.inVa(getContext());
            } catch (Exception e) {
                InV = "--inV:e";
            }

            try {
                // The tag records whether the Play Store package is installed.
                if (PackageUtil2.getInstalledPackageInfo(getContext(), "com.android.vending") == null) {
                    WithPlay = "--WithPlay:false";
                } else {
                    WithPlay = "--WithPlay:true";
                }
            } catch (Exception e) {
                WithPlay = "--WithPlay:e";
            }
            // Built after the tags are set, so the first page reports already carry them.
            setupViews();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    private void setupViews() {
        int layoutID = ResourceUtil2.getResourceId(getContext(), "layout", "witchsplay_layout_dialog_pay");
        setContentLayout(layoutID);
        findViews();
        initWebView();
    }

    private void findViews() {
        View v = getMainView();
        int id = ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_dialog_container");
        mWebPageContainer = (LinearLayout) v.findViewById(id);

        id = ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_dialogPay_btn_back_to_game");
        witchsplay_dialogPay_btn_back_to_game = (LinearLayout) v.findViewById(id);
        witchsplay_dialogPay_btn_back_to_game.setOnClickListener(this);

        id = ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_dialogPay_btn_reselect_pay");
        witchsplay_dialogPay_btn_reselect_pay = (LinearLayout) v.findViewById(id);
        witchsplay_dialogPay_btn_reselect_pay.setOnClickListener(this);
    }

    private void initWebView() {
        int pageType = 3843;

        Object o = DynamicManager.getInstance().getJSInterface(getContext(), this,
                Base_Webview_Js_Interface.class.getName(), getContext(), this);

        mWebPage = new WebViewPage(getContext(), (Js_Interface) o, 0, this, mAllPageJsCode, mAllPageLoadJsFileUrl, pageType, false);
        // Captured so the page client's reports use this activity's context.
        final Context context = getContext();
        mWebPage.setPageClient(new WebViewCallback() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void onWebPageStarted(WebView view, String url, Bitmap favicon) {
                WalletListManager.reportStatus(context, "onWebPageStarted", url + getEnv());
            }

            @Override
            public void onWebReceivedError(WebView view, int errorCode,
                                           String description, String failingUrl) {
                // Reported as failingUrl, then "--errorCode:", "--msg:" and the env suffix.
                WalletListManager.reportStatus(context, "onWebReceivedError", failingUrl + "--errorCode:" + errorCode + "--msg:" + description + getEnv());
            }

            @Override
            public void onWebPageFinished(WebView view, String url) {
                WalletListManager.reportStatus(context, "onWebPageFinished", url + getEnv());

            }
        });

        // The platform tag is both the URL loaded below and the value reported.
        mBaseUrl = SdkCallbackManager.getPlatformTag();
        // Orientation is saved and changed only when the host context is an Activity.
        if (getContext() instanceof Activity) {
            ActivityOri = ((Activity) getContext()).getRequestedOrientation();
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            LogUtil.d("setRequestedOrientation SCREEN_ORIENTATION_PORTRAIT");
        }

        //加载支付页
        mWebPage.loadUrl(mBaseUrl);
        // Reported right after loadUrl is called, not when the page finishes loading.
        WalletListManager.reportStatus(getContext(), "webview_loadUrl", mBaseUrl + getEnv());



        LinearLayout.LayoutParams params = null;
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mWebPageContainer.addView(mWebPage.getMainLayout(), params);
    }


    @Override
    public void onClick(View v) {
        // Order: the empty close(), resume the web view, the quit callback, restore orientation,
        // report, then finish.
        if(v.equals(witchsplay_dialogPay_btn_back_to_game)){
            close();
            getContext();
            SdkCallbackManager.resumeWebView();

            // The callback is null-checked because show() can be given null.
            if(mQuitSDKCallback != null) mQuitSDKCallback.onQuit();

            ((Activity)getContext()).setRequestedOrientation(ActivityOri);
            WalletListManager.reportStatus(getContext(), "click_btn_close", getEnv());
            Finish();
        }
        // This is a separate if, but a view matches at most one of the two buttons.
        if(v.equals(witchsplay_dialogPay_btn_reselect_pay)){
            close();
            getContext();
            SdkCallbackManager.resumeWebView();

            // Same steps as back-to-game, but it runs the reselect callback and reports
            // "reselect_webview".
            if(mClickReselect != null) mClickReselect.onReselect();

            ((Activity)getContext()).setRequestedOrientation(ActivityOri);
            WalletListManager.reportStatus(getContext(), "reselect_webview", getEnv());
            Finish();
        }
    }

    @Override
    public WebViewPage getWebPage() {
        return mWebPage;
    }

    @Override
    public boolean cancleAble() {
        // The page cannot be cancelled.
        return false;
    }

    /**
     * The WebHost hooks below are left empty, so requests from the page to retitle, load, close or
     * change cancelability do nothing.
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
