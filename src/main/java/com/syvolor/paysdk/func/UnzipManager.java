/*
 * Finds a game resource zip, either an OBB file on external storage or an asset in the app, and
 * extracts it into a storage folder behind a full-screen progress overlay added through
 * WindowManager. startUnzip and startUnzipToPath copy their settings into static fields and build
 * the overlay. runUnzipTask then starts unzipSingleEntry or unzipAllEntries by game id, or
 * startUnzip hands the asset to AssetUnzipRunnable. Workers post to uiHandler, which draws
 * progress, runs a timed fake progress, removes the overlay and may start GameResourceManager when
 * no zip exists. cancelUnzip, suspendUnzip and resumeUnzip flip the cancelled and busy flags from
 * other threads.
 */
package com.syvolor.paysdk.func;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.system.ZipUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.model.UnzipInfo;
import com.stone.brand.BrandConfig;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.download.GameResourceManager;
import com.syvolor.paysdk.support.ReflectionUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Holds the state of one unzip run in static fields, so each start call overwrites the previous
 * run's settings. Results reach the caller's handler as what 200 (arg1 entries done, arg2 total)
 * and what 201, where arg1 0 means finished, 1 zip not found, 2 storage folder missing and 99 an
 * unexpected error, before or during the unzip.
 */
public final class UnzipManager {
    /**
     * runUnzipTask makes this absolute folder end with a separator, because directory paths are
     * built by plain concatenation with entry names.
     */
    static String storageFolder;
    /**
     * Set by runUnzipTask before the worker thread starts, and read by that worker.
     */
    private static String zipFilePath;
    private static Context context;
    private static int zipEntryCount;
    /**
     * Shared with AssetUnzipRunnable; each extraction resets it, and 200 messages carry it as
     * arg1.
     */
    static int extractedCount;
    static boolean enableOverride;
    private static WindowManager windowManager;
    private static UnzipInfo unzipInfo;
    private static Handler callbackHandler;
    /**
     * When true, no overlay is built and no 200 messages go to uiHandler; unzipAllEntries still
     * sends them to the caller's handler.
     */
    static boolean useCustomActivity;
    private static boolean autoDownloadExtFiles;
    /**
     * The overlay views are rebuilt by every createFloatView call and updated only from uiHandler.
     */
    private static LinearLayout floatView;
    private static WindowManager.LayoutParams floatLayoutParams;
    private static ProgressBar progressBar;
    private static TextView progressText;
    private static final String OBB_DIR_SUFFIX = File.separator + "Android" + File.separator + "obb" + File.separator;
    private static final String TEST_DIR_SUFFIX = File.separator + "GAMI_PAYSDK_TEST" + File.separator;
    /**
     * fakeRunning gates the timed ticker in uiHandler; fakeProgress counts its ticks, and
     * fakeProgressMax scales that count to a percent.
     */
    static Boolean fakeRunning = false;
    static int fakeProgress = 0;
    private static int fakeProgressMax = 100;
    static int MSG_FAKE_PROGRESS = 123654;
    static int MSG_FINISH_PROGRESS = 100;
    /**
     * Both flags are written from caller threads and read by worker threads or createFloatView, so
     * they are volatile.
     */
    static volatile boolean cancelled = false;
    static volatile Boolean busy = false;
    private static String hintText = "";

    /**
     * unzipSingleEntry, unzipAllEntries and the single-entry branch of AssetUnzipRunnable see the
     * flag at their next check and return without a 201 message. This method also removes the
     * overlay and cancels any GameResourceManager transfer.
     */
    public static void cancelUnzip(){
        cancelled = true;
        if(windowManager!=null&&floatView.getParent() != null){
            windowManager.removeView(floatView);
        }
        GameResourceManager.getInstance().cancel();
    }

