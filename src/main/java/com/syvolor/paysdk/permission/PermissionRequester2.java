package com.syvolor.paysdk.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;

import com.lanvevex.common.system.PrefsUtil;
import com.syvolor.paysdk.channel.SdkConstants;
import com.syvolor.paysdk.permission.callback.PermissionCallback;

public class PermissionRequester2 {

    private final static String TAG = PermissionRequester2.class.getName();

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
