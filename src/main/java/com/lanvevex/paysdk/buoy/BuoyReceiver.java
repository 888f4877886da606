/*
 * On any broadcast, starts a new thread that calls rescheduleAll on the LocalPushManager for the
 * application context, so onReceive returns without waiting for that work.
 */
package com.lanvevex.paysdk.buoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvevex.common.system.ThreadUtil2;
import com.syvolor.bridge.LocalPushManager;

public class BuoyReceiver extends BroadcastReceiver {
    public BuoyReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        ThreadUtil2.runInNewThread(new Runnable() {
            @Override
            public void run() {
                try{
                    LocalPushManager.getInstance(context.getApplicationContext()).rescheduleAll("BuoyReceiver-onReceive");
                }catch (Exception e){
                    // Failures are printed and dropped so they do not escape the background
                    // thread.
                    e.printStackTrace();
                }
            }
        });
    }
}