    /**
     * busy stops createFloatView from attaching a new overlay. The class lock pairs this method
     * with resumeUnzip, so removing and re-adding floatView do not interleave.
     */
    public static void suspendUnzip(){
        synchronized (UnzipManager.class){
            if(windowManager!=null&&floatView!=null&&floatView.getParent() != null){
                windowManager.removeView(floatView);
            }
            busy = true;
            GameResourceManager.getInstance().hideFloat();
        }
    }

    /**
     * Re-attaches the overlay only if it exists, is detached, and windowManager was not cleared by
     * the finish message.
     */
    public static void resumeUnzip(){
        synchronized (UnzipManager.class) {
            busy = false;
            if(windowManager!=null&&floatView!=null&&floatView.getParent() == null){
                windowManager.addView(floatView, floatLayoutParams);
            }
            GameResourceManager.getInstance().showFloat();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads UnzipManager, and
     * every view update runs there. Each what code is tested in its own block.
     */
    static Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 200) {
                // For unzipAllEntries, arg1 and arg2 are entries done and total, so 3 of 12 shows
                // 25%. The asset and single-entry paths send arg2 100, so there the percent equals
                // arg1.
                int percent = msg.arg1 * 100 / msg.arg2;
                progressBar.setProgress(percent);
                progressText.setText(hintText + percent+ "%");
            }

            // simulated progress, slowing down as it approaches 99%
            if(msg.what == MSG_FAKE_PROGRESS){
                if (!cancelled && fakeRunning) {
                    fakeProgress++;
                    // fakeProgressMax is 100, so the percent equals the tick count. Ticks 1 to 49
                    // come every 500 ms, about 24.5 s to reach 50. Later delays come from randInt
                    // in ranges that rise to 3100–3300 ms. At 99 no tick is queued, so the bar
                    // holds there until MSG_FINISH_PROGRESS.
                    int percent = fakeProgress * 100 / fakeProgressMax;
                    progressBar.setProgress(percent);
                    progressText.setText(hintText + percent + "%");
                    if(fakeProgress > 0 && fakeProgress < 50){
                        uiHandler.sendEmptyMessageDelayed(MSG_FAKE_PROGRESS, 500);
                    }else if(fakeProgress >= 50 && fakeProgress < 60){
                        uiHandler.sendEmptyMessageDelayed(MSG_FAKE_PROGRESS, randInt(500,1000));
                    }else if(fakeProgress >= 60 && fakeProgress < 65){
                        uiHandler.sendEmptyMessageDelayed(MSG_FAKE_PROGRESS, randInt(1000,1300));
                    }else if(fakeProgress >= 65 && fakeProgress < 70){
                        uiHandler.sendEmptyMessageDelayed(MSG_FAKE_PROGRESS, randInt(1300,1600));
                    }else if(fakeProgress >= 70 && fakeProgress < 75){
                        uiHandler.sendEmptyMessageDelayed(MSG_FAKE_PROGRESS, randInt(1600,1900));
                    }else if(fakeProgress >= 75 && fakeProgress < 80){
                        uiHandler.sendEmptyMessageDelayed(MSG_FAKE_PROGRESS, randInt(1900,2200));
                    }else if(fakeProgress >= 80 && fakeProgress < 85){
                        uiHandler.sendEmptyMessageDelayed(MSG_FAKE_PROGRESS, randInt(2200,2500));
                    }else if(fakeProgress >= 85 && fakeProgress < 90){
                        uiHandler.sendEmptyMessageDelayed(MSG_FAKE_PROGRESS, randInt(2500,2800));
                    }else if(fakeProgress >= 90 && fakeProgress < 95){
                        uiHandler.sendEmptyMessageDelayed(MSG_FAKE_PROGRESS, randInt(2800,3100));
                    }else if(fakeProgress >= 95 && fakeProgress < 99){
                        uiHandler.sendEmptyMessageDelayed(MSG_FAKE_PROGRESS, randInt(3100,3300));
                    }else{
                        LogUtil.e("fakeUnzip == 99");
                    }
                }
            }
            if(msg.what == MSG_FINISH_PROGRESS) {
                // After a cancel, the bar stays where it stopped instead of jumping to 100%.
                if (!cancelled) {
                    progressBar.setProgress(100);
                    progressText.setText(hintText+"100%");
                }
            }
            // unzip finished: remove the float view
            if(msg.what == 987654) {
                if (floatView != null && floatView.getParent() != null) {
                    // windowManager is cleared only when the view was attached. Once it is null,
                    // cancelUnzip, suspendUnzip and resumeUnzip leave the overlay alone until
                    // createFloatView sets windowManager again.
                    windowManager.removeView(floatView);
                    windowManager = null;
                }
            }
            // resource package missing: start downloading the extension files
            if(msg.what == 201 && msg.arg1 == 1){
                if(autoDownloadExtFiles){
                    try {
                        // Uses the context, unzipInfo and callbackHandler saved by the last
                        // startUnzip. A Throwable from start is printed and goes no further, and
                        // this path sends the caller no 201.
                        GameResourceManager.getInstance().start(context, unzipInfo, callbackHandler);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    };

    /**
     * Rebuilds the overlay and its layout params in the static fields that uiHandler updates, then
     * attaches the overlay unless busy is set.
     */
    private static void createFloatView(){
        // hintText prefixes every percent string shown in progressText.
        hintText = ResourceUtil2.getString(context, "syvolorUnzipLoadingHint","");
        LogUtil.d("SyvolorUnzip.getFloatView 1");
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        floatLayoutParams = new WindowManager.LayoutParams();
        // An Activity context can host the overlay as an application window. Other contexts need
        // an overlay type, and from Android O apps must use TYPE_APPLICATION_OVERLAY.
        if(context instanceof Activity){
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        }else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }
        floatLayoutParams.format = PixelFormat.RGBA_8888;
        // The window takes no key focus, and touches outside its bounds pass to the windows behind
        // it.
        floatLayoutParams
                .flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        floatLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        floatLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        floatLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        LogUtil.d("SyvolorUnzip.getFloatView 2");
        LogUtil.d("SyvolorUnzip.getFloatView 21");
        try {
            floatView = new LinearLayout(context);
            try{
                // The background image asset is optional; any failure to open or decode it falls
                // back to a transparent background.
                InputStream is = context.getAssets().open("JdUnzipBackGround");
                Drawable drawable = Drawable.createFromStream(is, null);
                is.close();
                floatView.setBackground(drawable);
            }catch (Exception e){
                LogUtil.e("set unzip background err:" + e.getMessage());
                floatView.setBackgroundColor(Color.TRANSPARENT);
            }
            LogUtil.d("SyvolorUnzip.getFloatView 22");
            floatView.setOrientation(LinearLayout.VERTICAL);
            floatView.setGravity(Gravity.BOTTOM);

            progressBar = new ProgressBar(context);
            progressBar.setMinimumHeight(16);
            progressBar.setPadding(30,0,30,0);

            progressText = new TextView(context);
            progressText.setTextSize(16);
            progressText.setTextColor(Color.WHITE);
            progressText.setText("Loading...");
            progressText.setGravity(Gravity.CENTER);

            progressBar.setMax(100);
            // The default ProgressBar style is indeterminate only, and setIndeterminate(false) has
            // no effect while that internal flag is set, so the flag is cleared by reflection
            // first.
            ReflectionUtil.setFieldValue(progressBar, "mOnlyIndeterminate", new Boolean(false));
            progressBar.setIndeterminate(false);
            Drawable progressDrawable = ResourceUtils.getDrawable(context, ResourceUtil2.getResourceId(context, "drawable", "witchsplay_pgb_welcome"));
            progressBar.setProgressDrawable(progressDrawable);
            Drawable drawable = ResourceUtils.getDrawable(context, android.R.drawable.progress_indeterminate_horizontal);
            progressBar.setIndeterminateDrawable(drawable);
            // A height of 0 with weight 16 gives the bar whatever panel height the text leaves.
            progressBar.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 16));


            LinearLayout v = new LinearLayout(context);
            v.setGravity(Gravity.CENTER);
            v.setOrientation(LinearLayout.VERTICAL);
            v.setPadding(30,30,30,15);
            // A 120 px black panel at 90% opacity; floatView's bottom gravity places it at the
            // bottom of the full-screen overlay.
            v.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120, Gravity.CENTER_VERTICAL));
            v.setAlpha(0.9f);
            v.setBackgroundColor(Color.parseColor("#000000"));
            v.addView(progressBar);
            v.addView(progressText);

