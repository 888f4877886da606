/*
 * Base for a single permission ask, holding the permission name, an ask type and a PermissionInfo
 * config, and handing the actual asking to a PermissionHandler presenter. askPermission, also
 * reached through request and requestPermission, drops repeats of the same type within one second
 * using static state shared by every instance. It then wraps the callback so the end of the ask is
 * reported, and either answers at once or calls the subclass's performRequest. checkAndAsk skips
 * the guard and the wrapping.
 */
package com.syvolor.paysdk.permission.task.request;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analyze.comman.Event;
import com.syvolor.paysdk.channel.SdkConstants;
import com.syvolor.paysdk.permission.PermissionDialog;
import com.syvolor.paysdk.permission.PermissionInfo;
import com.syvolor.paysdk.permission.PermissionUtil;
import com.syvolor.paysdk.permission.callback.ChooserListener;
import com.syvolor.paysdk.permission.callback.PermissionGrantCallback;
import com.syvolor.paysdk.permission.callback.PermissionHandler;
import com.syvolor.paysdk.permission.task.PermissionTask;

public abstract class BasePermissionRequest {

    private String requestName;
    private PermissionInfo config;
    private int askType;

    public final PermissionInfo getConfig() {
        return config;
    }

    public final String getRequestName() {
        return requestName;
    }

    public final int getAskType() {
        return askType;
    }

    protected PermissionHandler presenter;

    /**
     * The request registers itself with the presenter first, so presenter must not be null. The
     * shared PermissionUtil config object is reused when its type equals this type. Otherwise a
     * new one is built, with sdkWindowFirst false only when the presenter is a PermissionTask.
     */
    public BasePermissionRequest(PermissionHandler presenter, int type, String requestName) {
        this.requestName = requestName;
        this.presenter = presenter;
        this.presenter.setRequest(this);
        this.askType = type;

        config = PermissionUtil.getConfig();
        if (config == null || (config != null && config.getType() != type)) {
            config = new PermissionInfo();
            config.setPermissionName(requestName);
            if (presenter instanceof PermissionTask) {
                config.setSdkWindowFirst(false);
            } else {
                config.setSdkWindowFirst(true);
            }
            config.setType(type);
        }
    }

    /**
     * 检查并申请权限
     *
     * @param context
     * @param callback 结果回调，通过此回调返回申请结果
     */
    public final void askPermission(final Context context, PermissionGrantCallback callback) {
        // Example: a type 4 ask at 10,000 ms followed by another type 4 ask at 10,600 ms gives a
        // costTime of 600, so the second ask returns without ever calling its callback.
        final long costTime = System.currentTimeMillis() - lastAskTime;

        LogUtil.d("askPermission-costTime:" + costTime);
        LogUtil.d("askPermission-askType:" + askType);

        LogUtil.d("askPermission-return111");

        if (lastAskTime != -1 && lastAskType == askType && costTime < 1000) {
            // 同一类型的权限在1秒内重复申请时直接忽略
            LogUtil.d("askPermission-return222");
            return;
        }

        LogUtil.d("askPermission-return333");

        // Recorded before the request runs, so an ask that throws still starts the one-second
        // window.
        lastAskTime = System.currentTimeMillis();
        lastAskType = askType;


        final PermissionGrantCallback finalCallback;
        // Both wrappers report the end event with the current pendingCount. Only the
        // ChooserListener wrapper forwards onDenied, because a plain PermissionGrantCallback has
        // only onGranted.
        if (callback instanceof ChooserListener) {
            // 回调为 ChooserListener 时，两个回调都要转发
            finalCallback = new ChooserListener() {
                @Override
                public void onGranted() {
                    Event event = AnalyticsReporter.getInstance().buildEvent(context, SdkConstants.permissionAskEndEvent, config);
                    AnalyticsReporter.getInstance().reportPermissionStep(context, event, PermissionDialog.pendingCount.get());
                    callback.onGranted();
                }

                @Override
                public void onDenied() {
                    Event event = AnalyticsReporter.getInstance().buildEvent(context, SdkConstants.permissionAskEndEvent, config);
                    AnalyticsReporter.getInstance().reportPermissionStep(context, event, PermissionDialog.pendingCount.get());
                    ((ChooserListener) callback).onDenied();
                }
            };
        } else {
            finalCallback = new PermissionGrantCallback() {
                @Override
                public void onGranted() {
                    Event event = AnalyticsReporter.getInstance().buildEvent(context, SdkConstants.permissionAskEndEvent, config);
                    AnalyticsReporter.getInstance().reportPermissionStep(context, event, PermissionDialog.pendingCount.get());
                    callback.onGranted();
                }
            };
        }

        try {
            // 如果已经有权限或者已经请求过保存截图权限，则不再请求权限
            if (!PermissionUtil.hasPermission(context, requestName)
                    && !PermissionUtil.isSaveShootAllowed(context, askType)) {
                Event event = AnalyticsReporter.getInstance().buildEvent(context, SdkConstants.permissionAskStartEvent, config);

                // Reset so that the count reported at the end covers only the system dialogs
                // answered in this round, each of which PermissionTask increments.
                PermissionDialog.pendingCount.set(0);
                AnalyticsReporter.getInstance().reportDialogState(context, event);

                // 执行请求
                performRequest(context, finalCallback);
            } else {
                // This path uses the unwrapped callback, so no start or end event is reported.
                callback.onGranted();
            }
        } catch (Exception e) {
            // On an exception the callback is never invoked; the error is only logged and
            // reported.
            LogUtil.e(e);

            Event event = AnalyticsReporter.getInstance().buildEvent(context, SdkConstants.permissionExceptionEvent, config);
            AnalyticsReporter.getInstance().reportErrorEvent(context, event, e.getMessage(), PermissionUtil.getStackTraceString(e));
        }
    }

    /**
     * Same as askPermission, including the repeat guard.
     */
    public final void request(Context context, PermissionGrantCallback callback) {
        askPermission(context, callback);
    }

    public final void requestPermission(Context context, PermissionGrantCallback callback) {
        askPermission(context, callback);
    }

    /**
     * Used after a denial. It has no repeat guard, no analytics wrapping and no start event, and
     * an exception is reported the same way askPermission reports one.
     */
    public final void checkAndAsk(final Context context, final PermissionGrantCallback callback) {
        try {
            if (PermissionUtil.hasPermission(context, requestName)) {
                callback.onGranted();
            } else {
                performRequest(context, callback);
            }
        } catch (Exception e) {
            LogUtil.e(e);

            Event event = AnalyticsReporter.getInstance().buildEvent(context, SdkConstants.permissionExceptionEvent, config);
            AnalyticsReporter.getInstance().reportErrorEvent(context, event, e.getMessage(), PermissionUtil.getStackTraceString(e));
        }
    }

    public static int askCount = 0;

    /**
     * Static, so the one-second guard spans all request instances and subclasses. The value -1
     * means no ask has happened yet.
     */
    private static long lastAskTime = -1;
    private static long lastAskType = -1;

    /**
     * Package-private hook. Both shown subclasses delegate to presenter.handleRequest.
     */
    abstract void performRequest(Context context, PermissionGrantCallback callback);
}
