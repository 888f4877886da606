/*
 * Builds one PerformanceSnapshot of battery, CPU, memory and GPU readings. collectSnapshot works
 * synchronously and blocks for at least both 360 ms CPU samples. collectAsync runs it on a new
 * thread and posts either the snapshot or the caught exception to the callback on the main thread.
 * Battery figures come from the shared BatteryUtil, so they show only what its receiver has
 * already recorded. Each double is rounded to two decimals before it is stored.
 */
package com.syvolor.paysdk.performance;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import com.lanvevex.common.system.ThreadUtil2;
import com.syvolor.paysdk.performance.cpu.CpuCounter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class PerformanceProbe {

    /**
     * collectAsync calls one of these on the main thread once collection returns or throws an
     * Exception.
     */
    public interface PerformanceCallback {

        void onError(Exception e);

        void onSuccess(PerformanceSnapshot snapshot);

    }

    public static void collectAsync(final Context context, final PerformanceCallback callback) {
        ThreadUtil2.runInNewThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final PerformanceSnapshot snapshot = collectSnapshot(context);
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(snapshot);
                        }
                    });
                } catch (final Exception e) {
                    // Logged with an empty tag and message before being passed on.
                    Log.e("", "", e);
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }

    public static PerformanceSnapshot collectSnapshot(Context context) {
        PerformanceSnapshot snapshot = new PerformanceSnapshot();

        // 电池信息
        final double batteryLevel = BatteryUtil.getInstance(context).getLevel();
        final double batteryTemperature = BatteryUtil.getInstance(context).getTemperature();
        final String batteryStatus = BatteryUtil.describeStatus(BatteryUtil.getInstance(context).getStatus());

        // CPU信息
        final double systemCpuUsage = CpuMonitor.getSystemCpuUsage();
        // Starts only after the system sample ends, so the two take at least 720 ms together.
        final double processCpuUsage = CpuMonitor.getProcessCpuPercent();

        // 应用占用内存信息(PSS)
        int myPid = android.os.Process.myPid();
        long[] pssInfo = new long[3];
        // A negative pid leaves all three PSS values at 0.
        if (myPid >= 0) {
            Debug.MemoryInfo memoryInfo = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                    .getProcessMemoryInfo(new int[]{myPid})[0];
            pssInfo[0] = memoryInfo.nativePss;
            pssInfo[1] = memoryInfo.dalvikPss;
            pssInfo[2] = memoryInfo.getTotalPss();
        } else {
            pssInfo[0] = 0L;
            pssInfo[1] = 0L;
            pssInfo[2] = 0L;
        }

        // Debug.MemoryInfo sizes are in kB: a total PSS of 153600 gives 150.0 MB.
        double appPssMB = (double) pssInfo[2] / 1024.0; // KB 转为 MB

        // 手机总内存大小
        long[] meminfo = MemInfoReader.readMemInfo();
        double totalMemory = (double) meminfo[0] / 1024.0;

        // 手机已使用内存
        long[] memInfo = MemInfoReader.readMemInfo();
        // Each readMemInfo call is a fresh read. Used is total minus free, buffers and cached:
        // 3809244 − 500000 − 100000 − 1200000 = 2009244 kB, about 1962.15 MB.
        double usedMemory = (double) (memInfo[0] - memInfo[1] - memInfo[2] - memInfo[3]) / 1024.0; // KB 转为 MB

        // 手机剩余内存大小
        long[] memInfo2 = MemInfoReader.readMemInfo();
        // Free plus buffers plus cached from a third read, so used plus this need not equal
        // totalMemory exactly.
        double cachedMemory = (double) (memInfo2[1] + memInfo2[2] + memInfo2[3]) / 1024.0; // KB 转为 MB

        // 手机应用内存中USS
        long uss;
        if (context == null) {
            Log.e("getUss", "contextnull");
            uss = -1L;
        } else {
            int ussPid = android.os.Process.myPid();
            if (ussPid >= 0) {
                Debug.MemoryInfo ussInfo = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                        .getProcessMemoryInfo(new int[]{ussPid})[0];
                int totalPrivateDirty = ussInfo.getTotalPrivateDirty();
                int dalvikPrivateDirty = ussInfo.dalvikPrivateDirty;
                int nativePrivateDirty = ussInfo.nativePrivateDirty;
                int totalPss = ussInfo.getTotalPss();
                Log.e("getUss", "uss: " + totalPrivateDirty);
                Log.e("getUss", "pss: " + totalPss);
                // Total private dirty kB is taken as the USS value; the -1 of the other branches
                // gives a small negative MB figure.
                uss = totalPrivateDirty;
            } else {
                uss = -1L;
            }
        }
        double appUssMB = (double) uss / 1024.0; // KB 转为 MB


        // GPU参数信息
        GpuClock gpuClock = GpuClock.detectGpuClock();
        // Uses the source GpuUsage settled on at class initialisation.
        GpuUsage gpuUsage = GpuUsage.readUsage(GpuUsage.gpuSource);

        // 其他标志
        int flags = CpuCounter.detect().onlineCpus;

        // 固定使用'.'作小数点，保证结果可被Double.valueOf解析
        DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

        // Rounding example: a temperature of 31.200000000000003 is stored as 31.2, and a usage of
        // 33.3333 as 33.33.
        snapshot.setBatteryLevel(roundTo2Decimals(decimalFormat, batteryLevel));
        snapshot.setBatteryTemperature(roundTo2Decimals(decimalFormat, batteryTemperature));
        snapshot.setBatteryStatus(batteryStatus);
        snapshot.setCpuUsage(roundTo2Decimals(decimalFormat, systemCpuUsage));
        snapshot.setProcessCpuUsage(roundTo2Decimals(decimalFormat, processCpuUsage));
        snapshot.setAppPss(roundTo2Decimals(decimalFormat, appPssMB));
        snapshot.setTotalMemory(roundTo2Decimals(decimalFormat, totalMemory));
        snapshot.setSystemUsedMemory(roundTo2Decimals(decimalFormat, usedMemory));
        snapshot.setReclaimableMemory(roundTo2Decimals(decimalFormat, cachedMemory));
        snapshot.setAppUss(roundTo2Decimals(decimalFormat, appUssMB));

        // GPU fields and flags are set only when a reader returned data; otherwise they keep 0 and
        // false. Clocks are stored unrounded.
        if (gpuClock != null) {
            snapshot.setGpuClock(gpuClock.currentClock);
            snapshot.setGpuMaxClock(gpuClock.maxClock);
            snapshot.setGpuClockAvailable();
        }
        if (gpuUsage != null) {
            snapshot.setGpuUsage(roundTo2Decimals(decimalFormat, gpuUsage.gpuUsagePercent));
            snapshot.setGpuAvailable();
        }

        snapshot.setFlags(flags);
        return snapshot;
    }

    /**
     * Rounds by formatting and parsing back: 0.126 gives "0.13" and then 0.13. The '.' separator
     * fixed above keeps the text parseable in any default locale.
     */
    private static double roundTo2Decimals(DecimalFormat decimalFormat, double val) {
        return Double.valueOf(decimalFormat.format(val));
    }
}
