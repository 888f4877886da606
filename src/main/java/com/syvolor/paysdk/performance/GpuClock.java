/*
 * Reads the GPU's current and maximum clock from sysfs, from the kgsl files via readAdrenoClock or
 * the mali0 files via readMaliClock. gpuSource records at class initialisation which reader first
 * returned data (1, 2, or 0 for neither). detectGpuClock then re-reads only that source on each
 * call and returns null for 0.
 */
package com.syvolor.paysdk.performance;

import com.syvolor.paysdk.performance.util.IntParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 主要功能是实时采集获取此设备中GPU当前的时钟及最大时钟频率
 */
public final class GpuClock {
    /**
     * Evaluated once when the class loads, so a source that becomes readable later is not picked
     * up.
     */
    static int gpuSource = readAdrenoClock() != null ? 1 : (readMaliClock() != null ? 2 : 0);

    /**
     * GPU当前时钟(单位：MHZ)
     */
    public int currentClock;
    /**
     * GPU最大时钟(单位：MHZ)
     */
    public int maxClock;

    public static GpuClock detectGpuClock() {
        switch (gpuSource) {
            case 1: {
                return readAdrenoClock();
            }
            case 2: {
                return readMaliClock();
            }
            default: {
                return null;
            }
        }
    }


    /**
     * Parses the file's first line, returning -1 if opening, reading or parsing throws.
     */
    private static int readIntFromFile(String filePath) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(filePath)));
            return IntParser.parseInt(reader.readLine());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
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
     * Same steps as readIntFromFile; used for the maximum clock.
     */
    private static int readIntFromFileFallback(String filePath) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(filePath)));
            return IntParser.parseInt(reader.readLine());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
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
     * 获取高通GPU时钟信息
     *
     * @return GPU时钟信息
     */
    private static GpuClock readAdrenoClock() {
        GpuClock result = new GpuClock();
        result.currentClock = readIntFromFile("/sys/class/kgsl/kgsl-3d0/gpuclk");
        result.maxClock = readIntFromFileFallback("/sys/class/kgsl/kgsl-3d0/max_gpuclk");
        // A result is dropped only when both reads failed; a single failed field stays -1, which
        // the integer division turns into 0.
        if (result.currentClock != -1 || result.maxClock != -1) {
            // Divides by 1000000 to give MHz: 585000000 becomes 585.
            result.currentClock /= 1000000;
            result.maxClock /= 1000000;
            return result;
        } else {
            return null;
        }
    }

    /**
     * 获取Mali GPU时钟信息
     *
     * @return GPU时钟信息
     */
    private static GpuClock readMaliClock() {
        GpuClock result = new GpuClock();
        result.currentClock = readIntFromFile("/sys/class/misc/mali0/device/clock");
        result.maxClock = readIntFromFileFallback("/sys/class/misc/mali0/device/dvfs_table");
        // Values are kept unscaled, and a failed field stays -1.
        if (result.currentClock != -1 || result.maxClock != -1) {
            return result;
        } else {
            return null;
        }
    }

}
