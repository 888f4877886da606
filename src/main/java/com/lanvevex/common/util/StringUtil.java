package com.lanvevex.common.util;

import com.lanvevex.common.system.StringUtil2;

public final class StringUtil {

	public static boolean isBlank(String str) {
		return StringUtil2.isBlank(str);
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
