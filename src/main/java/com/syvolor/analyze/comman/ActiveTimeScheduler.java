/*
 * Tracks how long the session has been active on a dedicated looper thread and reports it as a
 * "timeScheduler" analytics event. start records the start time, reads the reporting cycle count
 * from config, and starts a thread whose handler re-posts a message to itself after each interval.
 * Each tick adds the interval to activeTime, reports on every schedulerTime-th tick and runs the
 * task set through setTask, if any. start also sends one report right away, on the caller's
 * thread.
 */
package com.syvolor.analyze.comman;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvevex.common.util.LogUtil;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.config.SyvolorConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录用户在游戏里的在线时间
 */
public final class ActiveTimeScheduler {
    long startTime = 0;
    private long activeTime = 0;
    /**
     * Static, so it is set when the class loads, not when start is called; it is sent as startTime
     * in every report.
     */
    private static long  launchTime = System.currentTimeMillis();
    /**
     * Tick period in milliseconds: 10 s at first, raised to 60 s once more than two minutes have
     * passed since start.
     */
    volatile long intervalMs = 10000;
    private int schedulerTime = 1;
    private int cycle = 0;
    static final class InstanceHolder {
        static ActiveTimeScheduler instance = new ActiveTimeScheduler();
    }

    public static ActiveTimeScheduler getInstance() {
        return ActiveTimeScheduler.InstanceHolder.instance;
    }

    Handler handler;
    Thread thread;
    volatile Runnable task;

    public final void start(final Context context) {

        startTime = System.currentTimeMillis();
        // Report divisor: with 3, reports go out on ticks 3, 6, 9 and so on. It must be nonzero,
        // because the modulo below throws ArithmeticException on zero.
        schedulerTime = SyvolorConfig.getSchedulerTime(context);
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // prepare must run before the Handler is built, so that the no-argument Handler
                // binds to this thread's looper; loop then blocks here and dispatches the
                // messages.
                Looper.prepare();
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Grows by the scheduled interval, not by measured elapsed time.
                        activeTime += intervalMs;
                        cycle++;
                        LogUtil.d("schedulerThread run:" + System.currentTimeMillis() + " startTime:" + startTime);
                        if (cycle % schedulerTime == 0) {
                            logActiveTime(context, launchTime,activeTime);
                        }
                        LogUtil.d("cycle: " + cycle);
                        LogUtil.d("activeTime: " + activeTime);
                        try {
                            if (null != task) {
                                task.run();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The 10000 check makes the switch happen only once: a tick more than 120
                        // s after start schedules the next one 60000 ms out.
                        if ((10000 == intervalMs) && (System.currentTimeMillis() - startTime > 1000 * 60 * 2)) {
                            intervalMs = 60000;
                        }
                        handler.sendEmptyMessageDelayed(1, intervalMs);
                    }

                };
                // Starts the chain; each handleMessage posts the next message, so ticks continue
                // for as long as the loop runs.
                handler.sendEmptyMessageDelayed(1, intervalMs);
                Looper.loop();
            }
        });
        thread.start();
        // Runs right after the thread starts, so activeTime is normally still 0 in this report.
        logActiveTime(context, launchTime,activeTime);
    }

    private static void logActiveTime(final Context context,final long startTimeLocal,final long activeTimeLocal) {
        try {
            if (SyvolorConfig.isLogScheduler(context)) {
                // 记录玩家活动时间
                Map<String, Object> params = new HashMap(4);
                params.put("activeTime", activeTimeLocal);
                params.put("startTime", startTimeLocal);
                AnalyticsReporter.getInstance().reportEvent(context, "timeScheduler", params);
                LogUtil.d("log activeTime: " + activeTimeLocal + " startTime: " + startTimeLocal);
            }
        } catch (Exception e) {

        }
    }

    public final void setTask(Runnable task) {
        this.task = task;
    }
}
