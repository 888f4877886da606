package com.syvolor.paysdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.InitCallbackListener;
import com.syvolor.paysdk.func.PayFlow;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared by the job tests: the SDK's requests run on their own threads and post their results. */
public final class MainLooperWait {

    private MainLooperWait() {
    }

    /** Runs the main looper, with its clock, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** app_init and sdk_init as a game calls them, once a process: the SDK keeps its init in statics. */
    public static void initOnce(Activity game) throws Exception {
        if (PayFlow.initialized) {
            return;
        }
        CommandManager.getInstance().invoke(CommandManager.COMMAND_APP_INIT, InvokeParam.Create().setContext(game));
        CommandManager.getInstance().invoke(CommandManager.COMMAND_SDK_INIT, InvokeParam.Create().setContext(game)
                .setParams(game, null, new InitCallbackListener() {
                    @Override
                    public void onSdkInitFinished(int code, String msg) {
                    }
                }, false));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PayFlow.initialized;
            }
        });
    }
}
