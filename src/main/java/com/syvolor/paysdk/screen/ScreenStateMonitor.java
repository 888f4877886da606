/*
 * Watches screen-on, screen-off and unlock broadcasts and forwards each one to a
 * ScreenStateListener. startMonitoring stores the listener, registers the inner ScreenReceiver on
 * the context, and reports the current screen state once right away. The receiver then reads the
 * shared listener field on every broadcast. stopMonitoring unregisters that same receiver, and
 * Android throws if a receiver was never registered, so stopMonitoring must come after
 * startMonitoring.
 */
package com.syvolor.paysdk.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * 屏幕状态监控
 *
 */
public final class ScreenStateMonitor {

    private ScreenStateListener listener;

    private Context context;

    /**
     * A single receiver is created in the constructor, so the object registered in startMonitoring
     * is the same one that stopMonitoring unregisters.
     */
    private ScreenReceiver receiver;

    public ScreenStateMonitor(Context context) {
        this.context = context;
        this.receiver = new ScreenReceiver();
    }

    /**
     * 开始监听
     */
    public final void startMonitoring(ScreenStateListener listener) {
        // The listener is stored before registering because ScreenReceiver reads this field
        // whenever a broadcast arrives.
        this.listener = listener;

        IntentFilter filter = new IntentFilter();
        // 监听屏幕点亮广播
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // 监听屏幕关闭广播
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // 监听屏幕点亮后是否解锁广播
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // 注册广播接收器
        context.registerReceiver(receiver, filter);

        // 主动通知一次当前的屏幕状态
        if (((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            if (this.listener != null) {
                this.listener.onScreenOn();
            }
        } else {
            if (this.listener != null) {
                this.listener.onScreenOff();
            }
        }
    }

    /**
     * 停止监听
     */
    public final void stopMonitoring() {
        if (context != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * 屏幕事件监听器
     *
     */
    public interface ScreenStateListener {
        /**
         * 屏幕解锁
         */
        void onUserPresent();

        /**
         * 屏幕打开
         */
        void onScreenOn();

        /**
         * 屏幕关闭
         */
        void onScreenOff();
    }

    /**
     * 用于监听屏幕状态的广播
     *
     */
    private final class ScreenReceiver extends BroadcastReceiver {
        /**
         * Holds the action of the most recent broadcast and is read only inside onReceive.
         */
        private String lastAction = null;

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any exception is swallowed, including one thrown by the listener or caused by a null
            // listener, so a broadcast never propagates an error.
            try {
                lastAction = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                    /* 监听到屏幕被点亮了的事件 */
                    listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                    /* 监听到屏幕被关闭了的事件 */
                    listener.onScreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
                    /* 监听到屏幕被点亮后是否解锁了 */
                    listener.onUserPresent();
                }
            } catch (Exception ex) {
            }
        }
    }

}
