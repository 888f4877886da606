package com.syvolor.device.idfa;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.lanvevex.common.util.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the device's advertising id from the Play services advertising-id service, bound by its
 * intent and read over its binder. Null when the service is missing or does not answer within 3 s,
 * and on the main thread, which must not block on the binding.
 */
public final class IdfaFetcher {
    private static IdfaFetcher instance;
    private final Context context;

    private IdfaFetcher(Context context) {
        this.context = context;
    }

    public static synchronized IdfaFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new IdfaFetcher(context.getApplicationContext());
        }
        return instance;
    }

    public String fetch() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.d("IdfaFetcher: not on the main thread");
            return null;
        }
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            IBinder binder = binders.poll(3, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                data.recycle();
                reply.recycle();
            }
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        } finally {
            try {
                context.unbindService(connection);
            } catch (Exception e) {
                // never bound
            }
        }
    }
}
