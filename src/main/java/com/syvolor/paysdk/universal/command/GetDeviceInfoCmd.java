/*
 * Reports device performance figures gathered by PerformanceProbe. getDeviceInfo starts the
 * collection and sends the snapshot's battery, CPU and memory values plus flags to the result
 * caller. The three GPU values are added only when the snapshot says they are available. A
 * collection error is reported through failed.
 */
package com.syvolor.paysdk.universal.command;

import com.syvolor.paysdk.performance.PerformanceProbe;
import com.syvolor.paysdk.performance.PerformanceSnapshot;
import com.syvolor.paysdk.universal.BaseUniversalCmd;
import com.syvolor.paysdk.universal.annotation.CommandMethod;
import com.syvolor.paysdk.universal.annotation.UniversalCommand;
import com.syvolor.paysdk.universal.inteface.GetDeviceInfoInterface;

@UniversalCommand(name = "get_device_info")
public class GetDeviceInfoCmd extends BaseUniversalCmd<GetDeviceInfoInterface> {
    @Override
    protected void handleParams(String cmdJson) {

    }

    @Override
    protected void handleExt(String cmdJson) {

    }

    @CommandMethod()
    public void getDeviceInfo() {
        // Values come back through the callback, so the result is delivered from onSuccess or
        // onError rather than from this method.
        PerformanceProbe.collectAsync(getContext(), new PerformanceProbe.PerformanceCallback() {
            @Override
            public void onSuccess(PerformanceSnapshot snapshot) {
                // Both checks must pass. If either the GPU or its clock is unavailable,
                // succeedData is sent without gpuClock, gpuMaxClock and gpuUsage.
                if (snapshot.isGpuClockAvailable() && snapshot.isGpuAvailable()) {
                    getResultCalller().succeedDataWithGpu(
                            "Succeeded",
                            snapshot.getBatteryLevel(),
                            snapshot.getBatteryTemperature(),
                            snapshot.getBatteryStatus(),
                            snapshot.getCpuUsage(),
                            snapshot.getProcessCpuUsage(),
                            snapshot.getTotalMemory(),
                            snapshot.getSystemUsedMemory(),
                            snapshot.getReclaimableMemory(),
                            snapshot.getAppPss(),
                            snapshot.getAppUss(),
                            snapshot.getGpuClock(),
                            snapshot.getGpuMaxClock(),
                            snapshot.getGpuUsage(),
                            snapshot.getFlags()
                    );
                } else {
                    getResultCalller().succeedData(
                            "Succeeded",
                            snapshot.getBatteryLevel(),
                            snapshot.getBatteryTemperature(),
                            snapshot.getBatteryStatus(),
                            snapshot.getCpuUsage(),
                            snapshot.getProcessCpuUsage(),
                            snapshot.getTotalMemory(),
                            snapshot.getSystemUsedMemory(),
                            snapshot.getReclaimableMemory(),
                            snapshot.getAppPss(),
                            snapshot.getAppUss(),
                            snapshot.getFlags()
                    );
                }
            }
            @Override
            public void onError(Exception e) {
                // Every collection error is reported under the same "unknown" label, with the
                // exception attached.
                getResultCalller().failed("unknown", e);
            }
        });
    }
}
