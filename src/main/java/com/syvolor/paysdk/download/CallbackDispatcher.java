/*
 * Relays download and unzip events from any thread to a wrapped DownloadCallback on the thread
 * that built the dispatcher. Each callback method packs its arguments into a Message on a Handler
 * made in the constructor. CallbackHandler then unpacks the Message by its code and calls the
 * wrapped callback with the same values. With a null callback no handler is made, so every event
 * is dropped silently.
 */
package com.syvolor.paysdk.download;

import android.os.Handler;
import android.os.Message;

public final class CallbackDispatcher implements DownloadCallback {
    /**
     * Message codes must stay distinct. Being private final ints with constant initializers, they
     * are compile-time constants and can serve as the case labels in CallbackHandler.
     */
    private final int msgResult = 0;
    private final int msgStatus = 1;
    private final int msgProgress = 2;
    private final int msgFinish = 3;
    private final int msgStateChange = 4;

    DownloadCallback callback = null;

    /**
     * The no-argument Handler binds to the Looper of the calling thread, so a non-null callback
     * must be passed on a thread that has a Looper. The Handler constructor throws otherwise.
     */
    public CallbackDispatcher(DownloadCallback callback){
        this.callback = callback;
        if(callback != null){
            handler = new CallbackHandler();
        }
    }

    @Override
    public final void onResult(final int result) {
        if(handler != null){
            // The int is boxed into message.obj and unboxed again by the cast in handleMessage.
            handler.sendMessage(handler.obtainMessage(msgResult, result));
        }
    }

    @Override
    public final void onStatus(String status) {
        if(handler != null){
            handler.sendMessage(handler.obtainMessage(msgStatus, status));
        }
    }

    @Override
    public final void onProgress(int max, int process) {
        if(handler != null){
            // max travels as arg1 and process as arg2, and handleMessage passes them back in that
            // order.
            handler.sendMessage(handler.obtainMessage(msgProgress, max, process));
        }
    }

    @Override
    public final void onFinish() {
        if(handler != null){
            handler.sendMessage(handler.obtainMessage(msgFinish));
        }
    }

    @Override
    public void onStateChange(int state) {
        if(handler != null){
            handler.sendMessage(handler.obtainMessage(msgStateChange, state));
        }
    }

    Handler handler;

    /**
     * Runs on the dispatcher's creating thread. Codes it does not know are ignored.
     */
    final class CallbackHandler extends Handler{
        @Override
        public final void handleMessage(final Message message) {
            super.handleMessage(message);
            if(callback != null){
                switch(message.what){
                    case msgResult:
                        callback.onResult((Integer)message.obj);
                        break;
                    case msgStatus:
                        callback.onStatus((String) message.obj);
                        break;
                    case msgProgress:
                        callback.onProgress(message.arg1, message.arg2);
                        break;
                    case msgFinish:
                        callback.onFinish();
                        break;
                    case msgStateChange:
                        callback.onStateChange((Integer) message.obj);
                        break;

                }

            }

        }
    }
}
