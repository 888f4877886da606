/*
 * A service with no work of its own, since onCreate only calls the superclass.
 */
package com.lanvevex.paysdk.buoy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class BuoyService extends Service {
    public BuoyService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();


    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to it.
        return null;
    }
}
