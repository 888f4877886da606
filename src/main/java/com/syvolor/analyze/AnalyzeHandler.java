/*
 * Runs analytics work on one background HandlerThread named analyzeThread. dispatch restores the
 * sent flag on the intent's event, then posts the intent with the application context as a
 * message. The thread's handler passes that message to AnalyticsReporter.handleServiceAction. The
 * thread is created lazily and re-created if it has stopped, and isAnalyzeThread lets callers
 * check whether they already run on it.
 */
package com.syvolor.analyze;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.syvolor.analyze.comman.Event;

public class AnalyzeHandler {

	private static HandlerThread handlerThread = null;
	private static Handler handler = null;

	private AnalyzeHandler() {
		ensureHandlerThread();
	}

	public static AnalyzeHandler getInstance() {
		return AnalyzeHandlerHolder.INSTANCE;
	}

	/**
	 * Matches by thread name, so any thread whose name contains analyzeThread counts.
	 */
	public static boolean isAnalyzeThread() {
		return Thread.currentThread().getName().contains("analyzeThread");
	}

	private void ensureHandlerThread() {
		// Double-checked under the class lock so concurrent callers create one live thread and
		// handler rather than several.
		if (null == handlerThread || !handlerThread.isAlive()) {
			synchronized (AnalyzeHandler.class) {
				if (null == handlerThread || !handlerThread.isAlive()) {
					handlerThread = new HandlerThread("analyzeThread");
					handlerThread.start();
					handler = new Handler(handlerThread.getLooper()) {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
                            AnalyzeMessage analyzeMsg = (AnalyzeMessage) msg.obj;
                            AnalyticsReporter.AnalyticsReporterHolder.INSTANCE.handleServiceAction(analyzeMsg.intent, analyzeMsg.context);
						}
					};
				}
			}
		}
	}

    public final void dispatch(Intent intent, Context context) {
        ensureHandlerThread();
        try {
        	Event event = intent.getParcelableExtra("analyze_event");
        	boolean isSent = intent.getBooleanExtra("analyze_oncheck", false);
			if (isSent) {
				event.markSent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
       // With a null context nothing is posted.
       if (context != null)    
        handler.sendMessage(handler.obtainMessage(101, new AnalyzeMessage(intent, context.getApplicationContext())));
    }

	static final class AnalyzeHandlerHolder {
		static AnalyzeHandler INSTANCE = new AnalyzeHandler();
	}

	final class AnalyzeMessage {

		Intent intent;
		Context context;

		public AnalyzeMessage(Intent intent, Context context) {
			this.intent = intent;
			this.context = context;
		}
	}

}
