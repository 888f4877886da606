package com.lanvevex.common.util;

public final class StringUtil {

	public static boolean isBlank(String str) {
		boolean result = true;
		if (str != null) {
			try {
			    result = str.trim().length() == 0;
			} catch (Throwable e) {
			}
		}
		return result;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
