/*
 * Process-wide owner of the floating buoy. init builds the control and detail controllers on the
 * singleton, mirrors them into a BuoyViewState, and registers a lifecycle listener. That listener
 * attaches the control to each resumed activity and hides it on pause. getInstance throws until
 * init has set the flag, and the item classes catch that exception and carry on. The other methods
 * forward show/hide, dialog, payment and resizing events to the control, and the checks through
 * isAllowed skip activity classes registered with ignoreActivity.
 */
package com.syvolor.paysdk.buoy.optimation;

import android.app.Activity;
import android.content.Context;

import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.func.PayFlow;
import com.syvolor.paysdk.download.AppLifecycleListener;
import com.syvolor.paysdk.download.LifecycleDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class BuoyViewManager {
    /**
     * Null until init runs; hide, show, closeDetail, collapse and onDestroy use these without a
     * null check, so they may only be called after init.
     */
    BuoyCtrlController buoyView = null;
    BuoyDetailController buoyItems = null;
    private BuoyViewState viewState = new BuoyViewState();
    /**
     * Set before the controllers are built, because init itself calls getInstance. If setup then
     * throws, the flag stays true, fields may stay null, and later init calls do not retry.
     */
    static Boolean initialized = false;
    private static final Object INIT_LOCK = new Object();
    private List<Class<?>> ignoredActivities = new ArrayList<>();
    private static boolean suppressed = false;

    /**
     * The instance exists independently of init through the holder; this check only enforces that
     * init came first.
     */
    public static BuoyViewManager getInstance() throws Exception {
        if (!initialized) {
            throw new Exception("BuoyViewManager should init first");
        }
        return InstanceHolder.instance;
    }

    /**
     * The lock plus the flag make the body run once per process; later calls return at once,
     * whatever activity they pass.
     */
    public static void init(final Activity mainActivity) {
        synchronized (INIT_LOCK) {
            if (!initialized) {
                initialized = true;
            } else {
                return;
            }
            try {
                BuoyViewManager manager = BuoyViewManager.getInstance();
                manager.buoyView = new BuoyCtrlController(mainActivity);
                manager.buoyItems = new BuoyDetailController();
                manager.viewState.buoyView = manager.buoyView;
                manager.viewState.items = manager.buoyItems;
                // onStart and onStop do nothing; only resume and pause move the control between
                // activities.
                LifecycleDispatcher.addListener(new AppLifecycleListener() {
                    @Override
                    public void onStart(Context context) {

                    }

                    @Override
                    public void onStop(Context context) {

                    }

                    @Override
                    public void onResume(Context context) {
                        // Skips non-Activity contexts and ignored classes. It moves the control
                        // onto the newly resumed activity, turns its sensor on and redraws.
                        if (context instanceof Activity && manager.isAllowed((Activity) context)) {
                            manager.buoyView.attach((Activity) context);
                            manager.buoyView.setSensorEnabled(true);
                            manager.buoyView.updateCtrlView();
                        }
                    }

                    @Override
                    public void onPause(Context context) {
                        // The mirror of onResume: the sensor is turned off and the control hidden
                        // before the activity leaves the foreground.
                        if (context instanceof Activity && manager.isAllowed((Activity) context)) {
                            manager.buoyView.setSensorEnabled(false);
                            manager.buoyView.hideView();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * hide sets the suspended flag before hiding; show clears it before resuming, so the flag is
     * already current when the view changes.
     */
    public final void hide() {
        buoyView.setSuspended(true);
        buoyView.hideView();
    }

    public final void show() {
        buoyView.setSuspended(false);
        buoyView.resume();
    }

    /**
     * Only dismisses the control, and only while a payment is running; it never shows the control.
     */
    public final void onResume(Context context) {
        if (isAllowed(context)) {
            if (PayFlow.payInProgress) {
                buoyView.dismiss();
            }
        }
    }

    public final void onPause(Context context) {
        if (isAllowed(context)) {
            if (null != buoyView) {
                buoyView.updateCtrlView();
            }
            LogUtil.d("showBuoyView finish at " + context.getClass().getName());
        }
    }

    /**
     * Unlike the other callbacks there is no isAllowed check; every context is handed to the
     * detail controller's refresh.
     */
    public final void onDestroy(Context context) {

        buoyItems.refreshItems(context);
    }

    /**
     * Ratios are clamped to [0, 1], then scaled to screen pixels and truncated. For example, with
     * a screen of 1080x1920, wRatio 1.3 becomes 1 → 1080, wRatio 0.333 → 359.64 → 359, and hRatio
     * -0.2 becomes 0 → 0. Both values are stored in default prefs before the control redraws.
     */
    public final void saveSizeRatio(Context context, double wRatio, double hRatio) {
        if (isAllowed(context)) {
            if (null != buoyView) {
                wRatio = wRatio < 0 ? 0 : wRatio;
                hRatio = hRatio < 0 ? 0 : hRatio;

                wRatio = wRatio > 1 ? 1 : wRatio;
                hRatio = hRatio > 1 ? 1 : hRatio;

                int[] size = buoyView.getScreenSize();
                int sWid = size[0];
                int sHei = size[1];
                PrefsUtil.putDefaultInt(context, "buoy_wid_key", (int) (wRatio * sWid));
                PrefsUtil.putDefaultInt(context, "buoy_height_key", (int) (hRatio * sHei));
                buoyView.updateCtrlView();
            }
        }
    }

    /**
     * The showing check runs on the caller's thread, but the auto-expand config is read on the
     * main thread when the posted runnable runs; the detail opens only if both hold.
     */
    public final void autoExpand(final Context context) {
        if (buoyView != null) {
            if (buoyView.isCtrlShowing()) {
                ThreadUtil2.runOnMainThread((Runnable) () -> {
                    if (SyvolorConfig.getBuoyAutoexpand(context)) {
                        buoyView.showDetail();
                    }
                });
            }
        }
    }

    public final void closeDetail() {
        buoyView.touchListener.hideDetailView();
    }

    public final void collapse() {
        buoyView.refreshRedPoint();
    }

    /**
     * A static flag with a plain setter and getter; nothing else in this class reads it.
     */
    public static void setSuppressed(boolean s) {
        suppressed = s;
    }

    public static boolean isSuppressed() {
        return suppressed;
    }

    /**
     * An SDK dialog came up: the control is taken off while it shows.
     */
    public final void onDialogShown() {
        if (buoyView != null) {
            buoyView.dismiss();
        }
    }

    /**
     * Counterpart of onDialogShown; it resumes the control without checking suspension here.
     */
    public final void onAllDialogsDismissed() {
        if (buoyView != null) {
            buoyView.resume();
        }
    }

    /**
     * The lookup key is the same resource name the factory uses; this returns null when the detail
     * controller has no map yet or the name is absent.
     */
    public final BaseBuoyItem getItem(String str) {
        Map<String, BaseBuoyItem> items = buoyItems.items;
        return items == null ? null : items.get(str);
    }

    /**
     * The activity's class is recorded, not the instance. Because an already-ignored class fails
     * isAllowed, it is never added twice.
     */
    public final void ignoreActivity(Activity activity) {
        if (isAllowed(activity)) {
            ignoredActivities.add(activity.getClass());
        }
    }

    public final BuoyViewState getViewState() {
        return viewState;
    }

    /**
     * contains uses the exact runtime class, so a subclass of an ignored activity is still
     * allowed.
     */
    private boolean isAllowed(Context context) {
        return !ignoredActivities.contains(context.getClass());
    }

    static final class InstanceHolder {
        static BuoyViewManager instance = new BuoyViewManager();
    }


}
