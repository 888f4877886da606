/*
 * Finds the activity that starts a given package and returns its label, icon resource id and class
 * name as a LauncherEntry. It first searches activities that answer MAIN with the LAUNCHER
 * category. Only if none fits does it search activities that answer the
 * android.intent.action.Launch action. Every exception is swallowed, so the result is either an
 * entry or null.
 */
package com.lanvevex.common.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.lanvevex.common.model.LauncherEntry;

import java.util.List;

/**
 * 说明：获取指定包名的app的启动Activity <br/>
 */
public final class LauncherAppFinder {

    /**
     * 获取指定包名的app的启动Activity
     */
    public static LauncherEntry findLauncherActivity(Context ctx, String packageName) {
        LauncherEntry entry = null;
        // A null package name returns null before any query is made.
        if(packageName == null) {
            return entry;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager pm = ctx.getPackageManager();
            List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
            if(infos != null) {
                for(int i = 0; i < infos.size(); i++) {
                    try {
                        ResolveInfo appInfo = infos.get(i);
                        // Matching is by the activity's exact package name, and the first fitting
                        // activity in query order wins.
                        if(appInfo != null && appInfo.activityInfo.packageName.equals(packageName)) {
                            String name = appInfo.loadLabel(pm).toString();
                            // This is the application's icon resource id, not a loaded drawable.
                            int icon = appInfo.activityInfo.applicationInfo.icon;
                            String activityClassName = appInfo.activityInfo.name;
                            // Skips only blank class names and moves on to the package's next
                            // activity; a null name is passed through unchanged.
                            if(activityClassName != null && "".equals(activityClassName.trim())) {
                                continue;
                            }
                            entry = new LauncherEntry(name, icon, activityClassName);
                            return entry;
                        }
                    } catch(Throwable e1) {
                    }
                }
            }
            // This second pass is reached only when no launcher activity matched, and it applies
            // the same matching and blank-name rules.
            Intent intent2 = new Intent("android.intent.action.Launch");
            PackageManager pm2 = ctx.getPackageManager();
            List<ResolveInfo> infos2 = pm2.queryIntentActivities(intent2, PackageManager.GET_ACTIVITIES);
            if(infos2 != null) {
                for(int i = 0; i < infos2.size(); i++) {
                    try {
                        ResolveInfo appInfo = infos2.get(i);
                        if(appInfo != null && appInfo.activityInfo.packageName.equals(packageName)) {
                            String name = appInfo.loadLabel(pm2).toString();
                            int icon = appInfo.activityInfo.applicationInfo.icon;
                            String activityClassName = appInfo.activityInfo.name;
                            if(activityClassName != null && "".equals(activityClassName.trim())) {
                                continue;
                            }
                            entry = new LauncherEntry(name, icon, activityClassName);
                            return entry;
                        }
                    } catch(Throwable e1) {
                    }
                }
            }
        } catch(Throwable e) {
        }
        return entry;
    }
    
}
