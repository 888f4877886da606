package com.syvolor.paysdk.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;

import com.lanvevex.common.system.PrefsUtil;
import com.syvolor.paysdk.channel.SdkConstants;
import com.syvolor.paysdk.permission.callback.PermissionCallback;
import com.syvolor.paysdk.permission.callback.PermissionHandler;
import com.syvolor.paysdk.permission.task.PermissionTask;
import com.syvolor.paysdk.permission.task.SettingsDialogTask;
import com.syvolor.paysdk.permission.task.request.BasePermissionRequest;
import com.syvolor.paysdk.permission.task.request.ForcedPermissionRequest;
import com.syvolor.paysdk.permission.task.request.SilentPermissionRequest;

/**
 * Builds a request for one permission. type is the reason shown to the player (1 visitor login,
 * 2 load game, 4 customer service picture, 8 select account, 16 save screenshot, 32 forced
 * update). The config decides whether the request is forced and whether the SDK's dialog comes
 * before the system one.
 */
public final class PermissionRequester {

    public static BasePermissionRequest create(Context context, int type, String permission) {
        PermissionHandler handler = PermissionUtil.isSdkWindowFirst(context)
                ? new SettingsDialogTask() : new PermissionTask();
        return build(context, handler, type, permission);
    }

    public static BasePermissionRequest newRequest(Context context, int type, String permission) {
        return create(context, type, permission);
    }

    /**
     * Used after the system dialog was refused: asks again through the SDK's dialog.
     */
    public static BasePermissionRequest createRequest(Context context, int type, String permission) {
        return build(context, new SettingsDialogTask(), type, permission);
    }

    private static BasePermissionRequest build(Context context, PermissionHandler handler, int type, String permission) {
        if (PermissionUtil.isForceMode(context)) {
            return new ForcedPermissionRequest(handler, type, permission);
        }
        return new SilentPermissionRequest(handler, type, permission);
    }

    private final static String TAG = PermissionRequester.class.getName();

    @TargetApi(23)
    /**
     * 请求指定权限
     * @param context
     * @param permission
     * @param callback
     */
    public static void requestPermission(Context context, String permission, PermissionCallback callback) {
        if (!PermissionUtil.hasPermission(context, permission)) {
            // 当前无权限，进行权限申请提示操作
            if (!PermissionUtil.isFirstAskDone(context)) {
                // 在系统弹窗出现之前，先记录首次申请
                PrefsUtil.putBoolean(context, SdkConstants.prefsName, SdkConstants.askOnceKey, true);
            }
            PermissionDialog.requestPermissions((Activity) context, callback, new String[]{permission});
        }
    }
}
