package com.syvolor.paysdk.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.elbenex.AdSDK;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LauncherUtil;
import com.lanvevex.paysdk.AppsflyerService;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.config.GamiInitParams;
import com.lanvevex.paysdk.config.GamiInitSimpleParams;
import com.lanvevex.paysdk.interfaces.CMCallbackListener;
import com.lanvevex.paysdk.interfaces.InitCallbackListener;
import com.lanvevex.paysdk.interfaces.OnlineParamsCallbackListener;
import com.syvolor.paysdk.acitivity.BaseActivity;
import com.syvolor.paysdk.func.PayFlow;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.server.SdkUpdateStub;
import stubs.server.ServiceEndpoints;
import stubs.server.StatStub;
import stubs.server.StubServer;

/**
 * sdk_init and its siblings as a game calls them through CommandManager, against the stand-in
 * servers. The test plays the system's part for the services init starts.
 */
@RunWith(RobolectricTestRunner.class)
public class InitJobTest {

    private Activity game;
    /** "code message" of each answer the game's listener got. */
    private final List<String> results = new ArrayList<String>();
    private final InitCallbackListener listener = new InitCallbackListener() {
        @Override
        public void onSdkInitFinished(int code, String message) {
            results.add(code + " " + message);
        }
    };

    @Before
    public void start() {
        StubServer.start();
        StubServer.reset();
        // A new process of the game has no init under way and no SDK window open; test classes run
        // before this one in the same JVM may leave both behind.
        PayFlow.initialized = false;
        if (BaseActivity.getBaseActivity() != null) {
            BaseActivity.getBaseActivity().Finish();
        }
        game = Robolectric.buildActivity(Activity.class).setup().get();
        CommandManager.getInstance().init(game.getApplication());
        CommandManager.getInstance().invoke(CommandManager.COMMAND_APP_INIT,
                InvokeParam.Create().setContext(game.getApplication()));
    }

    @Test
    public void sdkInitReachesOnSdkInitFinished() {
        StatStub.putDynamicConfig("enable_fbfans_ingame", 1);
        invoke(CommandManager.COMMAND_SDK_INIT, game, new GamiInitParams(), listener);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForResult();
        assertEquals("0 null", results.get(0));
        assertEquals("demo_cp", StubServer.received("/apkversion/check.do").get(0).param("cpid"));
        assertEquals("demo_game", StubServer.received("/gamestat/ongamelaunch").get(0).param("gameid"));
        // on_sdk_init_finished closed the init prompt
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // one start counts one launch
        assertEquals(1, LauncherUtil.getLauncherCount(game));

        // the game's online params come from the launch answer
        final List<Map<String, String>> params = new ArrayList<Map<String, String>>();
        invoke(CommandManager.COMMAND_GET_ONLINE_PARAMS, null, new OnlineParamsCallbackListener() {
            @Override
            public void onlineParamsCallback(Map<String, String> map) {
                params.add(map);
            }
        });
        assertEquals("true", params.get(0).get("enable_fbfans_ingame"));
    }