            floatView.addView(v);
        }catch (Exception e){
            // If any styled setup throws, a plain horizontal layout with a default spinner and a
            // text view replaces it, so uiHandler still finds progressBar and progressText.
            Log.e("djtest", "--------------------------------------e------------------------------------------------" + e.toString());
            floatView = new LinearLayout(context);
            floatView.setOrientation(LinearLayout.HORIZONTAL);
            floatView.setGravity(Gravity.BOTTOM);
            floatView.setBackgroundColor(Color.TRANSPARENT);
            progressBar = new ProgressBar(context);
            progressText = new TextView(context);
            progressText.setTextColor(Color.WHITE);
            progressText.setGravity(Gravity.CENTER);

            progressText.setText("Loading...");
            progressText.setTextSize(16);
            floatView.addView(progressBar);
            floatView.addView(progressText);
        }
        LogUtil.d("SyvolorUnzip.getFloatView 3");
        // While suspended, the overlay is built but not attached; resumeUnzip attaches it later.
        if(floatView.getParent() == null && !busy){
            windowManager.addView(floatView, floatLayoutParams);
        }else if(floatView.getParent() != null){
            windowManager.removeView(floatView);
        }
        LogUtil.d("SyvolorUnzip.getFloatView 4");
    }

    // random delay between start and end
    private static int randInt(int start, int end){

        Random rand=new Random();
        // nextInt(end) gives 0 to end-1, and the remainder mod end-start+1 is added to start, so
        // results lie in start..end inclusive. For randInt(500, 1000), a draw of 750 gives 750 %
        // 501 = 249, so the result is 749.
        int result=rand.nextInt(end);
        int mod=result%(end-start+1);
        return mod + start;
    }

    /**
     * If this asset is present, startUnzip takes the asset path instead of looking for an OBB
     * file.
     */
    private static String ASSET_ZIP_NAME = "gamiobbfile";

    /**
     * A null handler returns after only a log, so the caller gets no message. Settings from
     * unzipInfo replace those of any earlier run.
     */
    public static void startUnzip(final Context context, UnzipInfo unzipInfo, final Handler callbackHandler){
        LogUtil.d(BrandConfig.channelName + " unzip, currentUnzip isMainThread="+ ThreadUtil2.isMainThread());
        if(callbackHandler == null) {
            LogUtil.e("game unzip, handler is null");
            return;
        }
        UnzipManager.context = context;
        UnzipManager.unzipInfo = unzipInfo;
        UnzipManager.callbackHandler = callbackHandler;
        UnzipManager.storageFolder = unzipInfo.getStorageFolderAbsolutePath();
        UnzipManager.enableOverride = unzipInfo.isEnableOverride();
        UnzipManager.useCustomActivity = unzipInfo.isUseCustomizedActivtiy();
        UnzipManager.autoDownloadExtFiles = unzipInfo.isAutoDownloadExtFiles();
        if(!useCustomActivity){
            createFloatView();
        }
        boolean _3dsflag = false;
        boolean bushadowing = false;
        // Without the asset, runUnzipTask looks for the zip on external storage.
        if(!hasAsset(context, ASSET_ZIP_NAME)){
            runUnzipTask(callbackHandler);
        }else {
            String gameId = PaySdkConfig.getInstance(context).getGameId();
            if(!TextUtils.isEmpty(gameId)) {
                _3dsflag = gameId.startsWith("koudaidazuozhan")
                        || gameId.startsWith("koudaixunlianshi");
                bushadowing = gameId.startsWith("shadowing");
            }
            // With the asset present, a worker starts only for game ids with these prefixes; any
            // other or empty id starts nothing and sends no message. In the second case the first
            // entry is written under the last user id.
            if(_3dsflag) {
                startAssetUnzipThread(context, ASSET_ZIP_NAME, UnzipManager.storageFolder, callbackHandler, "data.png");
            }
            if(bushadowing) {
                startAssetUnzipThread(context, ASSET_ZIP_NAME, storageFolder, callbackHandler, SdkCallbackManager.getLastUserId());
            }
        }
    }
    /**
     * Opening and closing the asset is the test; any exception counts as absent.
     */
    private static boolean hasAsset(Context context, String assetName){
        AssetManager assetManager = context.getAssets();
        boolean isSuc = true;
        try {
            assetManager.open(assetName).close();
        }catch (Exception e){
            isSuc = false;
        }
        return  isSuc;
    }

    /**
     * Unlike startUnzip, this leaves unzipInfo and autoDownloadExtFiles as an earlier startUnzip
     * set them, and the zip always comes from findZipFile.
     */
    public static void startUnzipToPath(final Context context, String storageFolder, boolean enableOverride, boolean useCustomActivity, final Handler callbackHandler){
        LogUtil.d(BrandConfig.channelName + " unzip, currentUnzip isMainThread="+ ThreadUtil2.isMainThread());
        if(callbackHandler == null) {
            LogUtil.e("game unzip, handler is null");
            return;
        }
        UnzipManager.context = context;
        UnzipManager.storageFolder = storageFolder;
        UnzipManager.enableOverride = enableOverride;
        UnzipManager.useCustomActivity = useCustomActivity;
        if(!useCustomActivity){
            createFloatView();
        }
        runUnzipTask(callbackHandler);
    }

    private static void runUnzipTask(final Handler handler){
        try {
            LogUtil.d(BrandConfig.channelName + " unzip, enter");
            // For example, /sdcard/game becomes /sdcard/game/, so storageFolder + name forms a
            // valid entry path.
            if(!storageFolder.endsWith(File.separator))
                storageFolder += File.separator;
            zipFilePath = findZipFile(context);
            LogUtil.d(BrandConfig.channelName + " unzip, zipFile: "+zipFilePath);

            // With no zip, 201 with arg1 1 goes to uiHandler, which starts a download when
            // autoDownloadExtFiles is set. The caller gets 201 with arg1 1 only when it is not
            // set.
            if(zipFilePath == null) {
                if(!useCustomActivity){
                    if (floatView.getParent() != null) {
                        windowManager.removeView(floatView);
                    }
                }
                uiHandler.sendMessage(uiHandler.obtainMessage(201, 1, 0));

                LogUtil.d(BrandConfig.channelName + " unzip, 资源包不存在,autoDownloadExtFiles:" + autoDownloadExtFiles);
                if(!autoDownloadExtFiles){
                    handler.sendMessage(handler.obtainMessage(201, 1, 0));
                }
                LogUtil.d(BrandConfig.channelName + " unzip, return result: 1");
            } else {
                // The folder must already exist, because nothing here creates it; a missing folder
                // yields 201 with arg1 2.
                File dir = new File(storageFolder);
                if(dir.exists() && dir.isDirectory()){
                    LogUtil.d(BrandConfig.channelName + " unzip, before run");
                    // Extraction runs on a new thread. Game ids with the listed prefixes extract
                    // one named entry, and any other id extracts all entries.
                    Thread thread = new Thread(new Runnable(){
                        @Override
                        public void run() {
                            try {
                                String gameId = PaySdkConfig.getInstance(context).getGameId();
                                if(!TextUtils.isEmpty(gameId)) {
                                    boolean _3dsflag = gameId.startsWith("koudaidazuozhan")
                                            || gameId.startsWith("koudaixunlianshi");
                                    if(_3dsflag) {
                                        unzipSingleEntry(handler, zipFilePath, "data.png");
                                    }else {
                                        boolean bushadowing = gameId.startsWith("shadowing");
                                        if(bushadowing) {
                                            unzipSingleEntry(handler, zipFilePath, SdkCallbackManager.getLastUserId());
                                        }
                                        else {
                                            unzipAllEntries(handler);
                                        }
                                    }
                                }else{
                                    unzipAllEntries(handler);
                                }
                            }catch(Exception e1) {
                                // Both extraction methods catch their own errors, so this mainly
                                // covers a failure while reading the game id, and it falls back to
                                // a full extraction.
                                unzipAllEntries(handler);
                            }
                        }
                    });
                    thread.start();
                    LogUtil.d(BrandConfig.channelName + " unzip, after run");
                }else{
                    handler.sendMessage(handler.obtainMessage(201, 2, 0));
                    LogUtil.d(BrandConfig.channelName + " unzip, return result: 2");
                }
            }
        } catch (Exception e) {
            // Catches errors raised before the thread starts, for example a null storageFolder at
            // the endsWith check, and reports 201 with arg1 99.
            e.printStackTrace();
            LogUtil.d(BrandConfig.channelName + " unzip, outer error");
            handler.sendMessage(handler.obtainMessage(201, 99, 0));
        }
    }

    private static void startAssetUnzipThread(Context context, String assetName, String storageFolder, Handler callbackHandler, String targetName){
        AssetUnzipRunnable assetUnZipRunnable = new AssetUnzipRunnable(context, assetName, targetName, callbackHandler, storageFolder);
        new Thread(assetUnZipRunnable).start();
    }

    /**
     * Looks first in Android/obb/<package> and then in the folder named by TEST_DIR_SUFFIX, both
     * under external storage, and returns null when neither has a match.
     */
    public static String findZipFile(Context context){
        String folderStr = Environment.getExternalStorageDirectory().toString() + OBB_DIR_SUFFIX + context.getPackageName();
        File folder = new File(folderStr);
        if (folder.isDirectory() && folder.exists()) {
            Comparator<File> fileComparator = new Comparator<File>() {
                // Longer names sort first, and equal lengths sort in reverse order. So
                // main.12.x.obb comes before main.9.x.obb, and main.11.x.obb before main.10.x.obb,
                // and the highest version number wins.
                public int compare(File file1, File file2) {
                    String s1 = file1.getName();
                    String s2 = file2.getName();
                    if (s1.length() > s2.length())
                        return -1;
                    else if (s1.length() < s2.length())
                        return 1;
                    else
                        return s2.compareTo(s1);
                }
            };
            List<File> list = new ArrayList<File>();
            File[] fileArray = folder.listFiles();
            if (fileArray != null) {
                for (File file : fileArray) {
                    list.add(file);
                }
                Collections.sort(list, fileComparator);
                Iterator<File> configIterator = list.iterator();
                while (configIterator.hasNext()) {
                    File file = configIterator.next();
                    // The name must start with main. and contain .<package>.obb, for example
                    // main.3.com.x.y.obb for package com.x.y.
                    if (file.getName().startsWith("main.") && file.getName().contains("." + context.getPackageName() + ".obb")) {
                        return file.getAbsolutePath();
                    }
                }
            }
        }
        folderStr = Environment.getExternalStorageDirectory().toString() + TEST_DIR_SUFFIX + context.getPackageName();
        folder = new File(folderStr);
        if (folder.isDirectory() && folder.exists()) {
            Comparator<File> fileComparator = new Comparator<File>() {
                // The oldest modification time sorts first, so the oldest .zip in the test folder
                // is returned.
                public int compare(File file1, File file2) {
                    return Long.compare(file1.lastModified(), file2.lastModified());
                }
            };
            List<File> list = new ArrayList<File>();
            File[] fileArray = folder.listFiles();
            if (fileArray != null) {
                for (File file : fileArray) {
                    list.add(file);
                }
                Collections.sort(list, fileComparator);
                Iterator<File> configIterator = list.iterator();
                while (configIterator.hasNext()) {
                    File file = configIterator.next();
                    if (file.getName().endsWith(".zip")) {
                        return file.getAbsolutePath();
                    }
                }
            }
        }
        return null;
    }

    public static String getSrcDirPath(Context context){
        // Builds a path under the app's external cache directory without creating it.
        return context.getExternalCacheDir()+ File.separator + "SrcDir";
    }

    // extracts a single entry of the zip file, reporting progress per 1% of its size
    static void unzipSingleEntry(Handler handler, String pngZipFileStr, String zipEntryNameStr){
        try {
            LogUtil.d(BrandConfig.channelName + " 3ds unzip, before unzip");
            ZipFile pngZipFile = new ZipFile(pngZipFileStr);
            // An entry name not in the zip, or any other failure, ends as 201 with arg1 99.
            ZipEntry ze = pngZipFile.getEntry(zipEntryNameStr);
            long pngsize = ze.getSize();
            Integer pngtotalbyte = Integer.valueOf("" + pngsize / 1024).intValue();
            // The boundary is counted in reads of up to 1024 bytes, so there is about one tick per
            // 1% of the entry. For example, 51200 KB gives a boundary of 512. Below 100 KB, or
            // with an unknown size of -1, the boundary is 0, and every read is then a tick.
            int pngRefreshBoundary = pngtotalbyte / 100;
            extractedCount = 0;
            int len;
            byte[] buffer = new byte[1024];
            // For a directory entry, only that one level is created under storageFolder and no
            // bytes are copied.
            if (ze.isDirectory()) {
                LogUtil.d("upZipFile, dir ze.getName() = " + ze.getName());
                String dirstr = storageFolder + ze.getName();
                File f = new File(dirstr);
                f.mkdir();
            } else {
                LogUtil.d("upZipFile, file ze.getName() = " + ze.getName());
                // An existing file with overriding off is left alone, and the run still reports
                // 201 with arg1 0.
                if (!ZipUtil.getOutputFile(storageFolder,zipEntryNameStr).exists() || enableOverride) {
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(ZipUtil.getOutputFile(storageFolder,zipEntryNameStr),false));
                    InputStream is = new BufferedInputStream(pngZipFile.getInputStream(ze));
                    int count = 0;
                    while ((len = is.read(buffer, 0, 1024)) != -1) {
                        os.write(buffer, 0, len);
                        count++;
                        // Unlike AssetUnzipRunnable, this check uses >=, so a boundary of 0 sends
                        // one tick per read.
                        if (count >= pngRefreshBoundary) {
                            if(!cancelled) {
                                if(!useCustomActivity){
                                    extractedCount++;
                                    uiHandler.sendMessage(uiHandler.obtainMessage(200, extractedCount, 100));
                                }
                            }else{
                                // On cancel, the streams and the zip are closed and the method
                                // returns without removing the overlay or sending 201.
                                is.close();
                                os.close();
                                pngZipFile.close();
                                return;
                            }
                            count = 0;
                        }
                    }
                    is.close();
                    os.close();
                }
            }
            pngZipFile.close();
            LogUtil.d(BrandConfig.channelName + " unzip, finish");
            LogUtil.d(BrandConfig.channelName + " unzip, after unzip");
            // Also reached when the file was skipped or the entry is a directory.
            uiHandler.sendMessage(uiHandler.obtainMessage(987654));
            handler.sendMessage(handler.obtainMessage(201, 0, 0));
            LogUtil.d(BrandConfig.channelName + " unzip, return result:0");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(BrandConfig.channelName + " unzip, unzip error");
            uiHandler.sendMessage(uiHandler.obtainMessage(987654));
            handler.sendMessage(handler.obtainMessage(201, 99, 0));
        }
    }

    // whether the entry name resolves to a location inside storageFolder
    private static boolean isWithinStorageFolder(String entryName) throws IOException {
        // Canonical paths resolve .. and symbolic links, so an entry ../x gives a path outside
        // base and returns false, while a/b gives base/a/b and returns true. Appending the
        // separator keeps a sibling such as /data/game2 from matching the base /data/game.
        String base = new File(storageFolder).getCanonicalPath();
        String target = new File(storageFolder, entryName).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    // extracts every entry of the zip file, reporting progress per entry
    static void unzipAllEntries(Handler handler){
        ZipFile zf = null;
        try {
            LogUtil.d(BrandConfig.channelName + " unzip, before unzip");
            zf = new ZipFile(zipFilePath);
            // zf.size() counts every entry, directories and skipped ones included. Each of them
            // advances extractedCount, so the last 200 message has arg1 equal to arg2.
            zipEntryCount = zf.size();
            Enumeration <? extends ZipEntry> en = zf.entries();
            int len;
            byte[] buffer = new byte[1024];
            extractedCount = 0;
            while(en.hasMoreElements()){
                ZipEntry ze = en.nextElement();
                // Entries that resolve outside storageFolder are logged and not written.
                if(!isWithinStorageFolder(ze.getName())){
                    LogUtil.e("upZipFile, skip entry outside storage folder: "+ze.getName());
                } else if(ze.isDirectory()){
                    LogUtil.d("upZipFile, dir ze.getName() = "+ze.getName());
                    String dirstr = storageFolder + ze.getName();
                    File f = new File(dirstr);
                    // mkdir creates only the last level, so a directory entry relies on its parent
                    // already existing.
                    f.mkdir();
                } else{
                    LogUtil.d("upZipFile, file ze.getName() = "+ze.getName());
                    if(!ZipUtil.getOutputFile(storageFolder,ze.getName()).exists() || enableOverride ) {
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(ZipUtil.getOutputFile(storageFolder,ze.getName()),false));
                        InputStream is = null;
                        try {
                            is = new BufferedInputStream(zf.getInputStream(ze));
                            while ((len = is.read(buffer, 0, 1024)) != -1) {
                                os.write(buffer, 0, len);
                            }
                        } finally {
                            if (is != null) is.close();
                            os.close();
                        }
                    }
                }
                extractedCount++;
                // The cancel check comes after the entry is written and counted. A cancel
                // therefore stops before the next entry, and no 201 is sent.
                if(cancelled){
                    return;
                }
                if(!useCustomActivity){
                    uiHandler.sendMessage(uiHandler.obtainMessage(200, extractedCount, zipEntryCount));
                }
                // The caller's handler gets per-entry progress even with a custom activity, unlike
                // the single-entry paths, which report progress only to uiHandler.
                handler.sendMessage(handler.obtainMessage(200, extractedCount, zipEntryCount));
            }
            zf.close();
            LogUtil.d(BrandConfig.channelName + " unzip, finish");
            LogUtil.d(BrandConfig.channelName + " unzip, after unzip");
            uiHandler.sendMessage(uiHandler.obtainMessage(987654));
            handler.sendMessage(handler.obtainMessage(201, 0, 0));
            LogUtil.d(BrandConfig.channelName + " unzip, return result:0");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(BrandConfig.channelName + " unzip, unzip error");
            uiHandler.sendMessage(uiHandler.obtainMessage(987654));
            handler.sendMessage(handler.obtainMessage(201, 99, 0));
        } finally {
            // Closes the zip on the cancel return and when an exception was caught; any
            // IOException from this close is ignored.
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
