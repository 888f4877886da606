package com.syvolor.bridge;

/**
 * @title: CallbackHub
 **/
public final class CallbackHub {
    ResultCallback listener = null;

    public static CallbackHub getInstance() {
        return CallbackHubHolder.instance;
    }

    /**
     * Does nothing when no listener has ever been set, and the data is dropped.
     */
    public final void dispatch(String data) {
        if (listener != null) {
            listener.onSuccess(data);
        }
    }

    public final void setListener(final ResultCallback listener) {
        // one-shot wrapper: after the first result the listener is released
        this.listener = new ResultCallback() {
            @Override
            public final void onSuccess(String data) {
                // Replaces itself with a wrapper around null before the call, so later results reach
                // nobody until a new listener is set, also one set by this listener.
                setListener(null);

                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public final void onError(Exception e) {
                setListener(null);

                if (listener != null) {
                    listener.onError(e);
                }
            }
        };
    }

    /**
     * The single shared instance, created on first access.
     */
    static final class CallbackHubHolder {
        static CallbackHub instance = new CallbackHub();
    }
}
