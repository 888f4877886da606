/*
 * Reports whether CareListStore marks the given APK path as cared for, returning false for a null
 * or empty path.
 */
package com.lanvevex.common.system;

import android.content.Context;
import android.text.TextUtils;

import com.lanvevex.paysdk.care.CareListStore;

/**
 * 检查指定软件是否使用并启用paysdk
 */

public final class PaySdkChecker {

    /**
     * 判断应用安装包是否被SDK关照
     */
    public static boolean isPayEnabled(final String apkpath, Context context) {
            if (TextUtils.isEmpty(apkpath)) return false;
            CareListStore store = new CareListStore(context);
            return store.isCared(apkpath);
    }
}
