/*
 * Reports whether a package name is found through PkgNameCareListDao. An empty or null name
 * returns false without a query.
 */
package com.lanvevex.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.syvolor.paysdk.dao.PkgNameCareListDao;

public class PkgNameUtil {

    public static boolean PkgNameIsOnCareList(String pkgName,Context context) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PkgNameCareListDao careListDao = new PkgNameCareListDao(context);
        return careListDao.find(pkgName);
    }
}
