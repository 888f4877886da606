/*
 * Binary byte multipliers: each unit is 1024 times the one below.
 */
package com.lanvevex.common.util;

public class SizeUtil {

	public static final long GB_2_BYTE = 1024 * 1024 * 1024;
	public static final long MB_2_BYTE = 1024 * 1024;
	public static final long KB_2_BYTE = 1024;

}
