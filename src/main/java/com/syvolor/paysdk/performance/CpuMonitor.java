/*
 * Measures CPU load by reading tick counters from /proc twice, 360 ms apart, and comparing the
 * deltas. getSystemCpuUsage uses the aggregate line of /proc/stat alone. getProcessCpuPercent uses
 * readCpuTimes to pair that total with this process's own ticks from /proc/<pid>/stat. Each call
 * blocks its thread for at least the sampling interval.
 */
package com.syvolor.paysdk.performance;

import com.syvolor.paysdk.performance.util.DecimalUtil;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Cpu使用率精确计算
 */
public class CpuMonitor {
    private final static String TAG = CpuMonitor.class.getSimpleName();

    /**
     * Returns 0.0 if /proc/stat cannot be read; only IOException is caught, so a malformed line
     * throws to the caller.
     */
    public static double getSystemCpuUsage() {
        double cpuUsageRate = 0.0d;
        try {
            RandomAccessFile statFile = new RandomAccessFile("/proc/stat", "r");
            // The aggregate line reads "cpu" then two spaces, so splitting on one space leaves an
            // empty token at index 1, and user, nice, system, idle, iowait, irq, softirq sit at
            // indices 2 to 8.
            String[] toks = statFile.readLine().split(" ");
            //1st cpu state
            double cpuIdleTime1 = Double.parseDouble(toks[5]);
            Double cpuUsedTime1 = Double.parseDouble(toks[2]) + Double.parseDouble(toks[3]) +
                    Double.parseDouble(toks[4]) + Double.parseDouble(toks[6]) + Double.parseDouble(toks[8]) +
                    Double.parseDouble(toks[7]);
            try {
                Thread.sleep(360);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rewinds the still-open file to take the second sample from its first line.
            statFile.seek(0);
            String load = statFile.readLine();
            statFile.close();
            toks = load.split(" ");
            //2nd cpu state
            double cpuIdleTime2 = Double.parseDouble(toks[5]);
            double cpuUsedTime2 = Double.parseDouble(toks[2]) + Double.parseDouble(toks[3]) +
                    Double.parseDouble(toks[4]) + Double.parseDouble(toks[6]) + Double.parseDouble(toks[8]);
            // Adding irq back makes cpuAllTime2 the same six-field busy sum as cpuUsedTime1, so
            // the rate is 100 × busy delta / (busy delta + idle delta): busy 1000→1060 and idle
            // 4000→4140 give 100×60/200 = 30.
            Double cpuAllTime2 = Double.parseDouble(toks[7]) + cpuUsedTime2;
            //cpu using rate
            cpuUsageRate = DecimalUtil.divide(
                    100 * (cpuAllTime2 - cpuUsedTime1),
                    cpuAllTime2 + cpuIdleTime2 - (cpuIdleTime1 + cpuUsedTime1));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return cpuUsageRate;
    }

    /**
     * Share of all ticks spent in this process, times 100: total up 200 and process up 10 gives
     * 5.0. An unchanged total, as when both reads fail and return zeros, gives 0 rather than
     * dividing by zero.
     */
    public static double getProcessCpuPercent() {
        long[] cpuTimeStart = readCpuTimes();
        try {
            Thread.sleep(360);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        long[] cpuTimeEnd = readCpuTimes();
        double result = 0;
        if (cpuTimeEnd[0] == cpuTimeStart[0]) {
            result = 0;
        } else {
            result = ((double) (cpuTimeEnd[1] - cpuTimeStart[1]) / (double) (cpuTimeEnd[0] - cpuTimeStart[0])) * 100;
        }
        return result;
    }

    /**
     * Returns {total ticks, process ticks}; a failure is printed and leaves any value not yet
     * computed at 0.
     */
    private static long[] readCpuTimes() {
        long allCpuTime = 0L;
        long appCpuTime = 0L;
        RandomAccessFile mProcStatFile = null;
        RandomAccessFile mAppStatFile = null;
        try {
            mProcStatFile = new RandomAccessFile("/proc/stat", "r");
            mAppStatFile = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/stat", "r");

            String cpuInfo = mProcStatFile.readLine();
            String appInfo = mAppStatFile.readLine();
            String[] cpuInfoValues = cpuInfo.split(" ");
            String[] appInfoValues = appInfo.split(" ");
            allCpuTime = Long.parseLong(cpuInfoValues[2]) + Long.parseLong(cpuInfoValues[3])
                    + Long.parseLong(cpuInfoValues[4]) + Long.parseLong(cpuInfoValues[5])
                    + Long.parseLong(cpuInfoValues[6]) + Long.parseLong(cpuInfoValues[7])
                    + Long.parseLong(cpuInfoValues[8]);

            // Indices 13 and 14 of the per-process stat line are utime and stime.
            appCpuTime = Long.parseLong(appInfoValues[13]) + Long.parseLong(appInfoValues[14]);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mProcStatFile != null) {
                try {
                    mProcStatFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mAppStatFile != null) {
                try {
                    mAppStatFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new long[]{allCpuTime, appCpuTime};
    }

}
