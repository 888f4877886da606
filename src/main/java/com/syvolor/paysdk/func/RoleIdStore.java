/*
 * Keeps a single role id in a static map under the key "roleId", so it is shared across the
 * process and `getRoleId` returns whatever `setRoleId` stored last.
 */
package com.syvolor.paysdk.func;

import com.lanvevex.common.util.StringUtil;

import java.util.HashMap;

public final class RoleIdStore {
    private static HashMap<String, String> roleIds;

    static {
        RoleIdStore.roleIds = new HashMap<String, String>();
    }

    /**
     * A missing or blank stored value is returned as an empty string.
     */
    public static String getRoleId() {
        String roleId = RoleIdStore.roleIds.get("roleId");
        if (StringUtil.isBlank(roleId)) {
            roleId = "";
        }
        return roleId;
    }

    /**
     * Returns the value that `HashMap.put` replaced, which is null on first use.
     */
    public static String setRoleId(final String roleId) {
        return RoleIdStore.roleIds.put("roleId", roleId);
    }
}
