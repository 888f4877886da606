/*
 * Parses a decimal int by hand from the first space-separated token, e.g. " 12 34" gives 12 and
 * "-42" gives -42.
 */
package com.syvolor.paysdk.performance.util;

public final class IntParser {
	public static final int parseInt(String s) {
		if (null != s && s.contains(" ")) {
			s = s.trim().split(" ")[0];
		}
		int len, sign, i, ret;
		// Null input throws here and empty input throws at charAt(0).
		len = s.length();
		sign = 0;
		if (s.charAt(0) == '-') {
			sign = 1;
		}
		ret = 0;
		for (i = sign; i < len; ++i) {
			ret *= 10;
			ret += s.charAt(i) - '0';
		}
		if (0 == sign) {
			return ret;
		}
		return -ret;
	}
}
