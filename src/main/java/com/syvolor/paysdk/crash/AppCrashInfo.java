package com.syvolor.paysdk.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.util.UUID;

/**
 * What every crash report says about the app and the device, read once by init. Reports wait in
 * stacktraceDir and are moved to sentDir once delivered (or given up).
 */
public final class AppCrashInfo {
    public static String stacktraceDir = null;
    public static String sentDir = null;
    public static String appPackage = null;
    public static String appVersionCode = null;
    public static String appVersionName = null;
    public static String osVersion = null;
    public static String osBuild = null;
    public static String deviceManufacturer = null;
    public static String deviceModel = null;
    /** Identifies this installation in the reports; made once and kept in the crash preferences. */
    public static String reporterKey = null;

    public static void init(Context context) {
        File files = context.getFilesDir();
        stacktraceDir = new File(files, "crash").getAbsolutePath();
        sentDir = new File(files, "crash_sent").getAbsolutePath();
        new File(stacktraceDir).mkdirs();
        new File(sentDir).mkdirs();
        appPackage = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(appPackage, 0);
            appVersionCode = String.valueOf(info.versionCode);
            appVersionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        osVersion = Build.VERSION.RELEASE;
        osBuild = Build.DISPLAY;
        deviceManufacturer = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        SharedPreferences prefs = context.getSharedPreferences("GamiCrashSDK", Context.MODE_PRIVATE);
        reporterKey = prefs.getString("REPORTER_KEY", null);
        if (reporterKey == null) {
            reporterKey = UUID.randomUUID().toString();
            prefs.edit().putString("REPORTER_KEY", reporterKey).apply();
        }
    }
}
