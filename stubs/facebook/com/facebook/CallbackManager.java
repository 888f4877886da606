// Stand-in for the Facebook Android SDK (outside sign-in service) used by this SDK's code.
// No activity is opened for a login or a dialog: results go straight to the callback registered
// for their request code, posted to the main thread, so onActivityResult has nothing to hand on.
package com.facebook;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManager {

    /** The manager that last registered a callback for each request code. */
    private static final Map<Integer, CallbackManager> lastRegistered = new HashMap<>();

    private final Map<Integer, FacebookCallback> callbacks = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Stand-in: a later callback for the same request code replaces the earlier one. */
    public void registerCallback(int requestCode, FacebookCallback callback) {
        synchronized (lastRegistered) {
            callbacks.put(requestCode, callback);
            lastRegistered.put(requestCode, this);
        }
    }

    /**
     * Stand-in: on the main thread, hands result to the callback registered for requestCode:
     * null cancels, a FacebookException is an error, anything else a success.
     */
    @SuppressWarnings("unchecked")
    public static void deliver(final int requestCode, final Object result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback callback;
                synchronized (lastRegistered) {
                    CallbackManager manager = lastRegistered.get(requestCode);
                    callback = manager != null ? manager.callbacks.get(requestCode) : null;
                }
                if (callback == null)
                    return;
                if (result == null)
                    callback.onCancel();
                else if (result instanceof FacebookException)
                    callback.onError((FacebookException) result);
                else
                    callback.onSuccess(result);
            }
        });
    }
}
