/*
 * Keeps one static list of lifecycle listeners and fans each resume, pause, start or stop event
 * out to all of them in registration order. Every access synchronizes on the list itself.
 */
package com.syvolor.paysdk.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class LifecycleDispatcher {
    /**
     * Guarded by its own monitor. Dispatch holds that lock while calling listeners.
     */
    private static List<AppLifecycleListener> listeners = new ArrayList<AppLifecycleListener>();

    /**
     * Duplicates are allowed, and a listener added twice is called twice per event.
     */
    public static void addListener(AppLifecycleListener object) {
        synchronized (listeners) {
            listeners.add(object);
        }
    }

    /**
     * Removes one occurrence, matched by equals. Removing an absent listener does nothing.
     */
    public static void removeListener(AppLifecycleListener object) {
        synchronized (listeners) {
            listeners.remove(object);
        }
    }

    public static void flushListeners() {
        synchronized (listeners) {
            for (AppLifecycleListener listener : listeners) {
            }
        }
    }

    /**
     * A listener must not add or remove listeners from inside a callback. The lock is reentrant,
     * so the change would go through and the loop's iterator would then throw
     * ConcurrentModificationException.
     */
    public static void dispatchResume(Context context) {
        synchronized (listeners) {
            for (AppLifecycleListener listener : listeners) {
                listener.onResume(context);
            }
        }
    }

    public static void dispatchPause(Context context) {
        synchronized (listeners) {
            for (AppLifecycleListener listener : listeners) {
                listener.onPause(context);
            }
        }
    }

    public static void dispatchStart(Context context) {
        synchronized (listeners) {
            for (AppLifecycleListener listener : listeners) {
                listener.onStart(context);
            }
        }
    }

    public static void dispatchStop(Context context) {
        synchronized (listeners) {
            for (AppLifecycleListener listener : listeners) {
                listener.onStop(context);
            }
        }
    }

}
