/*
 * Holds tasks that run on the main thread once the app has stayed paused for one second.
 * registerLifecycleListener turns activity lifecycle events into shared static flags. onPause
 * clears resumed and posts a delayed message 100, while onResume sets resumed, so the handler
 * drains the queue only if no resume came in between. runPendingTasks drains the same queue at
 * once on the calling thread. The handler exists only after getInstance has run, so a pause seen
 * before that schedules nothing.
 */
package com.syvolor.fcm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.download.AppLifecycleListener;
import com.syvolor.paysdk.download.LifecycleDispatcher;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class MainThreadTaskQueue {
    static Handler mainHandler = null;
    static volatile boolean resumed = false;
    static volatile boolean stopped = false;
    /**
     * The queue is polled both by the main-thread handler and by runPendingTasks' caller. Because
     * a concurrent poll is atomic, each task goes to only one of them.
     */
    Queue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();
    static Context currentContext = null;

    private MainThreadTaskQueue() {
        Looper looper = Looper.getMainLooper();
        mainHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 100 is the delayed drain sent from onPause. resumed is read when the
                // message runs, so a resume within the delay skips the drain.
                if (msg.what == 100 && !resumed) {
                    Runnable r = null;
                    do {
                        r = tasks.poll();
                        if (r != null) {
                            r.run();
                        }
                    } while (r != null);
                }
            }
        };
    }

    static final class QueueHolder {
        static MainThreadTaskQueue instance = new MainThreadTaskQueue();
    }

    public static MainThreadTaskQueue getInstance() {
        return QueueHolder.instance;
    }

    /**
     * Each call registers a new listener, so repeated calls post one delayed message per listener
     * on every pause.
     */
    public static void registerLifecycleListener() {
        LifecycleDispatcher.addListener(new AppLifecycleListener() {
            @Override
            public void onResume(Context context) {
                LogUtil.d("ActivityLisener onActivityResume " + context.getClass().getName());
                resumed = true;
            }

            @Override
            public void onPause(Context context) {
                LogUtil.d("ActivityLisener onActivityPause " + context.getClass().getName());
                resumed = false;
                currentContext = context;
                if (mainHandler != null) {
                    mainHandler.sendMessageDelayed(mainHandler.obtainMessage(100), 1000);
                }
            }

            @Override
            public void onStop(Context context) {
                LogUtil.d("ActivityLisener onActivityStop " + context.getClass().getName());
                currentContext =context;
            }

            @Override
            public void onStart(Context context) {
                LogUtil.d("ActivityLisener onActivityDestroy " + context.getClass().getName());
                currentContext =context;
            }
        });
    }

    /**
     * Runs on the caller's thread until poll returns null, so tasks added during the loop also
     * run.
     */
    public final void runPendingTasks() {
        Runnable r = null;
        do {
            r = tasks.poll();
            if (r != null) {
                r.run();
            }
        } while (r != null);
    }
}
