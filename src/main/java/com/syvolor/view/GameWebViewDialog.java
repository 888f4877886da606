/*
 * Shows web pages in one shared full-screen dialog with a close button, and connects it to a
 * game-side client. getInstance creates the dialog on first use. setClient wraps the caller's
 * client in a forwarding client that the web view and dialog call, and hands that wrapper back
 * through setImpl so the caller can close the dialog or run JavaScript. showUrl and loadUrl drive
 * the web view. closeDialog is reached from the close button, the back key or the wrapper's close;
 * it tears down the web view on the main thread, reports onClose with the last URL and clears the
 * shared instance, so the next getInstance builds a fresh dialog.
 */
package com.syvolor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.interfaces.GameWebViewClient;
import com.lanvevex.paysdk.interfaces.JavaScriptResult;
import com.syvolor.paysdk.ResourceUtils;

public class GameWebViewDialog extends Dialog {
    /**
     * The shared dialog. It is volatile so the null written by closeDialog on the main thread is
     * seen by other threads, and getInstance then creates a new one.
     */
    static volatile GameWebViewDialog instance = null;
    /**
     * Package-visible so ToggleCloseButtonTask can change its visibility through a
     * CloseButtonHolder.
     */
    ImageView closeButton;

    /**
     * Holds the forwarding wrapper built by setClient, not the caller's client; closeDialog sends
     * it onClose and then drops it.
     */
    private GameWebViewClient webViewClient;
    /**
     * closeDialog sets this to null after destroying the view, and from then on loadUrl does
     * nothing.
     */
    private GameWebView webView;
    private FrameLayout container;
    /**
     * Gives code outside the dialog a handle to the enclosing dialog, which ToggleCloseButtonTask
     * uses to reach closeButton.
     */
    public final class CloseButtonHolder {
        // the enclosing dialog
        final GameWebViewDialog dialog = GameWebViewDialog.this;
    }
    /**
     * Every forwarding method does nothing when client is null, and it turns exceptions thrown by
     * the client into onWebViewError reports with a wrapping message. onWebViewError only prints
     * its own failures, so an error report cannot recurse. This can run before or after the web
     * view exists: the wrapper is stored, and it is also pushed into a live web view.
     */
    public final void setClient(final GameWebViewClient client) {
        GameWebViewClient clientImpl = new GameWebViewClient() {
            @Override
            public final boolean close() {
                // Returns true only when a client was given; in that case the dialog closes and
                // the client's link to this wrapper is removed.
                boolean isClosed = false;
                if (client != null) {
                    closeDialog();
                    client.setImpl(null);
                    isClosed = true;
                }
                return isClosed;
            }

            @Override
            public final boolean callJavaScript(String js, String callBackJs) {
                if (client != null) {
                    try {
                        if (!StringUtil.isBlank(js)) {
                            // Builds a javascript: URL that calls js with callBackJs as its
                            // literal argument text. For example, js notify with callBackJs 'ok'
                            // gives javascript:notify('ok'), and a null callBackJs gives
                            // javascript:notify(). A blank js skips the load and returns false.
                            String url = "javascript:" + js + "(" + (callBackJs ==null ? "" : callBackJs) + ")";
                            GameWebViewDialog.this.loadUrl(url);
                            return true;
                        }
                    } catch (Exception e) {
                        // Reports against the current page URL, or an empty string once the web
                        // view has been destroyed.
                        onWebViewError(webView != null ? webView.getUrl() : "", e);
                    }
                }
                return false;
            }

            @Override
            public final void onWebViewLoadingStart(String currentUrl) {
                if (client != null) {
                    try {
                        client.onWebViewLoadingStart(currentUrl);
                    } catch (Exception e) {
                        onWebViewError(currentUrl, new Exception("CallonWebViewLoadingStartError", e));
                    }
                }
            }

            @Override
            public final void onWebViewLoadingFinish(String currentUrl) {
                if (client != null) {
                    try {
                        client.onWebViewLoadingFinish(currentUrl);
                    } catch (Exception e) {
                        onWebViewError(currentUrl, new Exception("CallonWebViewLoadingFinishError", e));
                    }
                }
            }

            @Override
            public final void onWebViewError(String currentUrl, Exception e) {
                if (client != null) {
                    try {
                        client.onWebViewError(currentUrl, e);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public final void onJavaScriptCall(String method, String data, JavaScriptResult callback) {
                if (client != null) {
                    try {
                        client.onJavaScriptCall(method, data, callback);
                    } catch (Exception e) {
                        // Reports the JavaScript method name in the URL slot.
                        onWebViewError(method, new Exception("CallonJavaScriptCallError", e));
                    }
                }
            }

            @Override
            public final void onClose(String currentUrl) {
                if (client != null) {
                    try {
                        client.onClose(currentUrl);
                    } catch (Exception e) {
                        onWebViewError(currentUrl, new Exception("CallcallBackError", e));
                    }
                }
            }
        };
        if (client != null) {
            // Gives the caller the wrapper so it can call close and callJavaScript on this dialog.
            client.setImpl(clientImpl);
        }
        webViewClient = clientImpl;
        // If the web view already exists, its callbacks switch to the new wrapper at once.
        if (webView != null) {
            webView.setGameClient(webViewClient);
        }
    }

    /**
     * It is static synchronized, so it shares the class lock that closeDialog takes, and creation
     * cannot interleave with teardown. A context passed after the first call is ignored until
     * closeDialog clears the instance.
     */
    public static synchronized GameWebViewDialog getInstance(Context context) {
        if (instance == null) {
            instance = new GameWebViewDialog(context);
        }
        return instance;
    }

    private GameWebViewDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_NoActionBar);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not touch-modal, so touches outside the dialog window go to windows behind it. The
        // keyboard resizes the window rather than covering the page.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Below API 16 the window flag hides the status bar; later versions use the system UI
        // flags set in applyImmersiveMode.
        if (Build.VERSION.SDK_INT < 16) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            applyImmersiveMode();
        }

        this.container = new FrameLayout(context);
        this.container.setVisibility(View.VISIBLE);
        this.webView = new GameWebView(context);
        this.webView.setDialog(this);
        addContentView(this.container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.closeButton = null;
            this.closeButton = new ImageView(context);
            this.closeButton.setImageDrawable(ResourceUtils.getDrawable(context, ResourceUtil2.getResourceId(context, "drawable", "witchsplay_no_rag_btn_close")));
            if(Build.VERSION.SDK_INT >= 16) {
                this.closeButton.setBackground(new ColorDrawable(0x00000000));
            } else {
                this.closeButton.setBackgroundDrawable(new ColorDrawable(0x00000000));
            }
            this.closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A 30dp square button, placed with a 10dp top margin and a 10dp right margin.
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(dpToPx(context, 30.0F), dpToPx(context, 30.0F), 53);
            frameLayoutParams.setMargins(0, dpToPx(context, 10.0F), dpToPx(context, 10.0F), 0);
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog();
                }
            });

        if (this.webView != null) {
            this.container.addView(this.webView);
        }
        // The button is added after the web view, so FrameLayout draws it on top of the page.
        if (this.closeButton != null) {
            this.container.addView(this.closeButton, frameLayoutParams);
        }
    }

    /**
     * Posts to the main thread because it changes the window's decor view. From API 19 it asks for
     * sticky immersive mode, hiding the status and navigation bars; API 16 to 18 hides only the
     * status bar. The listener reapplies the same flags whenever the system changes them, for
     * example after the user reveals the bars.
     */
    public final void applyImmersiveMode() {
        ThreadUtil2.runOnMainThread(new Runnable() {
            public final void run() {
                if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 16) {
                    getWindow().getDecorView().setSystemUiVisibility(8);
                } else if (Build.VERSION.SDK_INT >= 16) {
                    int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;

                    if (Build.VERSION.SDK_INT >= 19) {
                        uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    }
                    final int savedFlags = uiOptions;
                    final View decorView = getWindow().getDecorView();
                    decorView.setSystemUiVisibility(uiOptions);
                    decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        public final void onSystemUiVisibilityChange(int visibility) {
                            decorView.setSystemUiVisibility(savedFlags);
                        }
                    });

                    // A translucent navigation bar lets the content lie beneath it.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
            }
        });
    }

    private static int dpToPx(Context context, float dp) {
        float densityScale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. 30dp at density 1.5 gives 45 + 0.5 = 45.5, which truncates
        // to 45; at density 2.0 it gives 60.
        return (int) (dp * densityScale + 0.5F);
    }

    public final void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Shows the dialog only if it is hidden, so repeated calls just navigate the same web view.
     */
    public final void showUrl(String url) {
        if (!this.isShowing()) {
            show();
        }
        loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no web view or no history, Back closes the dialog and then falls through to the
        // default key handling. Otherwise it steps back in the page history and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView == null || !webView.canGoBack()) {
                closeDialog();
            } else if (webView == null || !webView.canGoBack()) {
                return false;
            } else {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Can be called from any thread, because the work is posted to the main thread.
     */
    public final void closeDialog() {
        ThreadUtil2.runOnMainThread(new Runnable() {
            public final void run() {
                // Takes the class lock that getInstance also holds, so a new instance cannot be
                // created partway through teardown.
                synchronized (GameWebViewDialog.class) {
                    try {
                        String currentUrl = "";
                        if (GameWebViewDialog.this.webView != null) {
                            // Captures the URL before destruction so onClose can report the page
                            // that was open.
                            currentUrl = GameWebViewDialog.this.webView.getUrl();
                            // Detaches the client first so that destroying the view sends it no
                            // callbacks.
                            GameWebViewDialog.this.webView.setGameClient(null);
                            GameWebView view = GameWebViewDialog.this.webView;
                            // The destroyed flag keeps a view from being cleared and destroyed
                            // twice.
                            if (!view.destroyed) {
                                view.clearCache(false);
                                view.removeAllViews();
                                view.destroy();
                                view.destroyed = true;
                            }
                            GameWebViewDialog.this.webView = null;
                        }

                        GameWebViewDialog.this.dismiss();
                        if (GameWebViewDialog.this.webViewClient != null) {
                            GameWebViewDialog.this.webViewClient.setImpl(null);
                            // The wrapper forwards this to the caller's onClose; clearing the
                            // field means a second closeDialog sends no second onClose.
                            GameWebViewDialog.this.webViewClient.onClose(currentUrl);
                            GameWebViewDialog.this.webViewClient = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Cleared outside the try, so a failed teardown still lets getInstance create
                    // a new dialog.
                    instance = null;
                }
            }
        });
    }
}
