/*
 * Keeps the latest battery level, temperature and status in one lazily created shared instance.
 * The nested BatteryReceiver writes these fields into its owner on each battery-changed broadcast,
 * and the getters read them back. Until a broadcast arrives, level and temperature read -1 and
 * status reads 0.
 */
package com.syvolor.paysdk.performance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 获取电池状态的工具类
 * <p/>
 * 此工具类是一个单例模式
 */
public class BatteryUtil {
    // Intent的电池状态
    private int status;
    // 温度
    private double temperature = -1;
    // 电量
    private double level = -1;
    // Context
    private Context context;

    private static String cachedStatusLabel = null;

    public final int getStatus() {
        return status;
    }

    public final double getTemperature() {
        return temperature;
    }

    public final double getLevel() {
        return level;
    }

    private BatteryUtil(Context mContext) {
        this.context = mContext;
    }

    private static BatteryUtil instance;

    /**
     * The Context from the first call is the one kept; later calls get the same instance whatever
     * they pass.
     */
    public static BatteryUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (BatteryUtil.class) {
                if (instance == null) {
                    instance = new BatteryUtil(context);
                }
            }
        }
        return instance;
    }

    public static class BatteryReceiver extends BroadcastReceiver {
        private BatteryUtil owner;

        public BatteryReceiver(BatteryUtil owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int rawLevel = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Integer division truncates before the store: raw 1 with scale 3 gives 33, and a
                // scale of 0 throws ArithmeticException.
                owner.level = rawLevel * 100 / scale;

                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                // The extra is in tenths of a degree, so 312 becomes about 31.2 and a missing
                // extra gives -0.1.
                owner.temperature = temp * 0.1;

                owner.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

                // Only a level of 100 passes this test, and it forces FULL even while charging.
                if (owner.level >= 99.99) {
                    owner.status = BatteryManager.BATTERY_STATUS_FULL;
                }
            }
        }
    }

    /**
     * DISCHARGING and NOT_CHARGING both give unplugged; any other code, such as the initial 0,
     * gives unknown.
     */
    public static String describeStatus(int batteryStatus) {
        if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
            return "charging";
        }
        if (batteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING
                || batteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            return "unplugged";
        }
        if (batteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
            return "full";
        }
        return "unknown";
    }

}
