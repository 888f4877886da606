/*
 * Hosts web content in one of two modes, picked by whether the launching intent carries
 * "key_activity_type". In drawer mode it inflates a splash layout whose WebView is stored in a
 * static field. Type 0 shows a no-network panel with a restart button. Type 1 loads a fixed group
 * page, and four drawer buttons switch between related pages. In URL mode it reads a URL, title,
 * flags and two extras, builds a WebViewPage with a dynamically obtained JS interface, and adds a
 * close button; it then acts as that page's WebHost. The static messageHandler reaches the same
 * static WebView and reloads the group page on message 0.
 */
package com.lanvevex.shares.net.shares;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.air.dynamic.DynamicManager;
import com.air.jsbridge.IWebPageView;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.webviews.callback.WebHost;
import com.lanvevex.paysdk.webviews.js.Js_Interface;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.component.ActivityClassResolver;
import com.syvolor.paysdk.webviews.WebViewPage;
import com.syvolor.paysdk.webviews.js.Base_Webview_Js_Interface;
import com.syvolor.shares.net.shares.image.AssetBitmapLoader;

/**
 * Implements WebHost so the page and its JS interface can call back into it for setWebTitle,
 * cancleAble, setCancelable, close and getWebPage; OnClickListener handles only the close button.
 */
public class GLWebviewActivity extends Activity implements OnClickListener, WebHost {
    ProgressDialog loadingDialog;
    /**
     * Static so messageHandler can reach it without an activity reference; only drawer mode
     * assigns it, and onDestroy clears it only while it still points at this instance's view.
     */
    static WebView webView;
    LinearLayout leftDrawer;
    DrawerLayout drawerLayout;
    Button drawerButton1, drawerButton2, drawerButton3, drawerButton4;
    /**
     * Starts true, but URL mode calls setCancelable(false) at the end of onCreate, which hides the
     * close button.
     */
    boolean cancelable = true;
    String url = null;
    private CharSequence title;
    private boolean showTitle = false;
    private LinearLayout noNetworkLayout;
    WebViewPage webPage;
    ImageView closeButton;
    /**
     * This and bljfExtra are read from the intent and handed unchanged to the WebViewPage
     * constructor; they stay null if reading them throws.
     */
    private String bljcExtra;
    private String bljfExtra;

