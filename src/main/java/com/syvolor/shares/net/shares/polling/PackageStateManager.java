/*
 * Sets a repeating alarm that sends ACTION_ALARM, and also sends that broadcast once right away.
 * This happens only when the cached online config sets "awakeByOther" to true or the time since
 * the last recorded poll has reached the interval. The last poll time lives in the "sharesdk_pref"
 * preferences and is rewritten after each firing. The interval comes from OnlineConfig's cached
 * "getPushInterval" value.
 */
package com.syvolor.shares.net.shares.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.bridge.StubGateway;
import com.syvolor.shares.net.shares.OnlineConfig;

public final class PackageStateManager {

    static PackageStateManager instance = null;

    public static final String ACTION_ALARM = StubGateway.getInstance().getAction("com.lanvevex.sharesdk.alarm_Action");

    Context context;

    /**
     * Each call builds a new instance bound to the application context and stores it in the static
     * field.
     */
    public static PackageStateManager getInstance(Context context) {
        instance = new PackageStateManager(context.getApplicationContext());
        return instance;
    }

    private PackageStateManager(Context context) {
        this.context = context;
    }

    public void startPolling() {
        LogUtil.d("startPolling");
        long interval = getPollInterval();
        long lastPushTime = PrefsUtil.getLong(context, "sharesdk_pref", "ajlkadmdfmdf", 0);
        long now = System.currentTimeMillis();
        long calctime = now - lastPushTime;
        LogUtil.d("now=" + now + ", lastPushTime=" + lastPushTime + ", interval=" + calctime + ", setting_interval=" + interval
                + ", diff=" + (calctime - interval));
        String awakeByOther = OnlineConfig.getOnlineParam(this.context, "awakeByOther");
        // With the one-hour default, a last poll 50 minutes ago skips everything while 61 minutes
        // ago proceeds. On a first run the stored time is 0, so calctime is the current epoch time
        // and passes any normal interval.
        if ("true".equalsIgnoreCase(awakeByOther) || (calctime >= interval)) {
            LogUtil.d("ACTION_POLL_PUSH:" + ACTION_ALARM);
            Intent poll = new Intent(ACTION_ALARM);
            AlarmManager acmgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long pollInterval = 3 * AlarmManager.INTERVAL_HOUR;
            LogUtil.d("ReceiverAction :" + poll.toString() + " \n interval:" + pollInterval);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, poll, 0);
            // Clears any alarm set with an equal PendingIntent before the new one is set; it first
            // fires 3 s from now, then every three hours.
            acmgr.cancel(pi);
            if (pollInterval > 0) {
                acmgr.setRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + 3000, pollInterval, pi);
            } else {
                acmgr.set(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + 3000, pi);
            }
            context.sendBroadcast(poll);

            long curTime = System.currentTimeMillis();
            PrefsUtil.putLong(context, "sharesdk_pref", "ajlkadmdfmdf", curTime);

        }
    }

    private long getPollInterval() {
        String raw_interval = OnlineConfig.getOnlineParam(this.context, "getPushInterval");
        long interval = 3600000L;
        try {
            // The config value is in seconds, so "7200" gives 7200000 ms; a missing or non-numeric
            // value keeps the one-hour default.
            interval = Long.valueOf(raw_interval) * 1000L;
        } catch (Exception e) {
        }
        return interval;
    }

}
