/*
 * Opens a web pay page inside this activity and keeps it current. openPayPage appends the
 * name/value pairs to the base URL as a query string, stores the callback in SdkCallbackManager
 * and starts the activity with the URL and options as "glc_*" extras. onCreate reads those extras,
 * finishes early when the intent or URL is missing, builds a WebViewPage inside nested full-screen
 * layouts and loads the URL. The page is reloaded on every onResume, and on a package-install
 * broadcast when PaySdkChecker approves that package. The receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.lanvevex.paysdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.air.dynamic.DynamicManager;
import com.air.jsbridge.IWebPageView;
import com.lanvevex.common.util.ScreenUtil;
import com.lanvevex.common.system.PaySdkChecker;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.webviews.callback.WebHost;
import com.lanvevex.paysdk.webviews.WebviewCallback;
import com.lanvevex.paysdk.webviews.js.Js_Interface;
import com.syvolor.paysdk.component.ActivityClassResolver;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.webviews.WebViewPage;
import com.syvolor.paysdk.webviews.js.Base_Webview_Js_Interface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class GamiJPointActivity extends Activity implements View.OnClickListener, WebHost

{
	/**
	 * Read through cancleAble and written by setCancelable; onCreate sets it to false once the
	 * page is loaded.
	 */
	boolean cancelable = true;

	public static GamiJPointActivity instance = null;
	String url = null;
	
	int payType = 0;
	
	private PackageAddedReceiver packageReceiver;

	private String title;
	
	@Override
	public void loadUrl(final String url) {
	}

	@Override
	public IWebPageView getWebPage() {
		// Returns the webPage field, which stays null until onCreate has built it.
		return currentWebPage();
	}
	
	public static void openPayPage(final Context ctx, final String url, final List<NameValuePair> params, final boolean showbackground, WebviewCallback webviewcallback)
	{		
		StringBuilder urlBuilder = new StringBuilder(url);

		int l = 0;
		for (NameValuePair item : params) 
		{
			try 
			{
				// Only the value is URL-encoded; the name is appended as given.
				urlBuilder.append(l++ == 0 ? "?" : "&").append(item.getName())
						.append("=").append(URLEncoder.encode(item.getValue(), "UTF-8"));
			} 
			catch (UnsupportedEncodingException e)
			{
			}
		}
		String s_newurl = urlBuilder.toString();
		try 
		{
			// The callback is stored globally before the launch; any exception from here through
			// startActivity is printed and logged, not rethrown.
			SdkCallbackManager.setWebViewManager(webviewcallback);
			
			Intent it = new Intent();
			// The target class comes from ActivityClassResolver, so the launched activity is
			// whatever class resolve returns for this one, in the caller's package.
			it.setComponent(new ComponentName(ctx.getPackageName(), ActivityClassResolver.getInstance().resolve(ctx, GamiJPointActivity.class).getName()));
			// NEW_TASK lets ctx be a non-Activity context such as an Application.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra("glc_kbu", s_newurl);
			// Pay type is always 3993 from this path. glc_t, glc_kf, glc_bljc and glc_bljf are
			// never set here, so onCreate falls back to its defaults for them.
			it.putExtra("glc_pt", 3993);
			it.putExtra("glc_sbg", showbackground);

			ctx.startActivity(it);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogUtil.e(e);
		}
	}
	
	private String titleLeftLabel;
	private String titleRightLabel;

	boolean showBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.d("SyvolorJPointActivity.onCreate 1");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestFeature must run before setContentView, which happens further down.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);  
		LogUtil.d("SyvolorJPointActivity.onCreate 2");
		try
		{
			LogUtil.d("SyvolorJPointActivity.onCreate 21");
			
			Intent it = getIntent();
			
			if (it == null) 
			{
				LogUtil.d("SyvolorJPointActivity.onCreate 211");
				finish();
				return;
			}
			LogUtil.d("SyvolorJPointActivity.onCreate 22");
			
			// Activities launched with EXCLUDE_FROM_RECENTS are also finished in onPause.
			if ((it.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) > 0)
			{
				LogUtil.d("SyvolorJPointActivity.onCreate 221");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
			LogUtil.d("SyvolorJPointActivity.onCreate 23");
			
			url = it.getStringExtra("glc_kbu");
			payType = it.getIntExtra("glc_pt", 0);
			showBackground = it.getBooleanExtra("glc_sbg", false);
			LogUtil.d("SyvolorJPointActivity.onCreate 24");
			// Without a URL there is nothing to load, so the activity closes before any view is
			// built.
			if (url == null) 
			{
				LogUtil.d("SyvolorJPointActivity.onCreate 241");
				finish();
				return;
			}
			LogUtil.d("SyvolorJPointActivity.onCreate 25");

			
			title = it.getStringExtra("glc_t");
			if (title == null)
			{
				LogUtil.d("SyvolorJPointActivity.onCreate 251");
				title = "浏览页";
			}
			LogUtil.d("SyvolorJPointActivity.onCreate 26");			
			
			// The default 5 has bit 4 set, so the title is visible unless the caller passes a
			// value without it; for example, 3 hides it. The same flag is passed to WebViewPage.
			int webActionFlag = it.getIntExtra("glc_kf", 5);
			titleVisible = (webActionFlag & 4) != 0;			
			
			// A failure reading the label extras is printed and leaves the labels null, and setup
			// continues.
			try{
				LogUtil.d("SyvolorJPointActivity.onCreate 261");
				titleLeftLabel = it.getStringExtra("glc_bljc");
				titleRightLabel = it.getStringExtra("glc_bljf");

			}catch(Throwable e){
				e.printStackTrace();
			}
			LogUtil.d("SyvolorJPointActivity.onCreate 27");
			
			// The activity serves as both context and host for the JS interface. A failed lookup
			// or cast lands in the outer catch.
			Js_Interface js = (Js_Interface) DynamicManager.getInstance()
					.getJSInterface(this, this, Base_Webview_Js_Interface.class.getName(), this, this);
			webPage= new WebViewPage(this,js,webActionFlag,this,titleLeftLabel,titleRightLabel,payType, showBackground);
			
			LogUtil.d("SyvolorJPointActivity.onCreate 28");

		}
		
		catch(Throwable e)
		{
			// Any Throwable during setup finishes the activity before the layout is built, so the
			// code below can rely on webPage being set.
			e.printStackTrace();
			finish();
			return;
		}

		LogUtil.d("SyvolorJPointActivity.onCreate 3");
		
		// Density only scales the padding, which is 0 on all sides.
		float scale = ScreenUtil.getDensity(this);


		
		// Hierarchy: a vertical LinearLayout holds a RelativeLayout that holds the page's main
		// layout, all filling the parent.
		LinearLayout mainView = new LinearLayout(this);
		
		 LinearLayout.LayoutParams mainViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		 mainView.setOrientation(LinearLayout.VERTICAL);
		 mainView.setLayoutParams(mainViewParam);
		
		 
		// 外框布局  
		RelativeLayout dialogView = new RelativeLayout(this);  
	    RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    dialogView.setPadding((int)(0*scale), (int)(0*scale), (int)(0*scale), (int)(0*scale));
	    mainView.addView(dialogView, vlp);
	    
		RelativeLayout.LayoutParams q = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		// 200 is in raw pixels, not scaled by density.
		webPage.getMainLayout().setMinimumHeight(200);
		webPage.getMainLayout().setBackgroundColor(0xffffffff);
		dialogView.addView(webPage.getMainLayout(),q);

		setContentView(mainView);
		// The URL is loaded only after the view tree is attached.
		webPage.loadUrl(url);
		setCancelable(false);
		
		// reload the page when a package gets installed
        IntentFilter localIntentFilter = new IntentFilter();
        // A PACKAGE_ADDED broadcast carries a "package:" data URI, so the filter must declare that
        // scheme to match.
        localIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        localIntentFilter.setPriority(1000);
        localIntentFilter.addDataScheme("package");
        this.packageReceiver = new PackageAddedReceiver();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(this.packageReceiver, localIntentFilter);
		
		LogUtil.d("SyvolorJPointActivity.onCreate 4");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		Intent it = getIntent();
		if (it != null && (it.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) > 0)
			finish();
	}	

	@Override
	protected void onResume() {
		super.onResume();
	
		// Runs on every resume, so returning from another app refreshes the page.
		webPage.reloadPage();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// If the page handles Back it is consumed; otherwise the default handling finishes the
			// activity.
			if (webPage.onKeyBack())	return true; 
		 }
		return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public void setCancelable(boolean value)
	{
		cancelable = value;
		try{
			// Shows the close button when cancelable and hides it otherwise, only if the button
			// exists.
			if (this.cancelable) {
				if (closeButton != null) {
					closeButton.setVisibility(View.VISIBLE);
				}
			} else if (closeButton != null) {
				closeButton.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}


	}
	
	public boolean cancleAble()
	{
		return cancelable;
	}	
	private boolean titleVisible  = false;
	@Override
	public void setWebTitle(String title) {
		// Titles from the page are applied only when bit 4 of glc_kf was set.
		if (titleVisible) setTitle(title);
		
	}
	
	@Override
	public void onClick(View v) 
	{
		if (v.equals(closeButton)) close();
	}

	ImageView closeButton;
	WebViewPage webPage;
	
	public void close()
	{
		finish();
	}
	
	
	private WebViewPage currentWebPage()
	{
		WebViewPage wwv = null;
		try {
			wwv = webPage;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wwv;
	}
		
	private final class PackageAddedReceiver extends BroadcastReceiver {
        private PackageAddedReceiver() {}

        public final void onReceive(Context context, Intent intent) {
            // For data "package:com.x", getSchemeSpecificPart yields "com.x".
            String packagename = intent.getData().getSchemeSpecificPart();
            if (PaySdkChecker.isPayEnabled(packagename, context)) {
                // The reload is posted to the UI thread, and the null check skips it when no page
                // has been built.
                runOnUiThread(new Runnable() {
                    public final void run() {
                    	if(webPage != null){
                    		webPage.reloadPage();
                    	}
                    }
                });
            }
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an onCreate that finished before the receiver was registered.
		if (this.packageReceiver != null) {
			unregisterReceiver(this.packageReceiver);
		}
	}
}