    /**
     * The component class comes from ActivityClassResolver, not directly from this class. Only the
     * URL extra is set, so the title falls back and flags default to 5. On any exception a bare
     * Intent with no component or URL is returned instead of null. NEW_TASK lets a non-Activity
     * context start it.
     */
    public static Intent createUrlIntent(Context context, String url) {
        Intent intent = null;
        try {
            intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), ActivityClassResolver.getInstance()
                    .resolveActivity(context, GLWebviewActivity.class).getName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("glc_kbu", url);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
            intent = new Intent();
        }
        return intent;
    }

    /**
     * Looks up this package's ApplicationInfo and casts its label to String; onCreate uses it for
     * the drawer title only when it is non-empty.
     */
    private String getAppLabel(){
        ApplicationInfo applicationInfo = null;
        PackageManager pm = null;
        try {
            pm = getApplicationContext().getPackageManager();
            applicationInfo = pm.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) pm.getApplicationLabel(applicationInfo);
    }


    /**
     * Starts drawer mode with the given type; any exception is logged and swallowed, so in that
     * case no activity starts.
     */
    public static void startWithType(Context context, int type) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), ActivityClassResolver.getInstance()
                    .resolveActivity(context, GLWebviewActivity.class).getName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key_activity_type", type);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        }
    }

    /**
     * Called by the page host contract; ignored unless the URL-mode flags enabled titles.
     */
    @Override
    public void setWebTitle(String title) {
        if (showTitle) {
            setTitle(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView in either branch, because window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The presence of the extra, not its value, selects drawer mode; a missing int value reads
        // as 0, the no-network case.
        if (getIntent().hasExtra("key_activity_type")) {
            int type = getIntent().getIntExtra("key_activity_type", 0);
            setContentView(ResourceUtils.inflateLayout(this, ResourceUtil2.getResourceId(this, "layout",
                    "syvolor_activity_splash_2"), null));
            noNetworkLayout = (LinearLayout) findViewById(ResourceUtil2.getResourceId(this, "id",
                    "syvolor_ll_resource_no_network"));
            drawerLayout = (DrawerLayout) findViewById(ResourceUtil2.getResourceId(this, "id",
                    "syvolor_resource_drawer_layout"));
            webView = (WebView) findViewById(ResourceUtil2.getResourceId(this, "id",
                    "WebView_Syvolor_FbFans"));
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setJavaScriptEnabled(true);//如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);  //设置允许JS弹窗
            webView.getSettings().setAllowFileAccess(true); // 设置可以访问文件
            webView.getSettings()
                    .setDefaultTextEncodingName("UTF-8");
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            // Shows the loading dialog on page start and dismisses it on finish or error; only
            // type 1 creates the dialog, so in type 0 the null checks skip all of this.
            webView.setWebViewClient(new WebViewClient() {
                //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;//true表示此事件在此处被处理，不需要再广播uri
                }


                //网页加载完毕的回调
                @Override
                public void onPageFinished(WebView view, String url) {
                    if(loadingDialog!=null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if(loadingDialog!=null && !loadingDialog.isShowing()){
                        loadingDialog.show();
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Errors are reported only as a short toast with the WebView's description;
                    // the page stays where it is.
                    Toast.makeText(GLWebviewActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
                    if(loadingDialog!=null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            });

            //locate views
            leftDrawer = (LinearLayout) findViewById(ResourceUtil2.getResourceId(this, "id",
                    "syvolor_ll_drawer_left"));
            Button drawerTitle = (Button) findViewById(ResourceUtil2.getResourceId(this, "id", "syvolor_btn_resourec_title"));
            String appLabel = getAppLabel();
            if(!TextUtils.isEmpty(appLabel)){
                drawerTitle.setText(appLabel);
            }
            drawerButton1 = (Button) findViewById(ResourceUtil2.getResourceId(this, "id",
                    "syvolor_bt_drawer_1"));
            drawerButton2 = (Button) findViewById(ResourceUtil2.getResourceId(this, "id",
                    "syvolor_bt_drawer_2"));
            drawerButton3 = (Button) findViewById(ResourceUtil2.getResourceId(this, "id",
                    "syvolor_bt_drawer_3"));
            drawerButton4 = (Button) findViewById(ResourceUtil2.getResourceId(this, "id",
                    "syvolor_bt_drawer_4"));

            // Types other than 0 and 1 get neither the panel nor an initial page, though the
            // drawer buttons below are still wired.
            if(type == 0){
                //no network
                Button restart = (Button) findViewById(ResourceUtil2.getResourceId(this, "id", "syvolor_bt_resource_restart"));
                restart.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the app's launcher intent and then kills the current process, so
                        // the relaunch comes up in a fresh process.
                        Intent intent = getPackageManager().getLaunchIntentForPackage(GLWebviewActivity.this.getPackageName());
                        startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                noNetworkLayout.setVisibility(View.VISIBLE);
            } else if(type == 1){
                //loading other resource
                drawerTitle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                });
                // Indeterminate and not cancelable; it is created before loadUrl, so onPageStarted
                // finds it already showing and does not show it twice.
                loadingDialog = ProgressDialog.show(this, null, ResourceUtil2.getString(this, "witchsplay_init_window_loding_wait", "Loading..."), true, false);
                webView.loadUrl("https://www.facebook.com/groups/ExampleGamePage/");
                // Marks button 1 as selected to match the page just loaded, using the same
                // selected colour as the shared listener.
                drawerButton1.setBackgroundColor(Color.parseColor("#3F51B5"));

            }

            // One listener serves all four buttons. It resets every button to the normal colour,
            // then highlights the clicked view, picks the page by comparing view ids, and always
            // closes the drawer even if no id matches.
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int normalColor = Color.parseColor("#303F9F"),
                            selectedColor = Color.parseColor("#3F51B5");
                    drawerButton1.setBackgroundColor(normalColor);
                    drawerButton2.setBackgroundColor(normalColor);
                    drawerButton3.setBackgroundColor(normalColor);
                    drawerButton4.setBackgroundColor(normalColor);
                    v.setBackgroundColor(selectedColor);
                    int vid = v.getId();
                    if(vid == drawerButton1.getId()){
                        webView.loadUrl("https://www.facebook.com/groups/ExampleGamePage/");
                    } else if(vid == drawerButton2.getId()){
                        webView.loadUrl("https://www.facebook.com/ExampleGamePage/");
                    } else if(vid == drawerButton3.getId()){
                        webView.loadUrl("https://www.facebook.com/ExampleGamePage/photos_stream");
                    } else if(vid == drawerButton4.getId()){
                        webView.loadUrl("https://www.facebook.com/groups/ExampleGamePage/members/");
                    }
                    drawerLayout.closeDrawer(leftDrawer);

                }
            };

            drawerButton1.setOnClickListener(listener);
            drawerButton2.setOnClickListener(listener);
            drawerButton3.setOnClickListener(listener);
            drawerButton4.setOnClickListener(listener);


        } else {
            try {
                Intent intent = getIntent();
                if (intent == null) {
                    finish();
                    return;
                }

                // A caller that excludes the activity from recents also gets portrait orientation;
                // onPause finishes such an instance whenever it leaves the foreground.
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) > 0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                // Without a URL there is nothing to show, so the activity finishes before building
                // any views.
                url = intent.getStringExtra("glc_kbu");
                if (url == null) {
                    finish();
                    return;
                }

                title = intent.getStringExtra("glc_t");
                if (title == null) {
                    title = "浏览页";
                }

                // When the extra is absent, flags is 5, so 5 & 4 = 4 and showTitle becomes true;
                // the full flags value is also passed to WebViewPage.
                int flags = intent.getIntExtra("glc_kf", 5);
                // bit 4 of the page flags turns on showing the page title
                showTitle = (flags & 4) != 0;
                // The inner catch lets a failure reading the two extras leave them null without
                // abandoning page setup.
                try{
                    bljcExtra = intent.getStringExtra("glc_bljc");
                    bljfExtra = intent.getStringExtra("glc_bljf");
                }catch (Throwable e){
                    e.printStackTrace();
                }
                // The JS interface is created by DynamicManager from the base interface's class
                // name, with this activity passed as both context and host.
                Js_Interface jsInterface = (Js_Interface) com.air.dynamic.DynamicManager.getInstance().getJSInterface(this, this, Base_Webview_Js_Interface.class.getName(), this, this);
                webPage = new WebViewPage(this, jsInterface, flags,this,bljcExtra, bljfExtra);
            } catch (Throwable e) {
                e.printStackTrace();
                finish();
                return;
            }

            float density = getResources().getDisplayMetrics().density;
            LinearLayout parent = new LinearLayout(this);
            LayoutParams parentParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            parent.setOrientation(LinearLayout.VERTICAL);
            parent.setLayoutParams(parentParams);

            RelativeLayout contentLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Multiplying 0 by density always gives zero padding; the same dp-to-pixel pattern is
            // used for the margin below.
            int padding = (int) (0 * density);
            contentLayout.setPadding(padding, padding, padding, padding);
            parent.addView(contentLayout, contentParams);

            RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            webPage.getMainLayout().setMinimumHeight(200);
            webPage.getMainLayout().setBackgroundColor(Color.WHITE);
            // The page's main layout fills the RelativeLayout, and the close button added next is
            // drawn on top of it at the right edge.
            contentLayout.addView(webPage.getMainLayout(), pageParams);

            closeButton = new ImageView(this);
            closeButton.setImageBitmap(AssetBitmapLoader.loadFromAssets(this, "sdk_btn_close_normal.png"));
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // A 5dp margin; for example, density 2.0 gives (int) (5 * 2.0) = 10 pixels on each
            // side.
            int margin = (int) (5 * density);
            closeParams.setMargins(margin, margin, margin, margin);
            contentLayout.addView(closeButton, closeParams);
            closeButton.setOnClickListener(this);
            setContentView(parent);


            // Loading happens only after the content view is set, and setCancelable must follow
            // the close button's creation, otherwise it would hit a null button.
            webPage.loadUrl(url);
            setCancelable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        TrackingHelper.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TrackingHelper.onActivityPaused(this);

        Intent intent = getIntent();
        // Excluded-from-recents launches do not survive being paused; they finish instead of
        // staying in the back stack.
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) > 0) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Comparing against this activity's own view lookup avoids nulling a WebView that a newer
        // drawer-mode instance has since stored in the static field.
        if (webView != null && webView == findViewById(ResourceUtil2.getResourceId(this, "id",
                "WebView_Syvolor_FbFans"))) {
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the close button registers this activity as its listener, and it closes through the
        // same path as the page host.
        if (v.equals(closeButton)) {
            close();
        }
    }

    @Override
    public boolean cancleAble() {
        return cancelable;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // In drawer mode closeButton is null, and the resulting exception is caught and printed,
        // so only the flag changes.
        this.cancelable = cancelable;
        try {
            if (this.cancelable) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IWebPageView getWebPage() {
        // Returns the URL-mode page; in drawer mode this is null because webPage is never created.
        return currentWebPage();
    }

    @Override
    public void loadUrl(String url) {
    }

    @Override
    public void close() {
        finish();
    }

    private WebViewPage currentWebPage() {
        try {
            return webPage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is first offered to the page, which can consume it, for example to go back in its
        // history. Otherwise default handling finishes the activity; in drawer mode webPage is
        // null, so Back always goes to the default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webPage != null && webPage.onKeyBack()) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that first initialises this class,
     * and it holds no activity reference, only the static WebView.
     */
    public static Handler messageHandler = new Handler() {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 reloads the first group page when a drawer-mode WebView exists and is
                // otherwise dropped; the drawer button highlight is not updated.
                case 0x0:
                    Log.e("djtest", "get");
                    if (GLWebviewActivity.webView != null) {
                        GLWebviewActivity.webView.loadUrl("https://www.facebook.com/groups/ExampleGamePage/");
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
