/*
 * Turns activity resume and pause calls into app start and end signals with a 600 ms grace period.
 * onPause records the time and schedules an end callback. A resume within the window cancels that
 * callback and, because the gap is under the timeout, fires no start, so quick switches between
 * screens count as one visit. The default listener dispatches game_start or game_end and opens or
 * closes the SessionTracker session.
 */
package com.base.analytics.lifecycle2;

import com.base.analytics.tracking.EventDispatcher;
import com.base.analytics.tracking.SessionTracker;
import com.base.analytics.util.HandlerUtils;
import com.base.analytics.util.Logger;

public class ForegroundTracker {
    private Runnable pendingPauseTask = null;
    private long pauseTimeMillis = 0L;
    private int timeoutMillis = 600;

    public void onResume() {
        if (this.pendingPauseTask != null) {
            HandlerUtils.removeCallbacks(this.pendingPauseTask);
        }

        // A start fires only when at least timeoutMillis has passed since the last pause. The very
        // first resume qualifies because pauseTimeMillis starts at 0.
        if (System.currentTimeMillis() - this.pauseTimeMillis >= (long)this.timeoutMillis) {
            if (this.listener != null) {
                this.listener.onAppStart();
            }
        }

    }

    public void setListener(ForegroundTracker.LifecycleListener listener) {
        this.listener = listener;
    }

    public void onPause() {
        this.pauseTimeMillis = System.currentTimeMillis();
        // Each pause replaces the stored task reference, and onResume removes only the most recent
        // one.
        this.pendingPauseTask = new Runnable() {
            @Override
            public void run() {
                if (ForegroundTracker.this.listener != null) {
                    ForegroundTracker.this.listener.onAppEnd();
                }

            }
        };
        HandlerUtils.postDelayed(this.pendingPauseTask, this.timeoutMillis);
    }

    ForegroundTracker.LifecycleListener listener = new ForegroundTracker.LifecycleListener() {
        @Override
        public void onAppStart() {
            Logger.debug("XXLOG: onAppStart");
            EventDispatcher.dispatch("game_start",null);
            SessionTracker.getInstance().startSession();
        }

        @Override
        public void onAppEnd() {
            Logger.debug("XXLOG: onAppEnd");
            EventDispatcher.dispatch("game_end",null);
            SessionTracker.getInstance().endSession();
        }
    };

    interface LifecycleListener {
        void onAppStart();

        void onAppEnd();
    }
}
