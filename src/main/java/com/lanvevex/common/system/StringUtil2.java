package com.lanvevex.common.system;

public final class StringUtil2 {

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

}
