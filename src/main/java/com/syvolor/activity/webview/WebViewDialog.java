/*
 * Shows a web page in a full-window dialog that exists once at a time, framed by margins, with a
 * floating navigation panel (expand/collapse, home, refresh) and a close button, and can lift the
 * same web view into a full-screen page. The callback registered on the web view reacts to load
 * start, finish, error and history updates by consuming one-shot state (fullScreenPending,
 * freezeScreenPending, clearHistoryPending, loadFinishListener) that showWithUrl, the home button
 * and the helper runnables set. View work is passed to ThreadUtil2.runOnMainThread and analytics
 * reports to ThreadUtil2.runInNewThread. destroyWebView tears everything down and clears the
 * shared instance, so the next getInstance builds a new dialog.
 */
package com.syvolor.activity.webview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.activity.webview.callback.WebViewEventDispatcher;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.callback.HeaderManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class WebViewDialog extends Dialog {

    /**
     * Cleared by destroyWebView and by onLoadReset, so getInstance creates a fresh dialog after a
     * close.
     */
    static WebViewDialog instance = null;
    /**
     * A static synchronized method locks WebViewDialog.class, the same monitor destroyWebView and
     * onLoadReset hold while nulling instance; only the first call's ctx is used, later calls
     * ignore it.
     */
    public static synchronized WebViewDialog getInstance(Context ctx) {
        if (instance == null) {
            instance = new WebViewDialog(ctx);
        }
        return instance;
    }

    /**
     * Framed parent of the web view inside activityLayout; freezeScreenSize and the full-screen
     * switch take the web view out of it.
     */
    RelativeLayout webviewContainer = null;

    View activityLayout = null; // game_activity_webview_layout.xml
    View errorView = null; // game_activity_webview_error_layout.xml
    View fullScreenCloseButton = null; // 全屏模式下的关闭按钮

    final String activityLayoutTag = "activityLayout"; // 界面的容器, 用于在contentLayout这个ViewGroup里面寻找
    final String fullScreenCloseTag = "fullScreenCloseBtn"; // 全屏页关闭按钮的容器, 用于在contentLayout这个ViewGroup里面寻找
    final String webViewTag = "gameWebview"; // WebView的容器, 用于在contentLayout这个ViewGroup里面寻找
    final String errorViewTag = "gameErrorView"; // 错误界面的容器, 用于在contentLayout这个ViewGroup里面寻找

    private View nativeLayout; // 原生层, 放页面控制按钮用的; 浮在WebView之上,且不随WebView滚动而滚动

    private View closeButton;
    private View showButton;
    private View homeButton;
    private View refreshButton;
    private boolean naviExpanded = true; // 导航按钮是否展开

    RelativeLayout contentLayout = null; // 容器, 类似这样的结构:    contentLayout => activityLayout => webviewContainer => WebView、nativeLayout
    ActivityWebView webView = null;
    private WebViewCallback webViewCallback;

    LoadFinishListener loadFinishListener = null; // 用于让其他代码在网页加载完成后调用

    /**
     * Replaced on every showWithUrl; the close button, the full-screen close button and dismiss
     * all report through it.
     */
    WebViewEventDispatcher closeListener = null; // 处理WebView关闭的监听器
    /**
     * Milliseconds for the rotate and slide animations of the navigation buttons.
     */
    final int animDuration = 200;
    /**
     * Set by showWithUrl and reloaded by the home button; while it is blank, home does nothing.
     */
    String pendingUrl = "";

    boolean clearHistoryPending = false; // 为true时, 在onHistoryUpdated中调用webView.clearHistory()和webView.clearCache(true), 使返回键无法返回到之前的页面
    private boolean fullScreenPending = false; // 为true时, onLoadFinish和onLoadError中上报页面加载结果事件
    boolean atFullScreenPage = false; // 是否已进入全屏页(全屏页模式下不显示也不隐藏导航按钮)
    boolean freezeScreenPending = false; // 为true时, 当WebView加载完毕的时候调用freezeScreenSize()

    /**
     * Builds the whole view tree once: window setup, sizing to the display, inflating the framed
     * layout and navigation panel, creating the web view with its callback, and wiring the
     * buttons.
     */
    private WebViewDialog(Context ctx, byte dummy) {
    	super(ctx, android.R.style.Theme_Holo_Light_NoActionBar);

        Window win = getWindow();
        // Transparent window background, so only contentLayout's views are drawn;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach windows behind it.
        win.setBackgroundDrawable(new ColorDrawable(0x00000000));
        win.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // 使Web可以捕获键盘
        // Below API 16 the fullscreen window flag hides the status bar; from 16 on, hideSystemUi
        // sets system-UI visibility flags instead.
        if (android.os.Build.VERSION.SDK_INT < 16) {
            win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else {
            hideSystemUi();
        }

        Window dia_win = getWindow();
        Display d = dia_win.getWindowManager().getDefaultDisplay();
        // The window size comes from the display by API level: getRealSize from 19 (the full
        // physical size, including the navigation bar area), getSize from 13, otherwise getWidth
        // and getHeight.
        int width = 0;
        int height = 0;
        //下面这段的写法简直要折断我的手指，各种版本适配直接蛋。。。
        if (Build.VERSION.SDK_INT >= 19) {
            Point point = new Point();
            d.getRealSize(point);
            width = point.x;
            height = point.y;//包括虚拟键盘宽
        } else if (Build.VERSION.SDK_INT >= 13) {
            Point point = new Point();
            d.getSize(point);
            width = point.x;
            height = point.y;
        } else {
            width = d.getWidth();
            height = d.getHeight();
        }
        dia_win.setLayout(width, height);
        WindowManager.LayoutParams p = dia_win.getAttributes();  //获取对话框当前的参数值
        // Anchored top-left with zero offsets, so the display-sized window covers the screen
        // exactly.
        p.gravity = Gravity.TOP | Gravity.LEFT;
        p.x = 0;
        p.y = 0;
        p.dimAmount = 0.8f;

        dia_win.setAttributes(p);     //设置生效

        // Root view: holds activityLayout, and later the web view itself and the full-screen close
        // button once they are lifted out of the frame.
        contentLayout = new RelativeLayout(ctx);
        contentLayout.setVisibility(View.VISIBLE);

        activityLayout = ResourceUtils.inflateLayout(ctx, ResourceUtil2.getResourceId(ctx, "layout", "game_activity_webview_layout"), null);
        // Tags let findViewWithTag test whether a view is still attached under a given container.
        activityLayout.setTag(activityLayoutTag);
        contentLayout.addView(activityLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // 设置activityLayout的每个控件
        webviewContainer = (RelativeLayout)activityLayout.findViewById(ResourceUtil2.getResourceId(ctx, "id", "webview_container"));

        closeButton = activityLayout.findViewById(ResourceUtil2.getResourceId(ctx, "id", "game_activity_webview_close"));
        // The panel is inflated detached and invisible; addNativeView attaches it beside the web
        // view when showNaviButton first needs it.
        nativeLayout = ResourceUtils.inflateLayout(ctx, ResourceUtil2.getResourceId(ctx, "layout", "game_activity_webview_nativ_layout"), null);
        nativeLayout.setVisibility(View.INVISIBLE);

        showButton = nativeLayout.findViewById(ResourceUtil2.getResourceId(ctx, "id", "btn_webview_show"));
        homeButton = nativeLayout.findViewById(ResourceUtil2.getResourceId(ctx, "id", "btn_webview_home"));
        refreshButton = nativeLayout.findViewById(ResourceUtil2.getResourceId(ctx, "id", "btn_webview_refresh"));

        webView = new ActivityWebView(ctx);
        webView.setTag(webViewTag);

        // Registered on the web view below; its methods apply load-state side effects and carry
        // out page-requested actions (close, headers, navigation panel, full-screen page).
        webViewCallback = new WebViewCallback() {

            @Override
            public void onLoadReset() {
                // Clears the shared instance under the class lock used by getInstance;
                // destroyWebView calls this once before dropping the callback.
                synchronized (WebViewDialog.class) {
                    WebViewDialog.instance = null;
                }
            }

            @Override
            public void onLoadStart() {
            	// Immersive flags are reapplied, and an error view left from a failed load is
            	// detached so the new page shows.
            	hideSystemUi();
                if(errorView != null && errorView.getParent() != null ) {
                    ((ViewGroup)errorView.getParent()).removeView(errorView);
                }
            }

            @Override
            public void onLoadFinish(final String url) {
            	hideSystemUi();
                LogUtil.d("onWebViewLoadingFinish");
                // One report per armed load: showWithUrl and openFullScreenPage set the flag, and
                // whichever of finish or error comes first reports and clears it.
                if(fullScreenPending) {
                    // 上传事件: 页面加载完成
                    ThreadUtil2.runInNewThread(new Runnable() {
                        @Override
                        public void run() {
                        	Map<String, Object> data = new HashMap<String, Object>();
                            data.put("url", url);
                            data.put("atFullScreenPage", atFullScreenPage);
                            AnalyticsReporter.getInstance().reportEvent(getContext(), "SDK_event_webview_loading_finish", data);
                        }
                    });
                    fullScreenPending = false;
                }
                // ShowErrorViewRunnable may have made the web view invisible; a successful load
                // shows it again.
                ThreadUtil2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(webView.getVisibility() != View.VISIBLE) {
                            webView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Runs once after each showWithUrl or full-screen switch, fixing the web view at
                // the size it has when this load finishes.
                if(freezeScreenPending) {
                    LogUtil.d("onWebViewLoadingFinish call freezeScreenSize");
                    freezeScreenSize();
                    freezeScreenPending = false;
                }
                // Read, called and cleared in that order, so a listener from ResetAndLoadRunnable
                // fires for one finished load only.
                if(loadFinishListener != null) {
                    LogUtil.d("onWebViewLoadingFinish call loadFinishListener");
                    loadFinishListener.onLoadFinish();
                    loadFinishListener = null;
                }
            }

            @Override
            public void onLoadError(final String url, final Exception exception) {
            	hideSystemUi();
                LogUtil.d("onWebViewError url:"+url+" Exception:"+exception.toString());
                // 显示ErrorView
                ThreadUtil2.runOnMainThread(new ShowErrorViewRunnable(WebViewDialog.this));

                // Same one-shot flag as onLoadFinish; a null exception is sent as an empty error
                // string.
                if(fullScreenPending) {
                    // 上传事件: 页面加载失败
                    ThreadUtil2.runInNewThread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> data = new HashMap<String, Object>();
                            data.put("url", url);
                            data.put("atFullScreenPage", atFullScreenPage);
                            data.put("error", exception == null ? "" : exception.toString());
                            AnalyticsReporter.getInstance().reportEvent(getContext(), "SDK_event_webview_loading_error", data);
                        }
                    });
                    fullScreenPending = false;
                }
            }

            @Override
            public void setCloseButtonEnabled(final boolean enabled) {
                ThreadUtil2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // GONE rather than INVISIBLE, so the disabled button gives up its layout
                        // space.
                        if(closeButton != null) {
                            if(enabled) {
                                closeButton.setVisibility(View.VISIBLE);
                            }
                            else {
                                closeButton.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }

            @Override
            public void closeWebView() {
                ThreadUtil2.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        // Reuses the close button's listener, so a page-requested close destroys
                        // the web view and reports byUser as true.
                        closeButton.performClick();
                    }
                });
            }

            @Override
            public void getHeader() {
                // Headers are put into a JSON object by name, so a repeated name keeps its last
                // value; a null list gives an empty object.
                List<Header> headers = HeaderManager.instance.getHeaders();
                final JSONObject header = new JSONObject();
                if(headers != null) {
                    Iterator<Header> iterator = headers.iterator();
                    while(iterator.hasNext()) {
                        Header header1 = iterator.next();
                        try {
                            header.put(header1.getName(), header1.getValue());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                ThreadUtil2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(webView != null) {
                            // The JSON goes to the page's getHeader function inside single quotes;
                            // e.g. headers A:1 and B:2 give
                            // javascript:getHeader('{"A":"1","B":"2"}').
                            webView.loadUrl(String.format("javascript:getHeader('%s')",header.toString()));
                        }
                    }
                });
            }

            @Override
            public void showNaviButton() {
                LogUtil.d("showNaviButton jsCall");
                WebViewDialog.this.showNaviButton();
            }

            @Override
            public void hideNaviButton() {
                LogUtil.d("closeNaviButton jsCall");
                WebViewDialog.this.hideNaviButton();
            }

            @Override
            public void openFullScreenPage(final String url) {
                // Sets up one finish/error report for the next completed load and reports the page
                // show; then ResetAndLoadRunnable loads a blank page, and when that blank load
                // finishes, ShowFullScreenRunnable loads url.
                fullScreenPending = true;

                // 上传事件: 进入全屏页
                ThreadUtil2.runInNewThread(new Runnable() {
                    @Override
                    public void run() {
                    	AnalyticsReporter.getInstance().reportEvent(getContext(), "SDK_event_webview_full_screen_page_show", (Map<String,Object>)null);
                    }
                });

                ThreadUtil2.runOnMainThread(new ResetAndLoadRunnable(WebViewDialog.this, url));
            }

            @Override
            public void onHistoryUpdated(boolean isReload) {
                if(clearHistoryPending) {
                    LogUtil.d("clearHistory doUpdateVisitedHistory");
                    webView.clearHistory();
                    webView.clearCache(true);
                    clearHistoryPending = false; //第一次全屏执行clearHistory, 其他时间不要执行, 避免影响随后全屏的返回键
                }

                LogUtil.d("doUpdateVisitedHistory isReload:"+isReload);
                // The navigation panel is shown only when the web view can go back; in full-screen
                // mode both calls return early.
                ThreadUtil2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!webView.canGoBack()) {
                            hideNaviButton();
                        } else {
                            showNaviButton();
                        }
                    }
                });
            }
        };
        if(webView != null) {
            webView.setCallback(webViewCallback);
        }

        addContentView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // 点击关闭按钮
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Destroy first, then report a user close; the closeListener from showWithUrl
                // sends its own event and forwards to the caller's listener.
                destroyWebView();
                if(closeListener != null) {
                    closeListener.notifyClosed(true);
                }
            }
        });

        if(webView != null) {
            // 0,0 makes buildWebViewParams use fill-parent plus the frame margins.
            webviewContainer.addView(webView, buildWebViewParams(0,0));
        }

        // 展开或收起导航按钮
        if(showButton != null) {
            showButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Flips the stored state; the rotate and slide animations leave the panel's
                    // own position unchanged.
                    naviExpanded = !naviExpanded;
                    LogUtil.d("startAnimation btnWebviewShow");
                    animateNaviButtons(naviExpanded);
                }
            });
        }

        // 返回首页
        if(homeButton != null) {
            homeButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Reloads the url from showWithUrl and clears the back history at the next
                    // history update, so Back cannot leave the home page.
                    if(!StringUtil.isBlank(pendingUrl)) {
                        loadUrl(pendingUrl);
                        clearHistoryPending = true;
                        hideNaviButton();
                    }
                }
            });
        }

        // 刷新
        if(refreshButton != null) {
            refreshButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    LogUtil.d("showErrorView btnWebviewRefresh getOriginalUrl:"+webView.getOriginalUrl());
                    LogUtil.d("showErrorView btnWebviewRefresh url:"+webView.getUrl());
                    webView.reload();
                }
            });
        }
    }

    /**
     * Attaches the navigation panel to the web view's current parent, anchored bottom-right with
     * the given margins. It returns early in full-screen mode or when the panel already shares the
     * web view's parent, and removes it from any old parent first, as a view can have only one
     * parent.
     */
    private void addNativeView(int marginRight, int marginBottom) {
        if(atFullScreenPage || nativeLayout.getParent() == webView.getParent()) {
            return;
        }
        if(nativeLayout.getParent() != null) {
            ((ViewGroup) nativeLayout.getParent()).removeView(nativeLayout); // 先执行移除
        }
        // -1, as passed by showNaviButton, takes the margins from the web view's right and bottom
        // coordinates instead.
        if(marginBottom == -1 || marginBottom == -1) {
            marginRight = webView.getRight();
            marginBottom = webView.getBottom();
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, 0, marginRight, marginBottom);

        LogUtil.d("addNativView");
        (((ViewGroup) webView.getParent())).addView(nativeLayout, layoutParams);
    }

    /**
     * Shows and expands the panel; it does nothing in full-screen mode or when the panel is
     * already visible, so repeated history updates do not restart the animation.
     */
    public final void showNaviButton() {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(atFullScreenPage || nativeLayout == null || nativeLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                addNativeView(-1, -1);
                nativeLayout.setVisibility(View.VISIBLE);
                // hideNaviButton made showButton unclickable; it is enabled again before
                // expanding.
                showButton.setClickable(true);
                naviExpanded = true;
                LogUtil.d("startAnimation showNaviButton");
                animateNaviButtons(naviExpanded);
            }
        });
    }

    /**
     * Collapses the buttons and hides the panel; showButton is made unclickable so the hidden
     * panel cannot be toggled.
     */
    public final void hideNaviButton() {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (atFullScreenPage || nativeLayout == null ||nativeLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                naviExpanded = false;
                showButton.setClickable(false);
                LogUtil.d("startAnimation closeNaviButton");
                animateNaviButtons(naviExpanded);
                nativeLayout.setVisibility(View.INVISIBLE); //必须晚于上面执行
            }
        });
    }
    /**
     * getInstance is the only caller; delegates to the full constructor.
     */
    private WebViewDialog(Context ctx) {
        this(ctx, (byte)0);
    }

    /**
     * A zero width or height means fill-parent in both dimensions. Margins are 18dp left and
     * right, 25dp top, 11dp bottom; at density 2.0 that is 36, 50, 36 and 22 px.
     */
    private ViewGroup.LayoutParams buildWebViewParams(int width, int height) {
        if(width == 0 || height == 0) {
            width = ViewGroup.LayoutParams.FILL_PARENT;
            height = ViewGroup.LayoutParams.FILL_PARENT;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        int margin25 = dpToPx(this.getContext(), 25);
        int margin18 = dpToPx(this.getContext(), 18);
        int margin11 = dpToPx(this.getContext(), 11);
        layoutParams.setMargins(margin18, margin25, margin18, margin11);
        return layoutParams;
    }

    /**
     * From API 19 sets immersive fullscreen hiding both bars, and on 16 to 18 only the fullscreen
     * flag; a listener reapplies the flags on every visibility change, with IMMERSIVE_STICKY in
     * place of IMMERSIVE from 19 on. Each call replaces the previous listener.
     */
    public final void hideSystemUi() {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	//隐藏虚拟按键
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                    final View decorView = getWindow().getDecorView();
                    decorView.setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE : View.SYSTEM_UI_FLAG_FULLSCREEN);
                    final int viewOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_FULLSCREEN;
                    decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            decorView.setSystemUiVisibility(viewOptions);
                        }
                    });
                }
            }
        });

    }

    /**
     * Builds a horizontal slide for a navigation button relative to targetOffset: showing moves
     * from the offset's x to the button's own place, hiding moves back; returns null if either
     * view is null. E.g. target left 200 and offset left 300 give a start x of 100 when showing
     * and an end x of 100 when hiding.
     */
    private TranslateAnimation createSlideAnimation(final boolean show, final View target, View targetOffset) {
        TranslateAnimation xAnimation = null;
        if (targetOffset == null || target == null) {
            return xAnimation;
        }
        if (show) {
            // A button being shown stays INVISIBLE at alpha 1 until its slide ends; fillAfter
            // keeps the end position.
            target.setVisibility(View.INVISIBLE);
            target.setAlpha(1);
        }

        xAnimation = show ?
                //从targetOffset的位置滑出
                new TranslateAnimation(Animation.ABSOLUTE, targetOffset.getLeft() - target.getLeft(), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0)
                //滑回targetOffset的位置
                : new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, targetOffset.getLeft() - target.getLeft(), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        xAnimation.setDuration(animDuration);
        xAnimation.setFillAfter(true);

        xAnimation.setInterpolator(new AccelerateInterpolator());
        xAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The button cannot be clicked mid-slide; at the end it becomes visible and
                // clickable, or invisible and transparent when hidden.
                target.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (show) {
                    target.setClickable(true);
                    target.setVisibility(View.VISIBLE);
                } else {
                    target.setClickable(false);
                    target.setVisibility(View.INVISIBLE);
                    target.setAlpha(0);
                }
            }
        });
        return xAnimation;
    }

    /**
     * Multiplies by display density and rounds by adding 0.5 before truncating; e.g. 33dp at
     * density 1.5 gives 49.5 + 0.5 = 50 px.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 加载url
     *
     * @param url
     */
    public final void loadUrl(String url) {
        // Does nothing after destroyWebView has nulled the web view.
        if(webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Wraps the caller's listener in a closeListener that reports a close event and forwards
     * byUser. The dialog is shown only if not already showing, but every call stores the url, sets
     * the one-shot report and freeze flags, reports a show event, loads the url and hides the
     * panel.
     */
    public final void showWithUrl(String url, final WebViewEventDispatcher listener) {
        closeListener = new WebViewEventDispatcher(){
            @Override
            public void notifyClosed(final boolean byUser) {
                super.notifyClosed(byUser);
                ThreadUtil2.runInNewThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("byUser", byUser);
                        AnalyticsReporter.getInstance().reportEvent(getContext(), "SDK_event_webview_close", data);
                    }
                });
                if(listener != null) {
                    listener.notifyClosed(byUser);
                }
            }
        };

        if(!isShowing()) {
        	DialogHelper.pushDialog( this );
        	
            // From API 19 the window is shown non-focusable, its decor view gets its current
            // system-UI flags set again, and only then is it made focusable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                super.show();
                getWindow().getDecorView().setSystemUiVisibility(
                        getWindow().getDecorView().getSystemUiVisibility());
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else {
                super.show();
            }
        	
            // Errors from BuoyViewManager are printed and do not stop the show.
            try {
                BuoyViewManager.getInstance().onResume(getContext());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        pendingUrl = url;
        fullScreenPending = true;
        freezeScreenPending = true;

        // 上传事件: 进入webViewDialog
        ThreadUtil2.runInNewThread(new Runnable() {
            @Override
            public void run() {
            	AnalyticsReporter.getInstance().reportEvent(getContext(), "SDK_event_webview_show", (Map<String,Object>)null);
            }
        });

        loadUrl(pendingUrl);

        // A new page starts with the panel hidden; onHistoryUpdated shows it once going back is
        // possible.
        hideNaviButton();
    }

    @Override
    public void show() {
        // Empty url and no listener, so the home button has nothing to reload.
        showWithUrl("", null);
    }

    /**
     * Does nothing if not showing; otherwise tears down and reports a non-user close, with byUser
     * false. Dialog's own dismiss runs inside destroyWebView.
     */
    @Override
    public void dismiss() {
        if (isShowing()) {
            destroyWebView();
            if(this.closeListener != null) {
                this.closeListener.notifyClosed(false);
            }
        }
    }

    /**
     * Back goes back in the web view's history when it can and returns true either way without
     * reaching Dialog; other keys go to Dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(webView != null && webView.canGoBack()) {
                if(webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    result = false;
                }
            }
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * On the main-thread runner and under the class lock: detach the callback, destroy the web
     * view once (its destroyed flag guards a repeat), drop the reference, dismiss the Dialog, run
     * onLoadReset once, and clear instance even if a step threw.
     */
    public final void destroyWebView() {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	synchronized (WebViewDialog.class) {
    				try {
    		            if(webView != null) {
    		                webView.getUrl();
    		                // Detached first, so no load events reach this dialog while it is
    		                // being destroyed.
    		                webView.setCallback(null);
    		                if(!webView.destroyed) {
    		                    webView.clearCache(false);
    		                    webView.removeAllViews();
    		                    webView.destroy();
    		                    webView.destroyed = true;
    		                }
    		                webView = null;
    		            }
    		            // Calls Dialog's dismiss directly; the override would call destroyWebView
    		            // again.
    		            WebViewDialog.super.dismiss();
    		            if(webViewCallback != null) {
    		                webViewCallback.onLoadReset();
    		                webViewCallback = null;
    		            }
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
            		WebViewDialog.instance = null;
            	}
            }
        });
    }

    /**
     * Fixes the web view at its current size, or fill-parent if either side is zero. In the framed
     * layout it moves the web view from webviewContainer into contentLayout at the same window
     * position, leaving a same-sized empty View so the frame keeps its size, and places the panel
     * at the web view's bottom-right. In full-screen mode it only sets the fixed size.
     */
    private void freezeScreenSize() {
        int width = webView.getWidth();
        int height = webView.getHeight();
        if(width == 0 || height == 0) {
            width = RelativeLayout.LayoutParams.FILL_PARENT;
            height = RelativeLayout.LayoutParams.FILL_PARENT;
        }
        LogUtil.d("freezeScreenSize width:"+width+" height:"+height);
        if(webviewContainer.findViewWithTag(webViewTag) != null) {
            LogUtil.d("freezeScreenSize at webviewContainer");
            int []location = new int[2];
            webView.getLocationInWindow(location);
            webView.setLayoutParams(buildWebViewParams(width, height));
            webviewContainer.removeView(webView);
            // The placeholder takes the web view's old slot with identical params.
            View fakeView = new View(webviewContainer.getContext());
            webviewContainer.addView(fakeView, buildWebViewParams(width, height));

            if(width == 0 || height == 0) {
                width = RelativeLayout.LayoutParams.FILL_PARENT;
                height = RelativeLayout.LayoutParams.FILL_PARENT;
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.setMargins(location[0],location[1],0,0);
            contentLayout.addView(webView, layoutParams);
            // Right and bottom margins line up with the web view's edges; e.g. contentLayout 1080
            // wide, web view 1044 wide at x 18 gives 1080 - 1044 - 18 = 18.
            addNativeView(contentLayout.getWidth() - width - location[0], contentLayout.getHeight() - height - location[1]);
        } else {
            if(contentLayout.findViewWithTag(webViewTag) != null) {
                LogUtil.d("freezeScreenSize at mContent");
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                webView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Rotates showButton between 0 and -45 degrees around its centre and slides refresh and home
     * out from, or back under, it; fillAfter keeps each end state.
     */
    private void animateNaviButtons(boolean expand) { // 点击navi按钮后执行,本身和父控件的位置不会发生改变
        if(showButton == null) {
            return;
        }
        Animation showButtonAnimation;
        if (expand) {
            showButtonAnimation = new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            showButtonAnimation = new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        showButtonAnimation.setDuration(animDuration);
        showButtonAnimation.setInterpolator(new AccelerateInterpolator());
        showButtonAnimation.setFillAfter(true);

        TranslateAnimation xRefreshAnimation = createSlideAnimation(expand, refreshButton, showButton);
        TranslateAnimation xHomeAnimation = createSlideAnimation(expand, homeButton, showButton);


        showButton.startAnimation(showButtonAnimation);

        if (xRefreshAnimation != null) {
            refreshButton.startAnimation(xRefreshAnimation);
        }
        if (xHomeAnimation != null) {
            homeButton.startAnimation(xHomeAnimation);
        }
    }

    /**
     * Called once by onLoadFinish, which then clears it; ResetAndLoadRunnable sets it here.
     */
    interface LoadFinishListener {
        void onLoadFinish();
    }

    /**
     * Inflates the error layout once and wires its reload control; later calls keep the same view,
     * and nothing is created while contentLayout is null.
     */
    void createErrorView() {
        if(errorView == null && contentLayout != null) {
            errorView = ResourceUtils.inflateLayout(contentLayout.getContext(), ResourceUtil2.getResourceId(contentLayout.getContext(), "layout", "game_activity_webview_error_layout"), null);
            errorView.setTag(errorViewTag);
            errorView.findViewById(ResourceUtil2.getResourceId(contentLayout.getContext(), "id", "error_view_reload")).setOnClickListener(new ReloadClickListener(this));
        }
    }
}
