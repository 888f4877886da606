/*
 * Shows the account center as a web page inside a popup activity. show() stores the given tag as
 * the channel id and opens the activity. On startup the page loads that stored value as its URL
 * and forces portrait orientation, saving the previous request. The back button restores that
 * orientation and finishes.
 */
package com.syvolor.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.air.dynamic.DynamicManager;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.webviews.callback.WebHost;
import com.lanvevex.paysdk.webviews.js.Js_Interface;
import com.syvolor.paysdk.acitivity.BaseActivity;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.webviews.WebViewPage;
import com.syvolor.paysdk.webviews.js.Base_Webview_Js_Interface;

public class SyvolorWebViewAccountDialog extends BaseActivity implements OnClickListener, WebHost {

    LinearLayout mWebPageContainer;
    WebViewPage mWebPage;

    boolean showBackGame;
    LinearLayout mSyvolorPlay_dialogPay_btn_back_to_game;
    int mPageType = 0;

    String mBaseUrl = null;

    private String mAllPageLoadJsFileUrl;
    private String mAllPageJsCode;

    private static Activity mActivity;

    /**
     * Static, so the saved orientation survives until the back button restores it; a later dialog
     * overwrites it.
     */
    private static int ActivityOri;


    public static void show(Activity activity, String tag) {
        // This tag is what initWebView loads as the page URL, so show() must be called before the
        // activity starts.
        SdkCallbackManager.setChannelId(tag);
        mActivity = activity;
        PopupWindow(activity, SyvolorWebViewAccountDialog.class);  //弹出这个activity
    }

    @Override
    public void initView() {
        try {
            setupViews();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    private void setupViews() {
        int layoutID = ResourceUtil2.getResourceId(getContext(), "layout", "witchsplay_layout_dialog_account_center");
        setContentLayout(layoutID);
        findViews();
        initWebView();
    }

    private void findViews() {
        View v = getMainView();
        int id = ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_dialog_account_container");
        mWebPageContainer = (LinearLayout) v.findViewById(id);

        id = ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_dialogPay_btn_back_to_game");
        mSyvolorPlay_dialogPay_btn_back_to_game = (LinearLayout) v.findViewById(id);
        // The back button is the only view wired to onClick here.
        mSyvolorPlay_dialogPay_btn_back_to_game.setOnClickListener(this);
    }

    private void initWebView() {
        int pageType = 3993;

        // The bridge is obtained from DynamicManager by the base bridge class name and cast to
        // Js_Interface.
        Object o = DynamicManager.getInstance().getJSInterface(getContext(), this,
                Base_Webview_Js_Interface.class.getName(), getContext(), this);

        mWebPage = new WebViewPage(getContext(), (Js_Interface) o, 0, this, mAllPageJsCode, mAllPageLoadJsFileUrl, pageType, false);

        mBaseUrl = SdkCallbackManager.getPlatformTag();
        // Orientation is saved and changed only when the host context is an Activity; otherwise
        // ActivityOri keeps its earlier value.
        if (getContext() instanceof Activity) {
            ActivityOri = ((Activity) getContext()).getRequestedOrientation();
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            LogUtil.d("setRequestedOrientation SCREEN_ORIENTATION_PORTRAIT");
        }

        // Loads the value that show() stored as the channel id.
        mWebPage.loadUrl(SdkCallbackManager.getChannelId());


        LinearLayout.LayoutParams params = null;
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The web page fills the whole container.
        mWebPageContainer.addView(mWebPage.getMainLayout(), params);
    }


    @Override
    public void onClick(View v) {
        if(v.equals(mSyvolorPlay_dialogPay_btn_back_to_game)){
            // close() is empty here. The cast to Activity assumes the context branch above was
            // taken, and the orientation is restored before Finish.
            close();

            ((Activity)getContext()).setRequestedOrientation(ActivityOri);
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
