package com.lanvevex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.base.analytics.AnalyticsSDK;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.util.JsonUtil;
import com.lanvevex.common.util.LauncherUtil;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Request;
import stubs.server.StubServer;

/**
 * The base layer's rules the jobs rest on: analytics events stored and uploaded after app_init,
 * debug settings read from the APK, the device description, digests, launch-day counting and
 * reading server answers with defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {
    private static final String LOG = "/clientlog/attribution_client_log";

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
    public void analyticsEventIsKeptWhileRefusedThenUploadedWithTheSessionHeaders() throws Exception {
        StubServer.fail(LOG, 500);
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> nested = new HashMap<String, Object>();
        nested.put("source", "store");
        params.put("referrer", nested);
        AnalyticsSDK.customEvent("install_referrer_test", params);
        upload("install_referrer_test");
        assertTrue(stored().contains("install_referrer_test"));

        StubServer.reset();
        AnalyticsSDK.customEvent("second_event", null);
        Request request = upload("second_event");
        assertTrue(request.body, request.body.contains("install_referrer_test")
                && request.body.contains("{\"source\":\"store\"}") && request.body.contains("\"deviceInfo\""));
        assertEquals(game.getPackageName(), request.header("package-name"));
        assertEquals("android", request.header("system"));
        for (int i = 0; i < 100 && stored().contains("second_event"); i++) {
            Thread.sleep(50);
        }
        assertFalse(stored().contains("install_referrer_test"));
    }

    @Test
    public void debugSettingsAreReadFromTheApkMetaInfEntries() throws Exception {
        File apk = new File(game.getCacheDir(), "game.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("META-INF/gamiplay_log_level_0"));
        zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        zip.close();
        game.getApplicationInfo().sourceDir = apk.getPath();

        GamiDebugConfig.readConfig(game);
        assertEquals("0", GamiDebugConfig.getDebugConfig(game, "log_level", "4"));
        assertEquals("x", GamiDebugConfig.getDebugConfig(game, "MANIFEST.MF", "x"));
    }

    @Test
    public void deviceDescriptionHidesPrivateIdsWhenDeclinedAndUsesTheSetPuid() throws Exception {
        FingerInfo.setSetPuidListner(new FingerInfo.PuidListener() {
            public String getPuid(Context context) {
                return "puid-7";
            }
        });
        FingerInfo.setSetPrivateDataListener(new FingerInfo.PrivateDataListener() {
            public boolean isDeclined() {
                return true;
            }

            public boolean isServiceReady() {
                return false;
            }
        });
        FingerInfo.tmpIdfa = "idfa-1";
        FingerInfo finger = FingerInfo.getFinger(game);
        JSONObject json = new JSONObject(finger.toJson());
        assertEquals("puid-7", json.getString("uid"));
        assertEquals("NULL", finger.getImei(game));
        assertEquals("NULL", json.getString("android_id"));
        assertEquals("idfa-1", finger.getIdfa());
        FingerInfo.tmpIdfa = null;
        // not kept until the private data service is ready
        assertFalse(finger == FingerInfo.getFinger(game));
        assertEquals("notInV", FingerInfo.inVa(game));
        assertNull(FingerInfo.getVaPn(game));
    }

    @Test
    public void containerPackageIsNamedWholeWhenItHoldsAnUnderscore() {
        PackageInfo container = new PackageInfo();
        container.packageName = "com.va_box.host";
        container.versionName = "2.1";
        shadowOf(game.getPackageManager()).installPackage(container);
        shadowOf(game.getPackageManager()).setPackagesForUid(Process.myUid(), game.getPackageName(), "com.va_box.host");

        assertEquals("com.va_box.host_2.1", FingerInfo.inVa(game));
        assertEquals("com.va_box.host", FingerInfo.getVaPn(game));
    }

    @Test
    public void fileDigestIsTheMd5OfTheFileContent() throws Exception {
        File file = new File(game.getCacheDir(), "patch.apk");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileDigest.digestOf(file));
        assertEquals(FileDigest.md5("abc"), FileDigest.digestOf(file));
        assertNull(FileDigest.digestOf(new File(game.getCacheDir(), "missing.apk")));
    }

    @Test
    public void launchDaysCountOncePerCalendarDay() {
        LauncherUtil.onLauncher(game);
        LauncherUtil.onLauncher(game);
        assertEquals(1, LauncherUtil.getLauncherDayCount(game));
        PrefsUtil.putLong(game, LauncherUtil.PRE_NAME, "last_launch_time",
                System.currentTimeMillis() - LauncherUtil.TIME_ONEDAY);
        LauncherUtil.onLauncher(game);
        assertEquals(2, LauncherUtil.getLauncherDayCount(game));
    }

    @Test
    public void serverAnswerFieldsFallBackToTheDefaultWhenMissingOrOfAnotherType() throws Exception {
        JSONObject answer = new JSONObject("{\"isUpToDate\":true,\"updateFlag\":\"soon\",\"data\":{\"tag\":1}}");
        assertTrue(JsonUtil.optBoolean(answer, "isUpToDate", false));
        assertTrue(JsonUtil.optBoolean(answer, "haveDiffPkg", true));
        assertEquals(0, JsonUtil.optInt(answer, "updateFlag", 0));
        assertEquals("noResAddress", JsonUtil.optString(answer, "resAddress", "noResAddress"));
        assertEquals(1, JsonUtil.getValue(answer, "data").getInt("tag"));
        assertNull(JsonUtil.getStringArray(answer, "lns"));
    }

    private Request upload(String eventName) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            List<Request> sent = StubServer.received(LOG);
            for (Request r : sent) {
                if (r.body.contains(eventName)) {
                    return r;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no upload with " + eventName);
    }

    private String stored() {
        return game.getSharedPreferences("base_analytics_events", Context.MODE_PRIVATE).getString("events", "[]");
    }
}