    @Test
    public void withoutServersInitRetriesThenStillFinishes() {
        StubServer.fail("/apkversion/check.do", 0);
        StubServer.fail("/gamestat/ongamelaunch", 500);
        invoke(CommandManager.COMMAND_SDK_INIT, game, new GamiInitParams(), listener);
        waitForResult();
        // the code never reports a failed init: 4 launch reports of 3 tries each, then the cached config
        assertEquals("0 null", results.get(0));
        assertEquals(12, StubServer.received("/gamestat/ongamelaunch").size());
        assertEquals("retry", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForcedCoreUpdateIsDownloadedCheckedAndKeptBeforeInitFinishes() throws Exception {
        ServiceEndpoints.serveFile("/core/demokit_core.apk", "core v2".getBytes("UTF-8"));
        SdkUpdateStub.offerCore(2, CORE_URL, 1);
        invoke(CommandManager.COMMAND_SDK_INIT, game, new GamiInitParams(), listener);
        waitForResult();
        File kept = new File(game.getApplicationInfo().dataDir, "demokit/demokit_core_new.apk");
        assertEquals("core v2", new String(Files.readAllBytes(kept.toPath()), "UTF-8"));
        assertEquals("[0 null]", results.toString());
    }

    @Test
    public void aCoreThatCannotBeWrittenFailsTheUpdateAndInitStillFinishes() throws Exception {
        ServiceEndpoints.serveFile("/core/demokit_core.apk", "core v2".getBytes("UTF-8"));
        SdkUpdateStub.offerCore(2, CORE_URL, 2);
        // a file where the core's folder belongs
        assertTrue(new File(game.getApplicationInfo().dataDir, "demokit").createNewFile());
        invoke(CommandManager.COMMAND_SDK_INIT, game, new GamiInitParams(), listener);
        waitForResult();
        assertEquals("[0 null]", results.toString());
        assertEquals(1, StubServer.received("/core/demokit_core.apk").size());
    }

    @Test
    public void specialInitPuidAndTheLifecycleKeysReachTheirParts() throws Exception {
        // special_init starts tracking when the game's APK carries the three debug ids app_init reads
        File apk = new File(game.getCacheDir(), "game.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        for (String id : new String[]{"facebookid_11", "appsflyid_af22", "facebookpromoid_33"}) {
            zip.putNextEntry(new ZipEntry("META-INF/gamiplay_" + id));
        }
        zip.close();
        game.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        CommandManager.getInstance().invoke(CommandManager.COMMAND_APP_INIT,
                InvokeParam.Create().setContext(game.getApplication()));
        shadowOf(game.getApplication()).clearStartedServices();
        invoke(CommandManager.COMMAND_SPECIAL_INIT);
        assertEquals(AppsflyerService.class.getName(),
                shadowOf(game.getApplication()).getNextStartedService().getComponent().getClassName());

        invoke(CommandManager.COMMAND_GET_PUID);
        assertEquals(FingerInfo.getFinger(game).getUid(game),
                CommandManager.getInstance().returnValue(CommandManager.COMMAND_GET_PUID, "puid"));

        // after init, resume shows the buoy on the game and pause hides it; both reach the ad SDK
        invoke(CommandManager.COMMAND_SDK_INIT, game, new GamiInitParams(), listener, false);
        waitForResult();
        ShadowWindowManagerImpl window = Shadow.extract(game.getWindowManager());
        int views = window.getViews().size();
        invoke(CommandManager.COMMAND_ACTIVITY_ON_RESUME, game);
        assertEquals(views + 1, window.getViews().size());
        assertEquals("resumed", AdSDK.getLifecycleState());
        invoke(CommandManager.COMMAND_ACTIVITY_ON_PAUSE, game);
        assertEquals(views, window.getViews().size());
        assertEquals("paused", AdSDK.getLifecycleState());
    }

    @Test
    public void initWithSimpleParamsWithoutUiShowsNoWindow() {
        invoke(CommandManager.COMMAND_SDK_INIT_WITH_MUTI_PARAMS, game,
                new GamiInitSimpleParams().setWithUI(false), listener);
        waitForResult();
        assertEquals("0 null", results.get(0));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkCmAnswersFromTheAccountListServer() {
        final List<Boolean> answers = new ArrayList<Boolean>();
        CMCallbackListener cm = new CMCallbackListener() {
            @Override
            public void CMCallback(boolean isCM) {
                answers.add(isCM);
            }
        };
        invoke(CommandManager.COMMAND_CHECK_CM, cm);
        waitFor(answers, 1);
        StubServer.fail("/uc/loadaccountlist", 500);
        invoke(CommandManager.COMMAND_CHECK_CM, cm);
        waitFor(answers, 2);
        assertEquals("[true, false]", answers.toString());
        assertTrue(CheckCMCmd.getCheckCmResult);
    }

    @Test
    public void unknownKeyAndWrongParamsLogAndReturn() {
        CommandManager.getInstance().invoke("no_such_key", InvokeParam.Create().setContext(game));
        assertNull(CommandManager.getInstance().returnValue("no_such_key", "any"));
        assertTrue(logged("no command:no_such_key"));

        // a lifecycle command wants exactly [Activity]
        IComandImpl onStart = (IComandImpl) CommandManager.getCommandTable().get(CommandManager.COMMAND_ACTIVITY_ON_START);
        int calls = onStart.getCallTimes();
        int correct = onStart.getParamCorrectTimes();
        invoke(CommandManager.COMMAND_ACTIVITY_ON_START, game, null, listener);
        invoke(CommandManager.COMMAND_ACTIVITY_ON_START, game);
        assertEquals(calls + 2, onStart.getCallTimes());
        assertEquals(correct + 1, onStart.getParamCorrectTimes());
        assertTrue(logged("param incorrect: ActivityOnStartCmd"));
    }

    private static final String CORE_URL = "http://sdkupdate.acmehost.example/core/demokit_core.apk";

    private void invoke(String key, Object... params) {
        CommandManager.getInstance().invoke(key, InvokeParam.Create().setContext(game).setParams(params));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForResult() {
        waitFor(results, 1);
    }

    /** Idles the main looper and runs the services the SDK started until list has size entries. */
    private void waitFor(List<?> list, int size) {
        long end = System.currentTimeMillis() + 60000;
        while (list.size() < size) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(game.getApplication()).getNextStartedService()) != null) {
            try {
                Class<?> service = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService((Class<IntentService>) service, intent).create().handleIntent();
                } else {
                    Robolectric.buildService((Class<Service>) service, intent).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.ERROR && message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
