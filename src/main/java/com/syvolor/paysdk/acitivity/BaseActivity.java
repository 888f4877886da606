/*
 * Shows a screen that is not an Android Activity as a full-screen transparent AlertDialog.
 * PopupWindow creates the subclass by reflection, wraps it in an ActivityDialog and inflates a
 * base layout with a content container and a loading overlay. It then calls the subclass's
 * initView, which fills the container through setContentLayout. Static state is shared by every
 * instance: one current dialog, the last wrapped instance, a stop flag, a remove flag and a
 * loading flag. While the stop flag or the loading flag is set, new popups are dropped.
 */
package com.syvolor.paysdk.acitivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvevex.common.IPublic;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;

public abstract class BaseActivity  implements IPublic {
    /**
     * The instance most recently passed to an ActivityDialog constructor; Finish does not clear
     * it.
     */
    private static BaseActivity mActivity;
    /**
     * Static, so an overlay shown by any instance blocks PopupWindow for all of them until it is
     * hidden again.
     */
    private static boolean mIsLoading = false;

    /**
     * Hook that ActivityDialog calls when its window detaches; it is empty here so subclasses can
     * override it.
     */
    public void onDetachedFromWindow() {
    }

    /**
     * Set by doInterrupt and cleared only by resume.
     */
    static volatile boolean STOP_FLAG = false;
    /**
     * While true, the dialog stays dismissed and a newly built dialog is dismissed right after
     * setup.
     */
    static volatile Boolean REMOVE_VIEW_FLAG = false;
    /**
     * Guards sAlertDialog and REMOVE_VIEW_FLAG so that removeView, resumeView and dialog
     * construction do not interleave.
     */
    private static final Object REMOVE_VIEW_LOCK = new Object();
    /**
     * 中止会话任务
     */
    public static void doInterrupt() {
        // Set before finishing so that any popup requested afterwards returns early.
        STOP_FLAG = true;

        if (mActivity != null) {
            // Finish closes the shared static dialog, whichever instance created it.
            mActivity.Finish();
        }
    }

    public static void resume() {
        STOP_FLAG = false;
    }

    /**
     * 此方法移除View，可通过resumeView恢复
     */
    public static void removeView() {
        synchronized (REMOVE_VIEW_LOCK) {
            if (sAlertDialog != null) {
                // The reference is kept so that resumeView can show the same dialog again.
                sAlertDialog.dismiss();
            }
            REMOVE_VIEW_FLAG = true;
        }
    }

    public static void resumeView() {
        synchronized (REMOVE_VIEW_LOCK) {
        	if(sAlertDialog != null) {
        		// Unlike the first show, which asks for a visible keyboard, the restored dialog
        		// keeps the soft keyboard hidden.
        		sAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        		sAlertDialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000")); 
        		sAlertDialog.show();
        	}
            REMOVE_VIEW_FLAG = false;
        }
    }

    /**
     * Because Finish clears only sAlertDialog, this can still return the last instance after the
     * dialog is gone.
     */
    public static BaseActivity getBaseActivity() {
        return mActivity;
    }

    public static <T extends BaseActivity> void PopupWindow(Context context, final Class<T> clz) {
        PopupWindow(context, clz, "default");
    }

    /**
     * 悬浮Activity实现，透明Dialog的实现方法。
     */
    static private ActivityDialog sAlertDialog = null;

    public static <T extends BaseActivity> void PopupWindow(Context context, final Class<T> clz, String tag) {
        // Requests made during a loading overlay or after doInterrupt are dropped, not queued.
        if (mIsLoading || STOP_FLAG) {
            return;
        }

        try {
            synchronized (REMOVE_VIEW_LOCK) {
                {
                    // The subclass needs an accessible no-argument constructor; otherwise the
                    // exception is logged below and nothing is shown.
                    T baseActivity = clz.newInstance();
                    // Must come before generateMainView, because every resource lookup there uses
                    // getContext.
                    baseActivity.setContext(context);
                    // Any previous dialog is dismissed and a new one is built, so the dialog and
                    // mActivity always belong to this context and instance.
                    if(sAlertDialog != null && sAlertDialog.isShowing()) {
                    	try { sAlertDialog.dismiss(); } catch (Exception e) {}
                    }
                    // The ActivityDialog constructor also stores baseActivity in the static
                    // mActivity.
                    sAlertDialog = new ActivityDialog(context, baseActivity);
                    sAlertDialog.setCancelable(false);
                    sAlertDialog.show();
                    
                    try{
                		// The cast requires an Activity context; any failure here is swallowed so
                		// the popup still proceeds.
                		BuoyViewManager.getInstance().onResume((Activity) context);
                	}catch(Exception e){}
                    
                    // Builds the base layout and runs initView, so the subclass content exists
                    // before it is attached to the window.
                    baseActivity.generateMainView();
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    WindowManager.LayoutParams params = sAlertDialog.getWindow().getAttributes();  
                    // Together with FLAG_DIM_BEHIND this darkens what lies behind the window; 0
                    // means no dimming and 1 means fully dark.
                    params.dimAmount = 0.85f;
                    sAlertDialog.getWindow().setAttributes(params);
                    sAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
                    if (!BuoyViewManager.isSuppressed()) {
						sAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
	                sAlertDialog.getWindow().setContentView(baseActivity.getMainView(),lp);
	                sAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	                // AlertDialog may block the input method when it holds no text field; clearing
	                // these flags lets the window take focus and show the keyboard.
	                sAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | 
	                		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);  	
	            	sAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	            	sAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        			sAlertDialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000")); 
                    // A popup built after removeView stays hidden until resumeView shows it.
                    if (REMOVE_VIEW_FLAG) {
                    	sAlertDialog.dismiss();
                    }
                }
            }

        } catch (Exception e) {
            // Errors, including a failed newInstance or a non-Activity context, are only logged.
            LogUtil.e(e);
        }
    }

