/*
 * Handles the game's quit request, with params [0] the Activity and [1] an optional
 * QuitGameCallback. On the main thread it builds a quit callback. It either shows GamiQuitActivity
 * with that callback or, when SyvolorConfig disables the quit page, runs it at once. Quitting
 * flushes MainThreadTaskQueue, clears the pay-in-progress flag and ends the Pinpoint session. It
 * then hands control to the game callback or finishes the activity itself.
 */
package com.syvolor.paysdk.command;

import android.app.Activity;
import android.util.Log;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.GamiQuitActivity;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.QuitGameCallback;
import com.syvolor.bridge.PinpointHelper;
import com.syvolor.debugInfo.DebugInfoStore;
import com.syvolor.fcm.MainThreadTaskQueue;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.func.PayFlow;

import java.lang.reflect.Method;

public class ShowQuitViewCmd extends IComandImpl {

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        // Only appends a call-count line to the start log; any parameter list is accepted, so a
        // wrong type fails later at the casts.
        DebugInfoStore.appendLastStartLog(param.getContext(),"ShowQuitView call "+getCallTimes()+" times\n");
        return true;
    }

    @Override
    public void doInvoke(final InvokeParam param) {

        // Re-posted through invoke when off the main thread, so the quit page is shown and the
        // activity finished from the main thread.
        if (!ThreadUtil2.isMainThread()) {
            LogUtil.e("game, showQuitGameView required run on mainThread");
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    invoke(param);
                }
            });
            return;
        }
        final Activity activity = (Activity) param.getParams()[0];

        final QuitGameCallback callback = (QuitGameCallback) param.getParams()[1];
        GamiQuitActivity.QuitCallback quitCallback = new GamiQuitActivity.QuitCallback() {
            @Override
            public void onQuit() {

                // Queued main-thread tasks are run before any of the teardown below.
                MainThreadTaskQueue.getInstance().runPendingTasks();
                PayFlow.resetPayInProgress();
                try {
                    PinpointHelper.getInstance().endSession(activity);
                } catch (Exception e) {
                }
                // With a callback the game decides how to exit and the activity is left open;
                // without one, the SDK finishes it.
                if (callback != null)
                    callback.OnQuit();
                else {
                    activity.finish();
                    try {
                        // Looks up a class by name and calls its FinishActivity method; if that
                        // method is static, the receiver passed to invoke is ignored, and any
                        // lookup or call failure is only logged.
                        Class clazz = Class.forName("com.geta.promo.SplashActivity");
                        Method m = clazz.getMethod("FinishActivity");
                        m.invoke(clazz);
                    } catch (Exception e) {
                        Log.e("djtest", "ee:" + e.toString());
                    }

                }
            }
        };
        if (SyvolorConfig.getEnablequitpage(activity))
            GamiQuitActivity.show(activity, quitCallback);
        else quitCallback.onQuit();
    }

    @Override
    public Object returnValue(String method, Object... params) {
        return null;
    }


}
