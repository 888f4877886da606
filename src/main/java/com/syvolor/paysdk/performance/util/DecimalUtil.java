/*
 * Divides two doubles through BigDecimal, cutting the result to two decimals.
 */
package com.syvolor.paysdk.performance.util;

import java.math.BigDecimal;

public final class DecimalUtil {
	/**
	 * 提供精确的除法运算，保留两位小数并向零舍入
	 * 
	 * @param v1
	 *            被除数
	 * @param v2
	 *            除数
	 * @return 结果，出错时为0
	 */
	public static double divide(double v1, double v2) {
		// Built from Double.toString, so 10 / 3 yields 3.33 and -10 / 3 yields -3.33; a zero
		// divisor is caught and gives 0.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		double result = 0;
		try {
			result = b1.divide(b2, 2, BigDecimal.ROUND_DOWN).doubleValue();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
}
