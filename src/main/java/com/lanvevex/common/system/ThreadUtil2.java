/*
 * Thread helpers built on the main Looper captured at class load: they detect the main thread,
 * post work to it or to the caller's own Looper, or start a plain thread.
 */
package com.lanvevex.common.system;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil2 {
    private static Handler mainHandler;
    private static Thread mainThread;
    
    static {
        Looper mainLooper = Looper.getMainLooper();
        mainThread = mainLooper.getThread();
		mainHandler = new Handler(mainLooper);
    }

    public static boolean isMainThread(){
        return mainThread == Thread.currentThread();
    }
    
	public static void postOnCurrentLooper(Runnable r){
		// The calling thread must have a prepared Looper, because Looper.myLooper() returns null
		// otherwise.
		new Handler(Looper.myLooper()).post(r);
	}
	
    public static void postOnCurrentLooperDelayed(Runnable r, long delayMillis) {
        new Handler(Looper.myLooper()).postDelayed(r, delayMillis);
    }
    
	public static void runOnMainThread(Runnable r){
        // On the main thread the runnable runs at once, synchronously; from any other thread it is
        // queued and runs later.
        if (isMainThread()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
	}

	public static void postOnMainThreadDelayed(Runnable r, long delayMillis) {
		mainHandler.postDelayed(r, delayMillis);
	}
	
	public static void runInNewThread(Runnable r){
		new Thread(r).start();
	}
}
