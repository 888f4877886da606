package com.syvolor.paysdk.permission.task;

import android.content.Context;

import com.syvolor.paysdk.permission.callback.PermissionGrantCallback;
import com.syvolor.paysdk.permission.callback.PermissionHandler;
import com.syvolor.paysdk.permission.task.request.BasePermissionRequest;

/**
 * Keeps the request it asks for; handleRequest asks through requestPermission.
 */
public abstract class BasePermissionTask implements PermissionHandler {
    private BasePermissionRequest request;

    @Override
    public final void setRequest(BasePermissionRequest request) {
        this.request = request;
    }

    public final BasePermissionRequest getRequest() {
        return request;
    }

    @Override
    public final void handleRequest(Context context, PermissionGrantCallback callback) {
        requestPermission(context, callback);
    }

    public abstract void requestPermission(Context context, PermissionGrantCallback callback);
}
