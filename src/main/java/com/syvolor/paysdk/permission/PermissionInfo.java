/*
 * Value holder for one permission ask: whether it is forced, whether the SDK window comes first,
 * its ask type and its permission name. toMap copies the four fields into a new map under fixed
 * keys, boxing the booleans and the int. An unset name maps to null.
 */
package com.syvolor.paysdk.permission;

import java.util.HashMap;
import java.util.Map;

public final class PermissionInfo {
    private boolean isForce;
    private boolean isSdkWindowFirst;
    private int type;
    private String permissionName;

    public final void setForced(boolean forced) {
        isForce = forced;
    }

    public final void setSdkWindowFirst(boolean sdkWindowFirst) {
        isSdkWindowFirst = sdkWindowFirst;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setPermissionName(String name) {
        permissionName = name;
    }


    public final Map toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("isForce", isForce);
        result.put("isSdkWindowFirst", isSdkWindowFirst);
        result.put("type", type);
        result.put("permissionName", permissionName);
        return result;
    }

}
