/*
 * Defines byte counts for a kilobyte, megabyte and gigabyte as powers of 1024.
 */
package com.syvolor.common.util;

/**
 * 容量单位相关
 */
public class SizeUtil {
    public static final long KB_2_BYTE  = 1024;                 //千字节转换字节
    public static final long MB_2_BYTE  = 1048576;              //兆字节转换字节
    public static final long GB_2_BYTE  = 1073741824;           //吉字节转换字节
}
