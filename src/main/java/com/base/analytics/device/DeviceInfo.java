package com.base.analytics.device;

import android.content.Context;

import com.lanvevex.common.model.FingerInfo;

/**
 * The device description of the analytics events: the SDK's FingerInfo of the app set by init.
 * It is ready at once, so a listener is called as soon as it is added.
 */
public final class DeviceInfo {

    public interface DeviceInfoListener {
        void onDeviceInfoReady(DeviceInfo deviceInfo);
    }

    private static final DeviceInfo INSTANCE = new DeviceInfo();
    private Context context;

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public String getDeviceInfo() {
        return FingerInfo.getFinger(context).toJson();
    }

    public String getIdfa() {
        return FingerInfo.getFinger(context).getIdfa();
    }

    public String getAndroidId(Context context) {
        return FingerInfo.getFinger(context).getAndroid_id(context);
    }

    public void addListener(Context context, DeviceInfoListener listener) {
        listener.onDeviceInfoReady(this);
    }
}
