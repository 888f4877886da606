/*
 * Reads the GPU busy percentage from sysfs, either from the kgsl gpubusy counters or from the
 * mali0 utilization file. gpuSource is fixed at class initialisation by trying readAdrenoUsage,
 * then readMaliUsage. readUsage takes that code and re-reads the matching file. It returns null
 * for any other code or when the read throws.
 */
package com.syvolor.paysdk.performance;

import com.syvolor.paysdk.performance.util.IntParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 主要功能是实时采集获取此设备中GPU使用率
 */
public final class GpuUsage {
    /**
     * Probes once when the class loads; PerformanceProbe passes this value back into readUsage.
     */
    static int gpuSource = readAdrenoUsage() != null ? 1 : (readMaliUsage() != null ? 2 : 0);

    /**
     * GPU当前使用率(不带百分号，如20)
     */
    public double gpuUsagePercent;

    public static GpuUsage readUsage(int gpuSource) {
        switch (gpuSource) {
            case 1: {
                return readAdrenoUsage();
            }
            case 2: {
                return readMaliUsage();
            }
            default: {
                return null;
            }

        }
    }

    /**
     * 获取高通GPU使用率
     *
     * @return GPU使用率信息
     */
    private static GpuUsage readAdrenoUsage() {
        BufferedReader reader = null;
        int[] nums = new int[2];
        GpuUsage result = new GpuUsage();
        try {
            reader = new BufferedReader(new FileReader(new File("/sys/class/kgsl/kgsl-3d0/gpubusy")));
            String line = reader.readLine();
            int li = -1;
            char lc = '1';
            // Collects digit runs into nums. A digit after a non-digit opens a new number, and so
            // does index 0, since lc starts as a digit. "  300  1200" yields {300, 1200}; a third
            // number overruns the array and the method returns null.
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if ('0' <= c && c <= '9') {
                    if (!('0' <= lc && lc <= '9') || i == 0) {
                        nums[++li] = 0;
                    }
                    nums[li] *= 10;
                    nums[li] += c - '0';
                }
                lc = c;
            }
            // Busy over total as a whole percentage: 300 of 1200 gives 25, and a zero total gives
            // 0.
            result.gpuUsagePercent = Math.round((nums[1] != 0 ? (float) nums[0] / nums[1] : 0.0F) * 100.0F);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取Mali GPU使用率
     *
     * @return GPU使用率信息
     */
    private static GpuUsage readMaliUsage() {
        BufferedReader reader = null;
        GpuUsage result = new GpuUsage();

        try {
            reader = new BufferedReader(new FileReader(new File("/sys/class/misc/mali0/device/utilization")));
            // The first line is taken as the percentage as is.
            result.gpuUsagePercent = IntParser.parseInt(reader.readLine());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
