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
import android.os.Looper;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.model.LocalPushInfo;
import com.lanvevex.shares.net.shares.service.PS_service;
import com.syvolor.analyze.comman.Event;
import com.syvolor.analyze.storage.EventCache;
import com.syvolor.analyze.storage.EventDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.server.Request;
import stubs.server.StubServer;

/**
 * Tracking, events and local push as a game calls them through CommandManager after app_init:
 * events reach the stand-in analytics server, a refused batch stays stored, a local notification
 * is scheduled and shown. The test plays the system's alarm for PS_service.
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
        long now = System.currentTimeMillis();
        invoke(CommandManager.COMMAND_PUSH_LOCAL, info);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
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
        assertNull(alarms.getNextScheduledAlarm());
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
