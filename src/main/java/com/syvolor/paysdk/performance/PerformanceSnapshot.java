/*
 * Mutable holder for one set of readings, filled through its setters by PerformanceProbe. Memory
 * sizes are in MB, and doubles arrive rounded to two decimals. GPU clocks are ints whose unit
 * depends on which reader produced them. The two GPU flags can only be switched on, so false means
 * the matching reader returned nothing for this snapshot.
 */
package com.syvolor.paysdk.performance;

/**
 * 性能快照数据模型
 */
public final class PerformanceSnapshot {

    // 电池电量
    private double batteryLevel;
    // 电池温度
    private double batteryTemperature;
    // 电池状态
    private String batteryStatus;
    // CPU使用率
    private double cpuUsage;
    // 进程CPU使用率
    private double processCpuUsage;
    // 总内存(MB)
    private double totalMemory;
    // 已用内存(MB)
    private double systemUsedMemory;
    // 可用内存(MB)
    private double reclaimableMemory;
    // App PSS(MB)
    private double appPss;

    // App USS(MB)
    private double appUss;

    // GPU时钟
    private int gpuClock;
    // GPU最大时钟
    private int gpuMaxClock;
    // GPU使用率
    private double gpuUsage;
    // GPU时钟数据是否可采集
    private boolean gpuClockAvailable;
    // GPU使用率信息是否可采集
    private boolean gpuAvailable;
    // 其他标识
    private int flags;

    /**
     * Total private dirty memory of the process in MB, negative when the probe could not query it.
     */
    public final double getAppUss() {
        return appUss;
    }

    public final void setAppUss(double appUss) {
        this.appUss = appUss;
    }

    public final boolean isGpuAvailable() {
        return gpuAvailable;
    }

    /**
     * Takes no value: the flag only moves from false to true, and a new snapshot starts false.
     */
    public final void setGpuAvailable() {
        this.gpuAvailable = true;
    }

    public final boolean isGpuClockAvailable() {
        return gpuClockAvailable;
    }

    /**
     * Set when the GPU clock reader returned data.
     */
    public final void setGpuClockAvailable() {
        this.gpuClockAvailable = true;
    }

    public final int getFlags() {
        return this.flags;
    }

    /**
     * Set by the probe to the onlineCpus count from CpuCounter.
     */
    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final double getProcessCpuUsage() {
        return this.processCpuUsage;
    }

    public final void setProcessCpuUsage(double processCpuUsage) {
        this.processCpuUsage = processCpuUsage;
    }

    public final double getBatteryLevel() {
        return this.batteryLevel;
    }

    public final void setBatteryLevel(double batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public final double getBatteryTemperature() {
        return this.batteryTemperature;
    }

    public final void setBatteryTemperature(double batteryTemperature) {
        this.batteryTemperature = batteryTemperature;
    }

    public final String getBatteryStatus() {
        return this.batteryStatus;
    }

    public final void setBatteryStatus(String batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public final double getCpuUsage() {
        return this.cpuUsage;
    }

    public final void setCpuUsage(double cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public final double getTotalMemory() {
        return this.totalMemory;
    }

    public final void setTotalMemory(double totalMemory) {
        this.totalMemory = totalMemory;
    }

    public final double getSystemUsedMemory() {
        return this.systemUsedMemory;
    }

    /**
     * Total minus free, buffers and cached, in MB.
     */
    public final void setSystemUsedMemory(double systemUsedMemory) {
        this.systemUsedMemory = systemUsedMemory;
    }

    public final double getReclaimableMemory() {
        return this.reclaimableMemory;
    }

    /**
     * Free plus buffers plus cached, in MB.
     */
    public final void setReclaimableMemory(double reclaimableMemory) {
        this.reclaimableMemory = reclaimableMemory;
    }

    /**
     * Total PSS of the process in MB; 0 when the pid check failed.
     */
    public final double getAppPss() {
        return this.appPss;
    }

    public final void setAppPss(double appPss) {
        this.appPss = appPss;
    }

    public final int getGpuClock() {
        return this.gpuClock;
    }

    /**
     * MHz from the kgsl files, the unscaled value from the mali0 files; 0 or -1 can mark a failed
     * read.
     */
    public final void setGpuClock(int clock) {
        this.gpuClock = clock;
    }

    public final int getGpuMaxClock() {
        return this.gpuMaxClock;
    }

    /**
     * Same units as the current clock.
     */
    public final void setGpuMaxClock(int maxClock) {
        this.gpuMaxClock = maxClock;
    }

    public final double getGpuUsage() {
        return this.gpuUsage;
    }

    /**
     * Whole-number percentage from either source, stored as a double.
     */
    public final void setGpuUsage(double gpuUsage) {
        this.gpuUsage = gpuUsage;
    }

}
