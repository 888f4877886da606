/*
 * Drives runtime permission prompts. requestPermissions sends a request through a headless
 * PermissionFragment, which is kept on the activity under a fixed tag. showPermissionDialog shows
 * a non-cancelable explanation dialog whose positive button opens system settings, registering a
 * listener with LifecycleDispatcher first. On each later resume the listener checks whether the
 * permission is now held; if so it dismisses the dialog, calls onComplete and removes itself. The
 * granted flag, the click counter and the dialog field are static, so they are shared by every
 * dialog this class shows. Each display and each button click is reported to analytics.
 */
package com.syvolor.paysdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analyze.comman.Event;
import com.syvolor.paysdk.channel.SdkConstants;
import com.syvolor.paysdk.download.AppLifecycleListener;
import com.syvolor.paysdk.download.LifecycleDispatcher;
import com.syvolor.paysdk.permission.callback.ChooserListener;
import com.syvolor.paysdk.permission.callback.PermissionCallback;
import com.syvolor.paysdk.permission.callback.PermissionGrantCallback;
import com.syvolor.paysdk.permission.setting.SettingsLauncher;
import com.syvolor.paysdk.permission.task.request.BasePermissionRequest;

import java.util.concurrent.atomic.AtomicInteger;

public final class PermissionDialog {
    /**
     * Incremented on every positive or negative click of any dialog, and the new value goes with
     * the report. The first click sends 1, the next sends 2, and so on.
     */
    public static AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Assigned only for ask type 2, so it holds the most recent dialog of that type.
     */
    public static Dialog dialog = null;
    public static Runnable dismissAction = null;
    /**
     * Lets the resume listener call onComplete at most once after each reset. Because it is
     * static, showing a new dialog also resets it for any listener still registered from an
     * earlier one.
     */
    private static boolean granted = false;

    /**
     * 权限请求入口
     * @param activity
     * @param callback
     * @param permissions
     */
    public static void requestPermissions(Activity activity, PermissionCallback callback, String[] permissions) {
        // 这里通过隐藏fragment来处理权限回调
        PermissionFragment delegateFragment = null;
        // With a null or finishing activity no fragment is found or made, so the request is
        // dropped and no callback runs.
        if (activity != null && !activity.isFinishing()) {
            FragmentManager fragmentManager = activity.getFragmentManager();
            // Reusing the fragment already added under this tag makes repeated requests share one
            // fragment and one callback map.
            delegateFragment = (PermissionFragment) fragmentManager.findFragmentByTag("delegateFragment");

            if (delegateFragment == null) {
                delegateFragment = new PermissionFragment();
                // The commit is not immediate, so the new fragment may not be attached yet. In
                // that case ensurePermissions queues its work until onAttach.
                fragmentManager.beginTransaction().add(delegateFragment, "delegateFragment").commitAllowingStateLoss();
            }
        }

        if (delegateFragment != null) {
            delegateFragment.ensurePermissions(activity, callback, permissions);
        }
    }

    /**
     * 显示权限说明弹窗
     * @param context
     * @param request
     * @param callback
     */
    public static void showPermissionDialog(final Context context, BasePermissionRequest request, PermissionGrantCallback callback) {
        granted = false;
        final String permissionName = request.getRequestName();
        final int type = request.getAskType();
        PermissionInfo info = request.getConfig();
        // The message is the type-specific text, then a line break, then the common settings hint.
        String message = PermissionUtil.getPermissionMessage(context, type)
                + "\r\n" + ResourceUtil2.getString(context, "witchsplay_permission_setting_content", "");
        String title = PermissionUtil.getPermissionTitle(context);
        String positive = ResourceUtil2.getString(context, "witchsplay_permission_setting_deauthorize", "");
        String neutral = ResourceUtil2.getString(context, "witchsplay_permission_setting_cancel", "");

        AlertDialog.Builder b = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, null)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                })
                .setCancelable(false);
        // Only types accepted by isNotLoadGameType get a negative button. Other types leave the
        // settings button as the only way forward.
        if (PermissionUtil.isNotLoadGameType(type)) {
            b.setNegativeButton(neutral, null);
        }
        final AlertDialog alertDialog = b.create();
        // The dialog must be shown before the getButton calls below, because AlertDialog creates
        // its buttons on show and getButton returns null before that.
        alertDialog.show();

        if (type == 2) {
            alertDialog.getWindow().getDecorView().bringToFront();
        }

        PermissionUtil.setDialogSingleLine(alertDialog);

        if (type == 2) {
            dialog = alertDialog;
        }
        // Carries the resume check between the positive button and LifecycleDispatcher. Only
        // onResume does any work.
        final AppLifecycleListener lifecycleListener = new AppLifecycleListener() {
            @Override
            public final void onResume(Context activity) {
                // If the permission is still missing, the dialog stays open and the listener stays
                // registered, so every later resume checks again.
                if (!granted) {
                    if (PermissionUtil.hasPermission(activity, permissionName)) {
                        alertDialog.dismiss();
                        callback.onComplete();
                        // 权限已授予，延时1秒后移除监听
                        final AppLifecycleListener self = this;
                        // Removal is posted to the main thread 1000 ms later. Until then, granted
                        // being true keeps further resumes from calling onComplete again.
                        ThreadUtil2.postOnMainThreadDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                LifecycleDispatcher.removeListener(self);
                            }
                        }, 1000);
                        granted = true;
                    }
                }
            }

            @Override
            public final void onStop(Context activity) {
            }

            @Override
            public final void onPause(Context activity) {
            }

            @Override
            public final void onStart(Context activity) {
            }
        };
        // A listener set through getButton replaces the default one, so clicking does not
        // auto-dismiss and the dialog stays up while the user is in settings.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AnalyticsReporter.getInstance();
                Event event = AnalyticsReporter.buildEvent(context, SdkConstants.permissionSettingEvent, info);
                AnalyticsReporter.getInstance().reportPermissionChoice(context, event, SdkConstants.settingValue, pendingCount.incrementAndGet());

                // If the permission is already held the dialog closes at once. Otherwise the
                // listener is registered before settings open, so the return to the app is caught
                // in onResume.
                if (PermissionUtil.hasPermission(context, permissionName)) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        callback.onComplete();
                    }
                } else {
                    LifecycleDispatcher.addListener(lifecycleListener);
                    SettingsLauncher.launchSettings(context);
                }
            }
        });
        if (PermissionUtil.isNotLoadGameType(type)) {
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AnalyticsReporter.getInstance();
                    Event event = AnalyticsReporter.buildEvent(context, SdkConstants.permissionSettingEvent, info);
                    AnalyticsReporter.getInstance().reportPermissionChoice(context, event, SdkConstants.cancelValue, pendingCount.incrementAndGet());
                    alertDialog.dismiss();
                    // ChooserListener callers learn of the cancel through onCancel. Plain
                    // callbacks get onComplete, the same call as on success.
                    if (callback instanceof ChooserListener) {
                        ((ChooserListener) callback).onCancel();
                    } else {
                        callback.onComplete();
                    }
                    // Drops the resume listener in case an earlier positive click registered it.
                    LifecycleDispatcher.removeListener(lifecycleListener);
                }
            });
        }

        // The display itself is reported as its own event, separate from the button choices.
        AnalyticsReporter.getInstance();
        Event event = AnalyticsReporter.buildEvent(context, SdkConstants.permissionSettingShowEvent, info);
        AnalyticsReporter.getInstance().reportEventObject(context, event);
    }
}
