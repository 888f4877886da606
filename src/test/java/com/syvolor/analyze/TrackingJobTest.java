package com.syvolor.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.RecULService;
import com.lanvevex.paysdk.RoleLoadedService;
import com.lanvevex.paysdk.interfaces.GamiSDKSeniorCallback;
import com.lanvevex.paysdk.interfaces.QuitGameCallback;
import com.lanvevex.paysdk.interfaces.RoleLoadedCallbackListener;
import com.lanvevex.paysdk.model.GamiSDKResult;
import com.lanvevex.paysdk.model.LocalPushInfo;
import com.lanvevex.shares.net.shares.service.PS_service;
import com.syvolor.analyze.comman.Event;
import com.syvolor.analyze.storage.EventCache;
import com.syvolor.analyze.storage.EventDao;
import com.syvolor.bridge.PinpointHelper;
import com.syvolor.paysdk.MainLooperWait;
import com.syvolor.paysdk.account.SyvolorAccountManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import stubs.server.Request;
import stubs.server.StubServer;

/**
 * Tracking, events and local push as a game calls them through CommandManager after app_init:
 * events reach the stand-in analytics server, a refused batch stays stored, a local notification
 * is scheduled and shown, the loaded role goes out with the account. The test plays the system's
 * alarm for PS_service and the start of RoleLoadedService.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobTest {

    private Activity game;

    @Before
    public void start() {
        StubServer.start();
        StubServer.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        CommandManager.getInstance().init(game.getApplication());
        CommandManager.getInstance().invoke(CommandManager.COMMAND_APP_INIT,
                InvokeParam.Create().setContext(game.getApplication()));
    }

    @Test
    public void gameEventsReachTheUploadWithTheirNamesAndValues() throws Exception {
        invoke(CommandManager.COMMAND_INIT_APPSFLYER);
        assertTrue(AppsFlyerLib.getInstance().isTracking());
        invoke(CommandManager.COMMAND_EVENT_COMPLETEDTUTORIAL, true);
        invoke(CommandManager.COMMAND_EVENT_UNLOCKEDACHIEVEMENT, "first_win");
        invoke(CommandManager.COMMAND_EVENT_VIEWEDGOODS);
        invoke(CommandManager.COMMAND_EVENT_ACHIEVEDLEVEL, "12");
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("boss", "dragon");
        invoke(CommandManager.COMMAND_onCustomEvent, "boss_killed", values);
        invoke(CommandManager.APPSFLY_TRACK_EVENT, "level", values);

        List<AppsFlyerLib.TrackedEvent> tracked = AppsFlyerLib.getInstance().getTrackedEvents();
        AppsFlyerLib.TrackedEvent level = tracked.get(tracked.size() - 2);
        assertEquals(AFInAppEventType.LEVEL_ACHIEVED, level.name);
        assertTrue(level.values.containsValue("12"));
        assertEquals("af_level_achieved", tracked.get(tracked.size() - 1).name);
        assertEquals("dragon", tracked.get(tracked.size() - 1).values.get("boss"));

        String body = uploadContaining("boss_killed").body;
        assertTrue(body, body.contains("\"boss\":\"dragon\""));
        assertTrue(body, body.contains("SDK_fbev_achievedLevel") && body.contains("\"level\":\"12\""));
        assertTrue(body, body.contains("SDK_fbev_completedTutorial") && body.contains("first_win") && body.contains("SDK_fbev_viewedContent"));
    }

    @Test
    public void gameProgressReachesTheUploadAndFacebookWithItsValues() throws Exception {
        // these fail their checks and send nothing
        invoke(CommandManager.COMMAND_onMission, "LostCave", 6);
        invoke(CommandManager.COMMAND_onVirtualCurrencyReward, 5.0, "ghostcoin", "");
        invoke(CommandManager.COMMAND_FB_LOGEVENT, "fb_ghost");
        invoke(CommandManager.COMMAND_onRoleLevelUp, "Hero", 12);
        invoke(CommandManager.COMMAND_onMission, "Cave", 4);
        invoke(CommandManager.COMMAND_onMission, "Cave", 5);
        invoke(CommandManager.COMMAND_onMission, "Cave", 6, "trap");
        invoke(CommandManager.COMMAND_onVirtualCurrencyReward, 100.5, "gems", "quest");
        invoke(CommandManager.COMMAND_onItemPurchase, "shop", 9.5, "gold", 3, "sword");
        invoke(CommandManager.COMMAND_onItemUse, "potion", 2);
        Bundle params = new Bundle();
        params.putString("stage", "boss");
        invoke(CommandManager.COMMAND_FB_LOGEVENT, "fb_stage_clear", params);

        for (String value : new String[]{"SDK_onRoleLevelUp", "\"roleName\":\"Hero\"", "\"level\":12",
                "SDK_onMissionBegin", "SDK_onMissionCompleted", "SDK_onMissionFailed", "\"failReason\":\"trap\"",
                "SDK_onVirtualCurrencyReward", "\"currencyAmount\":100.5", "\"unitName\":\"gems\"",
                "SDK_onItemPurchase", "\"res_cnt\":3", "\"item_name\":\"sword\"", "SDK_onItemUse", "\"itemCount\":2"}) {
            uploadContaining(value);
        }
        for (Request r : StubServer.received("/prod/log")) {
            assertFalse(r.body, r.body.contains("LostCave") || r.body.contains("ghostcoin"));
        }
        StringBuilder facebook = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            facebook.append(item.msg).append('\n');
        }
        assertTrue(facebook.toString(), facebook.toString().contains("fb_stage_clear") && facebook.toString().contains("stage=boss"));
        assertFalse(facebook.toString(), facebook.toString().contains("fb_ghost"));
    }

    @Test
    public void fcmProviderAttachReportsAnUnfilledAuthorityWithoutFailing() {
        ProviderInfo info = new ProviderInfo();
        info.authority = game.getPackageName() + ".firebaseinitprovider";
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            invoke(CommandManager.COMMAND_FCM_PROVIDER_ATTACH_INFO, game, null, info);
            assertFalse(err.toString().contains("Incorrect provider authority"));
            info.authority = "com.google.firebase.firebaseinitprovider";
            invoke(CommandManager.COMMAND_FCM_PROVIDER_ATTACH_INFO, game, null, info);
        } finally {
            System.setErr(stderr);
        }
        assertTrue(err.toString().contains("Incorrect provider authority"));
    }

    @Test
    public void refusedBatchIsKeptAndSentAtTheNextStart() throws Exception {
        StubServer.fail("/prod/log", 500);
        invoke(CommandManager.COMMAND_CDN_ERROR, "http://cdn.example/pack1.zip", "timeout");
        uploadContaining("SDK_cdn_error");
        assertTrue(stored("SDK_cdn_error"));

        StubServer.reset();
        EventCache.getInstance().init(game.getApplicationContext());
        String body = uploadContaining("SDK_cdn_error").body;
        assertTrue(body, body.contains("pack1.zip") && body.contains("timeout"));
        for (int i = 0; i < 100 && stored("SDK_cdn_error"); i++) {
            Thread.sleep(50);
        }
        assertFalse(stored("SDK_cdn_error"));
    }

    @Test
    public void localPushIsScheduledForItsTimeAndShowsItsNotification() throws Exception {
        LocalPushInfo info = LocalPushInfo.Builder.create().groupId(7).messageId("m1").title("Daily")
                .body("Come back").startTime(3600).repeat(1).build();
        long now = java.time.Instant.now().toEpochMilli();
        invoke(CommandManager.COMMAND_PUSH_LOCAL, info);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = pushAlarm(alarms);
        assertTrue(Math.abs(alarm.triggerAtTime - (now + 3600 * 1000L)) < 5000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PS_service.class.getName(), fired.getComponent().getClassName());

        Robolectric.buildIntentService(PS_service.class, fired).create().handleIntent();
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Daily", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        invoke(CommandManager.COMMAND_PUSH_LOCAL, 7, "m1", true);
        assertNull(pushAlarm(alarms));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void uncaughtExceptionIsReportedToTheCrashServer() throws Exception {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                throw new IllegalStateException("boom in game thread");
            }
        });
        thread.start();
        thread.join();
        for (int i = 0; i < 200 && StubServer.received("/updatecheck.do").isEmpty(); i++) {
            Thread.sleep(50);
        }
        String report = StubServer.received("/updatecheck.do").get(0).param("stackTrace");
        assertTrue(report, report.contains("boom in game thread") && report.contains("Package: " + game.getPackageName()));
    }

    @Test
    public void roleLoadedDataIsSentWithTheAccount() throws Exception {
        MainLooperWait.initOnce(game);
        final List<String> results = new ArrayList<String>();
        invoke(CommandManager.COMMAND_SENIOR_CALL, "register_without_ui", new GamiSDKSeniorCallback() {
            public void onResult(GamiSDKResult result) {
                if (Integer.valueOf(GamiSDKResult.CODE_SUCCEED).equals(result.get(GamiSDKResult.CODE))) {
                    results.add("login");
                }
            }
        }, new Object[]{"tracker1", "secret"});
        waitFor(results, 1);
        String uid = SyvolorAccountManager.getInstance(game).getCurrentAccount().getGameUid();
        // the push token FCM hands over
        PinpointHelper.getInstance().onTokenReceived(game, "tok-1");

        invoke(CommandManager.COMMAND_ON_ROLELOADED, "s1", "Server 1", "Hero", 10, "r1", new RoleLoadedCallbackListener() {
            public void onRoleLoadedFinished(int code, String message) {
                results.add("loaded " + code);
            }
        });
        // the system's part: the service the role report starts
        Robolectric.buildIntentService(RoleLoadedService.class, started(RoleLoadedService.class)).create().handleIntent();
        waitFor(results, 2);
        assertEquals("loaded 0", results.get(1));
        Request logon = StubServer.received("/gamestat/logonstat").get(0);
        assertEquals(uid, logon.param("gameuid"));
        assertEquals("Hero", logon.param("rolename"));
        for (int i = 0; i < 200 && StubServer.received("/push_prod/push/token").isEmpty(); i++) {
            Thread.sleep(50);
        }
        Request binding = StubServer.received("/push_prod/push/token").get(0);
        assertEquals("tok-1", binding.param("token"));
        assertEquals(uid, binding.param("gameuid"));
        assertEquals("r1", binding.param("roleid"));
    }

    @Test
    public void uploadRecordSendsTheRecordedLog() throws Exception {
        // the quit view records its call
        invoke(CommandManager.COMMAND_SHOW_QUIT_VIEW, game, (QuitGameCallback) () -> { });
        invoke(CommandManager.COMMAND_UPLOAD_RECORD);
        assertEquals(0, CommandManager.getInstance().returnValue(CommandManager.COMMAND_UPLOAD_RECORD, "result"));
        Robolectric.buildIntentService(RecULService.class, started(RecULService.class)).create().handleIntent();
        Request upload = StubServer.received("/gamestat/clientlog").get(0);
        assertEquals(game.getPackageName(), upload.param("pkg"));
        assertTrue(upload.param("log"), upload.param("log").contains("ShowQuitView call"));
    }

    /** The intent that started the service, skipping the other services started before it. */
    private Intent started(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(game.getApplication()).getNextStartedService();
        } while (!service.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static void waitFor(List<String> results, int count) throws Exception {
        for (int i = 0; i < 300 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(results.toString(), results.size() >= count);
    }

    private static ShadowAlarmManager.ScheduledAlarm pushAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getBooleanExtra("pushLocalNotification", false)) {
                return a;
            }
        }
        return null;
    }

    private boolean stored(String eventName) throws Exception {
        for (Event e : new EventDao(game).loadAll()) {
            if (eventName.equals(e.getData().optString("ev"))) {
                return true;
            }
        }
        return false;
    }

    /** Asks for an upload (as the scheduler does) until one carrying the text reaches the server. */
    private Request uploadContaining(String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            AnalyticsReporter.getInstance().flushEventsNow(game);
            for (int j = 0; j < 5; j++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(40);
                for (Request r : StubServer.received("/prod/log")) {
                    if (r.body.contains(text)) {
                        return r;
                    }
                }
            }
        }
        throw new AssertionError("no upload with " + text + " in " + StubServer.received("/prod/log"));
    }

    private void invoke(String key, Object... params) {
        CommandManager.getInstance().invoke(key, InvokeParam.Create().setContext(game).setParams(params));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
