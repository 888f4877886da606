/*
 * Shows a web page in a floating window that is added through WindowManager instead of an activity
 * layout. show builds the view tree on the main thread and loads the URL given at construction
 * into a WebViewPage, using a JS interface from DynamicManager. It then adds the tree to the
 * window manager, sized to the screen. Both the back key and close remove the tree, and close
 * removes only the container built by the latest prepare or show.
 */
package com.syvolor.paysdk.webviews;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.air.dynamic.DynamicManager;
import com.air.jsbridge.IWebPageView;
import com.lanvevex.common.util.ScreenUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.DynamicAPK;
import com.lanvevex.paysdk.webviews.callback.WebHost;
import com.lanvevex.paysdk.webviews.js.Js_Interface;
import com.syvolor.paysdk.webviews.js.Base_Webview_Js_Interface;

public final class WebviewDialog
    implements View.OnClickListener, WebHost
{

    /**
     * Root layout that catches the back key so that the floating window can be dismissed.
     */
    public final class KeyAwareLayout extends LinearLayout
    {
        public final boolean dispatchKeyEvent(KeyEvent keyevent)
        {
            boolean flag = true;
            // For key code 4 both press and release are consumed. On release the page first tries
            // onKeyBack, and the window is removed only when the page does not handle it. All
            // other keys go through normal dispatch.
            if(keyevent.getKeyCode() == 4)
            {
                if(keyevent.getAction() == KeyEvent.ACTION_UP && !webPage.onKeyBack())
                {
                    windowManager.removeView(container);
                    return flag;
                }
            } else
            {
                flag = super.dispatchKeyEvent(keyevent);
            }
            return flag;
        }

        public KeyAwareLayout(Context context)
        {
            super(context);
        }
    }


    /**
     * Defaults to true; it is reported by cancleAble and applied to the close button's visibility.
     */
    boolean cancelable;
    ViewGroup container;
    Context context;
    ImageView closeButton;
    WindowManager windowManager;
    /**
     * Created by initWebView, so getWebPage returns null until prepare or show has run on the main
     * thread.
     */
    WebViewPage webPage;
    /**
     * URL set at construction and loaded by initWebView; loadUrl does not change it.
     */
    String url;

    public final IWebPageView getWebPage()
    {
        return webPage;
    }

    public WebviewDialog(Context context1, String s)
    {
        cancelable = true;
        url = null;
        context = context1;
        url = s;
    }

    final ViewGroup initWebView()
    {

        LogUtil.d("GLCWMWebView.initWebView 1");
        // Sizes are scaled by screen density: with density 2 the 20-unit margin becomes 40 px on
        // every side.
        float f = ScreenUtil.getDensity(context);
        LinearLayout linearlayout = new KeyAwareLayout(context);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        linearlayout.setBackgroundResource(android.R.drawable.alert_dark_frame);
        int i = (int)(20F * f);
        layoutparams.setMargins(i, i, i, i);
        linearlayout.setLayoutParams(layoutparams);
        RelativeLayout relativelayout = new RelativeLayout(context);
        android.widget.RelativeLayout.LayoutParams layoutparams1 = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int j = (int)(0.0F * f);
        relativelayout.setPadding(j, j, j, j);
        linearlayout.addView(relativelayout, layoutparams1);
        relativelayout.setBackgroundColor(Color.WHITE);

        // The JS interface class is looked up by name through DynamicManager and given this dialog
        // as its host.
        Js_Interface jsInterface = (Js_Interface)DynamicManager.getInstance().getJSInterface(context, this, Base_Webview_Js_Interface.class.getName(), context, this);
        webPage = new WebViewPage(context, jsInterface, 5, this, "", "", 0, false);
        android.widget.RelativeLayout.LayoutParams layoutparams3 = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativelayout.addView(webPage.getMainLayout(), layoutparams3);
        webPage.loadUrl(url);
        LogUtil.d("GLCWMWebView.initWebView 2");
        return linearlayout;
    }

    public final void prepare()
    {
        LogUtil.d("GLCWebviewPage.readyShow.1");
        // Builds the view tree on the main thread without adding it; show builds a fresh tree,
        // which replaces this one.
        ThreadUtil2.runOnMainThread(new Runnable()
        {

        public final void run()
        {
            windowManager = (WindowManager)context.getApplicationContext().getSystemService("window");
            container = initWebView();
        }

        });
        LogUtil.d("GLCWebviewPage.readyShow.2");
    }

    public final void show()
    {
        LogUtil.d("GLCWebviewPage.show.1");
        ThreadUtil2.runOnMainThread(new Runnable() {

        public final void run() {
            try {
                windowManager = (WindowManager)context.getApplicationContext().getSystemService("window");
                container = initWebView();
                android.view.WindowManager.LayoutParams windowmanagerlayoutparams = new android.view.WindowManager.LayoutParams();
                windowmanagerlayoutparams.type = 2002;
                windowmanagerlayoutparams.format = -3;
                windowmanagerlayoutparams.dimAmount = 0.7F;
                windowmanagerlayoutparams.flags = 0x40002;
                windowmanagerlayoutparams.gravity = Gravity.CENTER;
                windowmanagerlayoutparams.x = 0;
                windowmanagerlayoutparams.y = 0;
                // In portrait the width is the screen width minus 5 density units per side, and in
                // landscape it is the screen height minus the same. With density 3 and a 1080 px
                // dimension this gives 1080 - 30 = 1050.
                int i = DynamicAPK.getResources(context).getConfiguration().orientation;
                int j = (int)(5F * ScreenUtil.getDensity(context));
                if(i == Configuration.ORIENTATION_PORTRAIT)
                {
                    windowmanagerlayoutparams.width = ScreenUtil.getScreenWidth(context) - j * 2;
                    windowmanagerlayoutparams.height = -2;
                } else
                {
                    windowmanagerlayoutparams.width = ScreenUtil.getScreenHeight(context) - j * 2;
                    windowmanagerlayoutparams.height = -2;
                }
                // The window asks for portrait orientation whatever the current orientation is.
                windowmanagerlayoutparams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                // The container is added only if it has no parent, so an already attached view is
                // not added a second time.
                if(container.getParent() == null)
                    windowManager.addView(container, windowmanagerlayoutparams);
            }
            catch(Throwable throwable) {
                // Failures are logged and printed rather than thrown to the caller.
                LogUtil.d("GLCWebviewPage.show failed: " + throwable);
                throwable.printStackTrace();
            }
        }

        });
        LogUtil.d("GLCWebviewPage.show.2");
    }

    public final void onClick(View view)
    {
        // Only the close button closes the dialog; all other clicks are ignored.
        if(view.equals(closeButton))
        {
            close();
        }
    }

    public final void close()
    {
        // Does nothing before show has created the container. A removal error, such as the view
        // having already been removed by the back key, is ignored.
        if(container != null && windowManager != null) {
            try {
                windowManager.removeView(container);
            } catch (Exception e) {
            }
        }
    }

    public final void loadUrl(String s)
    {

    }

    public final boolean cancleAble()
    {
        return cancelable;
    }

    public final void setCancelable(boolean flag)
    {
        // The flag is stored first, so it keeps its new value even if updating the close button
        // throws and the error is only printed.
        cancelable = flag;
        try
        {
            if(cancelable)
            {
                closeButton.setVisibility(View.VISIBLE);
            } else
            {
                closeButton.setVisibility(View.GONE);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    public final void setWebTitle(String s)
    {

    }


}
