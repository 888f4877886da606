/*
 * Reads MemTotal, MemFree, Buffers and Cached, in kB, from /proc/meminfo. readMemInfo first calls
 * android.os.Process.readProcLines through reflection. If that throws or leaves any entry at 0, it
 * runs cat /proc/meminfo through ShellExecutor and parses the text lines instead; a key not found
 * there stays -1.
 */
package com.syvolor.paysdk.performance;

import com.syvolor.paysdk.performance.util.ShellExecutor;

import java.lang.reflect.Method;

/**
 * 内存信息读取类
 */
public final class MemInfoReader {
    /**
     * 读取内存信息
     *
     * @return [0]MemTotal [1]MemFree [2]Buffers [3]Cached
     */
    public static long[] readMemInfo() {
        long[] longArray = new long[4];
        Method readProcLinesMethod = null;
        try {
            Class<?> processClass = Class.forName("android.os.Process");
            readProcLinesMethod = processClass.getMethod("readProcLines", new Class[]{String.class, String[].class, long[].class});
            readProcLinesMethod.setAccessible(true);
            // The key order here fixes the index order of the returned array.
            String[] strings = {"MemTotal:", "MemFree:", "Buffers:", "Cached:"};
            long[] longs = new long[4];
            Object[] args = {new String("/proc/meminfo"), strings, longs};
            if (readProcLinesMethod != null) {
                readProcLinesMethod.invoke(null, args);
                for (int i = 0; i < 4; i++) {
                    longArray[i] = longs[i];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            longArray = readMemInfoViaShell();
        }

        // Any zero triggers the shell path, which replaces all four values; after a failed
        // reflective call, a zero means the shell runs a second time.
        for (int i = 0; i < 4; i++) {
            if (longArray[i] == 0) {
                longArray = readMemInfoViaShell();
                break;
            }
        }
        return longArray;
    }

    /**
     * 解析数值
     *
     * @param line 解析某一行
     * @param key  关键字
     * @return 内存数值
     */
    private static long parseMemValue(String line, String key) {
        // Removes the key and the kB unit, then parses the rest: "MemTotal:  3809244 kB" gives
        // 3809244, and anything unparseable gives -1.
        long value = -1;
        line = line.replace(key, "");
        line = line.replace("kB", "");
        line = line.trim();
        try {
            value = Long.parseLong(line);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * 通过Shell执行命令
     *
     * @return 从/proc/meminfo中读取的四个值组成的数组
     */
    private static long[] readMemInfoViaShell() {
        String memInfoText = ShellExecutor.execCommand("cat /proc/meminfo");
        String[] str = memInfoText.split("\r\n");
        long memTotal = -1;
        long memFree = -1;
        long buffers = -1;
        long cached = -1;
        if (str != null && str.length > 0) {
            for (int i = 0; i < str.length; i++) {
                String text = str[i];
                // The first matching branch wins, and a repeated key keeps the later line; Cached
                // uses startsWith so the SwapCached line does not match it.
                if (text.contains("MemTotal:")) {
                    memTotal = parseMemValue(text, "MemTotal:");
                } else if (text.contains("MemFree:")) {
                    memFree = parseMemValue(text, "MemFree:");
                } else if (text.contains("Buffers:")) {
                    buffers = parseMemValue(text, "Buffers:");
                } else if (text.startsWith("Cached:")) {
                    cached = parseMemValue(text, "Cached:");
                }
            }
        }
        return new long[]{memTotal, memFree, buffers, cached};
    }
}
