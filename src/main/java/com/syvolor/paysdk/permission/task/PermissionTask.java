/*
 * Handler that shows the system permission prompt through PermissionRequester and reports each
 * allow or refuse answer to analytics with a running dialog count. A grant goes straight to the
 * caller. On refusal it stores the current PermissionInfo in PermissionUtil, then builds a fresh
 * request with the same ask type and permission name, and that request's checkAndAsk runs with the
 * same callback.
 */
package com.syvolor.paysdk.permission.task;

import android.content.Context;

import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analyze.comman.Event;
import com.syvolor.paysdk.channel.SdkConstants;
import com.syvolor.paysdk.permission.PermissionDialog;
import com.syvolor.paysdk.permission.PermissionInfo;
import com.syvolor.paysdk.permission.PermissionRequester;
import com.syvolor.paysdk.permission.PermissionUtil;
import com.syvolor.paysdk.permission.callback.PermissionCallback;
import com.syvolor.paysdk.permission.callback.PermissionGrantCallback;

public final class PermissionTask extends BasePermissionTask {

    /**
     * 先请求系统权限，被拒绝时保存当前配置并重新发起请求
     */
    @Override
    public final void requestPermission(final Context context, final PermissionGrantCallback callback) {
        final PermissionInfo info = getRequest().getConfig();
        // Built once before the prompt, so both outcomes report against the same ask event and
        // config.
        Event permissionAskEvent = AnalyticsReporter.getInstance().buildEvent(context, SdkConstants.permissionAskEvent, info);

        PermissionRequester.requestPermission(context,
                getRequest().getRequestName(), new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        AnalyticsReporter.getInstance().reportPermissionDialog(context, permissionAskEvent,
                                SdkConstants.systemDialogTypeKey,
                                SdkConstants.allowValue,PermissionDialog.pendingCount.incrementAndGet());
                        callback.onGranted();
                    }

                    @Override
                    public void onDenied() {
                        AnalyticsReporter.getInstance().reportPermissionDialog(context, permissionAskEvent,
                                SdkConstants.systemDialogTypeKey,
                                SdkConstants.refuseValue,PermissionDialog.pendingCount.incrementAndGet());

                        // Stored before createRequest so that the new request's constructor picks
                        // up this same config, when its type matches, instead of building a new
                        // one.
                        PermissionUtil.setConfig(info);
                        // checkAndAsk skips the one-second repeat guard and the start event. When
                        // the permission is still missing, it goes straight to performRequest.
                        PermissionRequester.createRequest(context, getRequest().getAskType(), getRequest().getRequestName())
                                .checkAndAsk(context, callback);
                    }
                });
    }

}
