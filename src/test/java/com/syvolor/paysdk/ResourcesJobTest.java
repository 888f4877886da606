package com.syvolor.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvevex.paysdk.InitSDKService;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.GetDeviceStorageListener;
import com.lanvevex.paysdk.interfaces.InitCallbackListener;
import com.lanvevex.paysdk.interfaces.ObbAsync;
import com.lanvevex.paysdk.interfaces.ObbFilesUnzipListener;
import com.lanvevex.paysdk.interfaces.UnzipCallbackListener;
import com.lanvevex.paysdk.model.UnzipInfo;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.syvolor.paysdk.command.GetShaObbListCmd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.SdkUpdateStub;
import stubs.server.ServiceEndpoints;
import stubs.server.StatStub;
import stubs.server.StubServer;

/**
 * Game resources and device jobs as a game calls them through CommandManager: obb and zip unzip
 * into the folder the game names, the resource download from the stand-in server, the storage
 * numbers. The test plays the system's download manager.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesJobTest {

    private Activity game;
    private File obbDir;
    /** What the game's listeners heard, in order. */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void start() throws Exception {
        StubServer.start();
        StubServer.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        CommandManager.getInstance().init(game.getApplication());
        CommandManager.getInstance().invoke(CommandManager.COMMAND_APP_INIT,
                InvokeParam.Create().setContext(game.getApplication()));
        obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + game.getPackageName());
        obbDir.mkdirs();
        for (File f : obbDir.listFiles()) {
            f.delete();
        }
    }

    private final ObbFilesUnzipListener obbListener = new ObbFilesUnzipListener() {
        public void onProgress(int progress, int total) {
        }

        public void onAllUnzipSuccess(ArrayList<String> names) {
            heard.add("success " + names);
        }

        public void onEachFileUnzipFinish(File file) {
        }

        public void onFail(Exception e) {
            heard.add("fail " + e.getMessage());
        }
    };

    /** The encrypted obb: the mapping entry names the files; their entries are XORed with "k3y". */
    private void writeEncryptedObb(String listedButMissing) throws Exception {
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        String files = "{\"data/a.txt\":\"e1\",\"b.txt\":\"e2\"" + (listedButMissing == null ? "" : ",\"" + listedButMissing + "\":\"e3\"") + "}";
        entries.put(GetShaObbListCmd.getMappingFileName(game),
                ("{\"keys\":{\"" + game.getPackageName() + "\":\"k3y\"},\"files\":" + files + "}").getBytes("UTF-8"));
        entries.put("e1", xor("alpha"));
        entries.put("e2", xor("beta"));
        writeZip(new File(obbDir, "main.1." + game.getPackageName() + ".obb"), entries);
    }

    @Test
    public void vObbNewUnzipsTheEncryptedObbIntoTheGamesFolder() throws Exception {
        GetShaObbListCmd.mObbFilesMap = null;
        writeEncryptedObb(null);
        File dest = new File(game.getFilesDir(), "res1");
        ShadowStatFs.registerStats(dest, 1000, 400, 300);
        invoke(CommandManager.COMMAND_UNZIP_V_OBB_NEW, dest.getPath(), obbListener);
        waitFor(1);
        assertTrue(heard.get(0), heard.get(0).startsWith("success "));
        assertTrue(heard.get(0).contains("data/a.txt") && heard.get(0).contains("b.txt"));
        assertEquals("alpha", read(new File(dest, "data/a.txt")));
        assertEquals("beta", read(new File(dest, "b.txt")));
    }

    @Test
    public void listedFileMissingFromTheObbFailsWithTheCodesError() throws Exception {
        writeEncryptedObb("c.txt");
        final List<String> listed = new ArrayList<String>();
        invoke(CommandManager.COMMAND_GET_FILES_IN_VOBB, new ObbAsync() {
            public void obbPermissionFinishCallBack(HashMap<String, ZipEntry> files) {
                listed.addAll(files.keySet());
            }
        });
        assertEquals(3, listed.size());
        File dest = new File(game.getFilesDir(), "res2");
        dest.mkdirs();
        invoke(CommandManager.COMMAND_UNZIP_V_OBB, new ArrayList<String>(Arrays.asList("b.txt", "c.txt")), dest.getPath(), obbListener);
        waitFor(1);
        assertEquals("fail e3-not found in obb file", heard.get(0));
        assertEquals(0, dest.list().length);
    }

    @Test
    public void brokenObbFails() throws Exception {
        GetShaObbListCmd.mObbFilesMap = null;
        FileOutputStream out = new FileOutputStream(new File(obbDir, "main.1." + game.getPackageName() + ".obb"));
        out.write("not a zip".getBytes());
        out.close();
        invoke(CommandManager.COMMAND_UNZIP_V_OBB_NEW, new File(game.getFilesDir(), "res3").getPath(), obbListener);
        waitFor(1);
        assertTrue(heard.get(0), heard.get(0).startsWith("fail "));
    }

    private final UnzipCallbackListener unzipListener = new UnzipCallbackListener() {
        public void onResultCallback(int code) {
            heard.add("result " + code);
        }

        public void onProgressCallback(int progress, int count) {
        }
    };

    @Test
    public void unzipExtFileUnpacksTheLocalZipIntoTheNamedFolder() throws Exception {
        File dest = new File(game.getFilesDir(), "res4");
        dest.mkdirs();
        // an obb that is no zip fails, and the next call unzips the newer one
        FileOutputStream out = new FileOutputStream(new File(obbDir, "main.1." + game.getPackageName() + ".obb"));
        out.write("not a zip".getBytes());
        out.close();
        invoke(CommandManager.COMMAND_UNZIP_EXT_FILE2SPECIFIC_FOLDER, unzipInfo(dest), unzipListener);
        waitFor(1);
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        entries.put("maps/m1.txt", "map one".getBytes("UTF-8"));
        writeZip(new File(obbDir, "main.2." + game.getPackageName() + ".obb"), entries);
        invoke(CommandManager.COMMAND_UNZIP_EXT_FILE2SPECIFIC_FOLDER, unzipInfo(dest), unzipListener);
        waitFor(2);
        assertEquals("[result 99, result 0]", heard.toString());
        assertEquals("map one", read(new File(dest, "maps/m1.txt")));
    }

    @Test
    public void withoutLocalZipTheResourcesAreDownloadedAndUnzipped() throws Exception {
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        entries.put("ui/u1.txt", "from server".getBytes("UTF-8"));
        File zip = new File(game.getCacheDir(), "game.zip");
        writeZip(zip, entries);
        byte[] zipBytes = readBytes(zip);
        ServiceEndpoints.serveFile("/res/game.zip", zipBytes);
        SdkUpdateStub.putAddtionConfig("obb_url", "http://res.acmehost.example/res/game.zip");
        SdkUpdateStub.putAddtionConfig("obb_md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zipBytes))));
        newProcessConfig();
        game.getSharedPreferences("Android_Common_prefs", 0).edit().clear().commit();
        File dest = new File(game.getFilesDir(), "res5");
        dest.mkdirs();
        invoke(CommandManager.COMMAND_UNZIP_EXT_FILE2SPECIFIC_FOLDER, unzipInfo(dest), unzipListener);
        playDownloadManager();
        waitFor(1);
        assertEquals("result 0", heard.get(0));
        assertEquals("from server", read(new File(dest, "ui/u1.txt")));
    }

    @Test
    public void aDownloadedZipThatCannotBeUnzippedIsReportedAsAFailure() throws Exception {
        byte[] zipBytes = "not a zip".getBytes("UTF-8");
        ServiceEndpoints.serveFile("/res/game.zip", zipBytes);
        SdkUpdateStub.putAddtionConfig("obb_url", "http://res.acmehost.example/res/game.zip");
        SdkUpdateStub.putAddtionConfig("obb_md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zipBytes))));
        newProcessConfig();
        game.getSharedPreferences("Android_Common_prefs", 0).edit().clear().commit();
        File dest = new File(game.getFilesDir(), "res10");
        dest.mkdirs();
        invoke(CommandManager.COMMAND_UNZIP_EXT_FILE2SPECIFIC_FOLDER, unzipInfo(dest), unzipListener);
        playDownloadManager();
        waitFor(1);
        assertEquals("[result 99]", heard.toString());
    }

    @Test
    public void startDownloadZipDownloadsTheServedZipAndUnzipsItIntoTheGamesFolder() throws Exception {
        // on a device the obb folder lies on the external storage volume; Robolectric lists no volume
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        entries.put("pak/p1.txt", "downloaded".getBytes("UTF-8"));
        File zip = new File(game.getCacheDir(), "down.zip");
        writeZip(zip, entries);
        ServiceEndpoints.serveFile("/resource/down", readBytes(zip));
        File dest = new File(game.getFilesDir(), "res6");
        dest.mkdirs();
        UnzipInfo info = unzipInfo(dest);
        info.setAutoDownloadExtFiles(true);
        invoke(CommandManager.COMMAND_START_DOWNLOAD_ZIP, info, new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == 201) {
                    heard.add("result " + msg.arg1);
                }
            }
        });
        playDownloadManager();
        waitFor(1);
        assertEquals("result 0", heard.get(0));
        assertEquals("downloaded", read(new File(dest, "pak/p1.txt")));
    }

    @Test
    public void aResourceUnzipThatFoundNoZipRunsAgainOnTheNextCall() throws Exception {
        File dest = new File(game.getFilesDir(), "res11");
        dest.mkdirs();
        UnzipInfo info = unzipInfo(dest);
        info.setAutoDownloadExtFiles(false);
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == 201) {
                    heard.add("result " + msg.arg1);
                }
            }
        };
        invoke(CommandManager.COMMAND_UNZIP_EXT_RESOURCEFILES2SPECIFIC_FOLDER, info, handler);
        waitFor(1);
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        entries.put("r.txt", "res".getBytes("UTF-8"));
        writeZip(new File(obbDir, "main.4." + game.getPackageName() + ".obb"), entries);
        invoke(CommandManager.COMMAND_UNZIP_EXT_RESOURCEFILES2SPECIFIC_FOLDER, info, handler);
        waitFor(2);
        assertEquals("[result 1, result 0]", heard.toString());
        assertEquals("res", read(new File(dest, "r.txt")));
    }

    @Test
    public void bigObbFileNameIsTheOneEntryAShadowingGameUnzips() throws Exception {
        // a game whose manifest names a "shadowing" game id unzips only the entry named by the game
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("GAMI_PAYSDK_GAMEID", "shadowing_demo");
        newProcessPaySdkConfig();
        try {
            Map<String, byte[]> entries = new HashMap<String, byte[]>();
            entries.put("big.dat", "big".getBytes("UTF-8"));
            entries.put("other.dat", "other".getBytes("UTF-8"));
            writeZip(new File(obbDir, "main.3." + game.getPackageName() + ".obb"), entries);
            File dest = new File(game.getFilesDir(), "res7");
            dest.mkdirs();
            // a name the obb lacks fails
            invoke(CommandManager.COMMAND_SET_BIG_OBBFILENAME, "missing.dat");
            invoke(CommandManager.COMMAND_UNZIP_EXT_FILE2SPECIFIC_FOLDER, unzipInfo(dest), unzipListener);
            waitFor(1);
            invoke(CommandManager.COMMAND_SET_BIG_OBBFILENAME, "big.dat");
            invoke(CommandManager.COMMAND_UNZIP_EXT_FILE2SPECIFIC_FOLDER, unzipInfo(dest), unzipListener);
            waitFor(2);
            assertEquals("[result 99, result 0]", heard.toString());
            assertEquals("big", read(new File(dest, "big.dat")));
            assertFalse(new File(dest, "other.dat").exists());
        } finally {
            newProcessPaySdkConfig();
        }
    }

    /** The assets of the game's apk (src/test/assets/obbDir: a.txt, d/b.txt), copied by both commands. */
    @Test
    public void assetsObbFilesAreCopiedIntoTheGamesFolder() throws Exception {
        File dest1 = new File(game.getFilesDir(), "res8");
        File dest2 = new File(game.getFilesDir(), "res9");
        invoke(CommandManager.COMMAND_UNZIP_ASSETS_OBB_FILES, obbListener, "obbDir", dest1.getPath());
        waitFor(1);
        invoke(CommandManager.COMMAND_UNZIP_ASSETS_OBB_FILES_TWO, obbListener, "obbDir/", dest2.getPath(), 10L);
        waitFor(2);
        assertTrue(heard.toString(), heard.get(0).startsWith("success ") && heard.get(1).startsWith("success "));
        for (File dest : new File[]{dest1, dest2}) {
            assertEquals("alpha", read(new File(dest, "a.txt")));
            assertEquals("beta", read(new File(dest, "d/b.txt")));
        }
    }

    @Test
    public void getDisAnswersTheValueFromTheLaunchConfig() throws Exception {
        StatStub.putDynamicConfig("cis", 7);
        invoke(CommandManager.COMMAND_SDK_INIT, game, null, new InitCallbackListener() {
            public void onSdkInitFinished(int code, String msg) {
                heard.add("init " + code);
            }
        }, false);
        // the system runs the init service that sdk_init starts
        Robolectric.buildIntentService(InitSDKService.class, new Intent(game, InitSDKService.class)).create().handleIntent();
        MainLooperWait.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !heard.isEmpty();
            }
        });
        invoke(CommandManager.COMMAND_GET_CIS);
        assertEquals(7, CommandManager.getInstance().returnValue(CommandManager.COMMAND_GET_CIS, "dis"));
    }

    @Test
    public void storageNumbersComeFromTheDevice() {
        String volume = game.getExternalCacheDir().getParentFile().getPath();
        ShadowStatFs.registerStats(volume, 1000, 400, 300);
        final List<Long> sizes = new ArrayList<Long>();
        GetDeviceStorageListener l = new GetDeviceStorageListener() {
            public void onStorageGet(long bytes) {
                sizes.add(bytes);
            }
        };
        invoke(CommandManager.COMMAND_GET_DEVICE_STORAGE, l);
        invoke(CommandManager.COMMAND_GET_DEVICE_FREE_STORAGE, l);
        assertEquals(Arrays.asList(1000L * 4096, 300L * 4096), sizes);
    }

    private UnzipInfo unzipInfo(File dest) {
        UnzipInfo info = new UnzipInfo();
        info.setStorageFolderAbsolutePath(dest.getPath());
        return info;
    }

    /** The additional config is read once per process; a fresh process reads it again. */
    private static void newProcessConfig() throws Exception {
        Class<?> queue = Class.forName("com.syvolor.paysdk.apkupdate.AddtionConfig$PendingQueue");
        java.lang.reflect.Field ready = queue.getDeclaredField("ready");
        ready.setAccessible(true);
        ready.set(null, false);
    }

    /** A new process of another game reads its manifest again. */
    private static void newProcessPaySdkConfig() throws Exception {
        java.lang.reflect.Field initialized = PaySdkConfig.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    /** The system's part: fetch the enqueued download and report it complete. */
    private void playDownloadManager() throws Exception {
        DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        for (int i = 0; i < 300 && shadow.getRequestCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        long id = shadow.getRequestCount() - 1;
        DownloadManager.Request request = shadow.getRequest(id);
        ShadowDownloadManager.ShadowRequest req = shadowOf(request);
        byte[] data = readAll(new URL(req.getUri().toString()).openStream());
        File target = new File(req.getDestination().getPath());
        if (target.getParentFile().equals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))) {
            // a public directory lies in the external storage on a device; Robolectric puts the two
            // under different roots, so the file goes where the device's download manager puts it
            target = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + target.getName());
        }
        target.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(target);
        out.write(data);
        out.close();
        req.setBytesSoFar(data.length);
        req.setTotalSize(data.length);
        req.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    private void invoke(String key, Object... params) {
        CommandManager.getInstance().invoke(key, InvokeParam.Create().setContext(game).setParams(params));
    }

    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 400 && heard.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("heard " + heard, heard.size() >= count);
    }

    private static byte[] xor(String text) throws Exception {
        byte[] b = text.getBytes("UTF-8");
        byte[] key = "k3y".getBytes("UTF-8");
        for (int i = 0; i < b.length; i++) {
            b[i] ^= key[i % key.length];
        }
        return b;
    }

    private static void writeZip(File file, Map<String, byte[]> entries) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            zip.putNextEntry(new ZipEntry(e.getKey()));
            zip.write(e.getValue());
            zip.closeEntry();
        }
        zip.close();
    }

    private static String read(File file) throws Exception {
        return new String(readBytes(file), "UTF-8");
    }

    private static byte[] readBytes(File file) throws Exception {
        return readAll(new java.io.FileInputStream(file));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
