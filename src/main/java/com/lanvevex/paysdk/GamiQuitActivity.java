/*
 * Shows a quit-confirmation screen built on BaseActivity. show stores the caller's activity and
 * QuitCallback in static fields, then opens the screen through the inherited PopupWindow helper.
 * initView runs setupViews, which inflates the layout, wires the two buttons, adds a web page
 * loading the configured quit URL and sets up a closable title bar. The quit button closes the
 * screen and then calls onQuit; cancel only closes it. The WebHost methods other than getWebPage
 * and cancleAble do nothing.
 */
package com.lanvevex.paysdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.air.dynamic.DynamicManager;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.webviews.callback.WebHost;
import com.lanvevex.paysdk.webviews.js.Js_Interface;
import com.lanvevex.paysdk.http.gamihttp.UrlHelper;
import com.syvolor.paysdk.acitivity.BaseActivity;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.TitleBar;
import com.syvolor.paysdk.webviews.WebViewPage;
import com.syvolor.paysdk.webviews.js.Base_Webview_Js_Interface;

public class GamiQuitActivity extends BaseActivity implements View.OnClickListener, WebHost {

	public interface QuitCallback {
		public void onQuit();
	}
	
	TitleBar mTitle;
	WebViewPage mWebPage;

	RelativeLayout mWebPageContainer;
	Button mQuitBtn;
	Button mQuitCancelBtn;
	private static Activity mActivity;
	private static QuitCallback mQuitSDKCallback;

	/**
	 * 启动退出游戏activity 开启GamiQuitActivity
	 * 
	 * @param activity
	 * @param quitSDKCallback
	 */
	public static void show(Activity activity, QuitCallback quitSDKCallback) {
		LogUtil.e("quit1");
		mActivity = activity;
		// The callback is held statically so the new screen instance can reach it in onClick; a
		// later show call replaces it.
		mQuitSDKCallback = quitSDKCallback;
		PopupWindow(activity, GamiQuitActivity.class);
	}

	@Override
	public void initView() {

		// Any Throwable during setup is only logged, so the screen may appear partly built.
		try {
			setupViews();
		} catch (Throwable e) {
			LogUtil.e(e);

		}
	}

	private void setupViews() {
		// Order matters here. The content layout must exist before findViews looks up views, and
		// initWebView fills the container that findViews finds.
		setContentLayout(ResourceUtil2.getResourceId(getContext(),"layout", "witchsplay_layout_quit"));
		findViews();
		initWebView();
		// The title bar's close listener casts the object it receives to BaseActivity and calls
		// Finish on it.
		mTitle = TitleBar.getInstance(getContext(), getMainView(),"witchsplay_title_quit");
		mTitle.setCloseVisible(true).setTitle("witchsplay_title_quit_game").setOnCloseListener(
				new TitleBar.OnCloseListener() {

					@Override
					public final void onClose(final Object obj) {
						((BaseActivity) obj).Finish();
					}
				}, this);
	}

	private void findViews() {
		View mainView = getMainView();
		mWebPageContainer = (RelativeLayout) mainView.findViewById(ResourceUtil2.getResourceId(getContext(),"id", "witchsplay_quit_adv"));
		mQuitBtn = (Button) mainView.findViewById(ResourceUtil2.getResourceId(getContext(),"id", "witchsplay_quit_game"));
		mQuitBtn.setOnClickListener(this);
		mQuitCancelBtn = (Button) mainView.findViewById(ResourceUtil2.getResourceId(getContext(),"id","witchsplay_quit_game_cancel"));
		mQuitCancelBtn.setOnClickListener(this);
	}

	private void initWebView(){
		Js_Interface mJsInterface = (Js_Interface) DynamicManager.getInstance().
				getJSInterface(getContext(), this, Base_Webview_Js_Interface.class.getName(), getContext(), this);
		// Web action flag 1, empty labels, pay type 0 and no background.
		mWebPage = new WebViewPage(getContext(),mJsInterface,1,this,"","",0,false);
		// The quit page URL comes from SyvolorConfig and is passed through UrlHelper.buildUrl
		// before loading.
		mWebPage.loadUrl(UrlHelper.buildUrl(SyvolorConfig.getQuitpageurl(getContext())));
		RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mWebPageContainer.addView(mWebPage.getMainLayout(), vlp);
	}
	
	
	@Override
	public void onClick(View v) {

		if (v.equals(mQuitBtn)) {
			// The screen is finished before onQuit runs, and onQuit is skipped when no callback
			// was given.
			Finish();
			if (mQuitSDKCallback != null) {
				mQuitSDKCallback.onQuit();
			}
		} else if (v.equals(mQuitCancelBtn)) {
			Finish();
		}
	}
	
	@Override
	public WebViewPage getWebPage() {
		return mWebPage;
	}

	@Override
	public boolean cancleAble() {
		// Always reports the screen as not cancelable to the web page.
		return false;
	}
	
	@Override
	public void setWebTitle(String title) {
		
	}

	@Override
	public void close() {
		
	}

	@Override
	public void setCancelable(boolean value) {
		
	}

	@Override
	public void loadUrl(String url) {
		
	}

	public void onInit(Context context){
		
	}

	public void initJsInterface(Context context){
	}

	public void initClient(Context context){
		
	}

	public void initSettings(Context context){
	}

}
