/*
 * Answers whether a package name is on the care list by building a PkgNameCareListDao on the given
 * context for each call and delegating to its find.
 */
package com.syvolor.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.syvolor.paysdk.dao.PkgNameCareListDao;

public class PkgNameUtil {
	/**
	 * 返回包名是否在关注列表中，包名为空时返回false
	 */
	public static boolean PkgNameIsOnCareList(String pkgName, Context context) {
		if (TextUtils.isEmpty(pkgName)) {
			return false;
		} else {
			PkgNameCareListDao pkgNameCareListDao = new PkgNameCareListDao(
					context);
			return pkgNameCareListDao.find(pkgName);
		}
	}

}
