package com.syvolor.paysdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.GamiSDKSeniorCallback;
import com.lanvevex.paysdk.interfaces.InitCallbackListener;
import com.lanvevex.paysdk.model.GamiSDKResult;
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

    /** A new account registered and logged in through register_without_ui, as a game without the login screen does. */
    public static void logIn(Activity game, String name) throws Exception {
        final int[] logins = {0};
        CommandManager.getInstance().invoke(CommandManager.COMMAND_SENIOR_CALL, InvokeParam.Create().setContext(game)
                .setParams("register_without_ui", new GamiSDKSeniorCallback() {
                    @Override
                    public void onResult(GamiSDKResult result) {
                        if (Integer.valueOf(GamiSDKResult.CODE_SUCCEED).equals(result.get(GamiSDKResult.CODE))) {
                            logins[0]++;
                        }
                    }
                }, new Object[]{name, "secret"}));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return logins[0] == 1;
            }
        });
    }
}