    /**
     * 因为BaseActivity不是Activity，所以在使用Activity的地方需要用这个变量事例化。
     */
    Context mContext;

    public void setContext(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return this.mContext;
    }

    /**
     * Set only through setDialog; dismiss() does nothing while it is null.
     */
    ActivityDialog mDialog;

    public void setDialog(ActivityDialog dialog) {
        this.mDialog = dialog;
    }

    public abstract void initView();

    /**
     * These three views are filled by generateMainView; mBaseLoadingLayout is the overlay that
     * showLoadingView toggles.
     */
    RelativeLayout mBase;
    RelativeLayout mContentLayout;
    protected ViewGroup mBaseLoadingLayout; 

    /**
     * Closes this instance's mDialog, which is separate from the static sAlertDialog that Finish
     * closes.
     */
    protected void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    View mMainView;

    public View getMainView() {
        return mMainView;
    }

	public void generateMainView() {
    	// The layout and the ids are resolved by name at run time, so they must exist in the app's
    	// resources, and a missing loading view fails at setVisibility.
    	mMainView = ResourceUtils.inflateLayout(getContext(), ResourceUtil2.getResourceId(getContext(), "layout", "witchsplay_base"), null);
        mBase = (RelativeLayout)mMainView.findViewById(ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_base"));
        mContentLayout = (RelativeLayout)mMainView.findViewById(ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_base_content"));
        mBaseLoadingLayout =(ViewGroup)mMainView.findViewById(ResourceUtil2.getResourceId(getContext(), "id",
                "witchsplay_loading_progress_ly"));
        mBaseLoadingLayout.setVisibility(View.GONE);
        // initView runs last so that mContentLayout is ready when it calls setContentLayout.
        initView();
                  
    }


    /**
     * 设置内容布局
     * @param layoutResID
     *            the resource identifier of the layout file to inflate and add
     *            to the container.
     */

    protected void setContentLayout(final int layoutResID) {
        // Defaults to filling the container with the content.
        setContentLayout(layoutResID, true);
    }

    protected void setContentLayout(final int layoutResID, boolean match) {
        try {
            View contentChildView = ResourceUtils.inflateLayout(getContext(), layoutResID, null);
            // Replaces any earlier content, so calling this again swaps screens.
            mContentLayout.removeAllViews();
            if(match) {
            	mContentLayout.addView(contentChildView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
            	mContentLayout.addView(contentChildView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } catch(Throwable e) {
            LogUtil.e(e);
        }
        // Keeps the loading overlay above the new content in z-order; this runs even when
        // inflation failed.
        mBaseLoadingLayout.bringToFront();
    }

    public void Finish() {
        if (sAlertDialog != null) {
        	// Hides the overlay so that mIsLoading is reset and later popups are not blocked.
        	showLoadingView(false, "");
            if(sAlertDialog.isShowing()) {
            	sAlertDialog.dismiss();
            }
            sAlertDialog = null;
        }
    }

    public static void shutdownBaseDialog() {
    }

    /**
     * An AlertDialog that records its BaseActivity in the static mActivity and forwards window
     * detachment to it.
     */
    public static final class ActivityDialog extends AlertDialog {
        public ActivityDialog(Context context, BaseActivity activity) {
            super(context);
            // 记录当前弹出的BaseActivity
            mActivity = activity;
        }

        @Override
        public final void onDetachedFromWindow() {
            // Uses the static mActivity, which is the instance of the most recently created dialog
            // and can differ from the one this dialog was built for.
            if (mActivity != null) {
                mActivity.onDetachedFromWindow();
            }
        }
    }

    public void showLoadingView(final boolean isShow, final String msg) {
    	// The view change runs through ThreadUtil2.runOnMainThread, and any error, such as a
    	// layout not yet generated, is swallowed.
    	ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	try {
                    if (isShow) {
                        mBaseLoadingLayout.bringToFront();
                        mBaseLoadingLayout.setVisibility(View.VISIBLE);
                        mIsLoading = true;
                    } else {
                        mBaseLoadingLayout.setVisibility(View.GONE);
                        mIsLoading = false;
                    }
            	}catch (Throwable e) {}
            }
        });
        
    }
    /**
     * Reports the static flag set by whichever instance last toggled its overlay.
     */
    public static boolean isLoadingViewVisible() {
    	try{
    		return mIsLoading;
    	}catch (Throwable e) {
		}
    	return false;
    }
    

    public void toast(final String msg) {
        // Dispatched through ThreadUtil2.runOnMainThread; toastL instead calls Toast directly, so
        // it must be called from a thread with a Looper.
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public void toastL(String msg) {
        Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public String getStringByName(String key) {
        // A missing key yields a visible placeholder rather than null; for example, key "title"
        // gives "没有[title]资源".
        final String value = ResourceUtil2.getString(getContext(), key, "没有[" + key + "]资源");
        return value;
    }

    public static <T extends BaseActivity> boolean hasExist(final Class<T> clz) {
        // Returns false for any class.
        return false;
    }
}
