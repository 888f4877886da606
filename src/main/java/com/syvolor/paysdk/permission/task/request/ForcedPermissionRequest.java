/*
 * Request variant that marks its config as forced and leaves the actual asking to the presenter's
 * handleRequest.
 */
package com.syvolor.paysdk.permission.task.request;

import android.content.Context;

import com.syvolor.paysdk.permission.callback.PermissionGrantCallback;
import com.syvolor.paysdk.permission.callback.PermissionHandler;

/**
 * 强制权限
 */
public final class ForcedPermissionRequest extends BasePermissionRequest {

    public ForcedPermissionRequest(PermissionHandler presenter, int type, String requestName) {
        super(presenter, type, requestName);
        // When the config is the shared PermissionUtil instance, this also sets the flag on that
        // shared object.
        getConfig().setForced(true);
    }

    @Override
    void performRequest(Context context, PermissionGrantCallback callback) {
        this.presenter.handleRequest(context, callback);
    }
}
