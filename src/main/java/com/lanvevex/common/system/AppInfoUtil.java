/*
 * Reads package data from the PackageManager and turns it into AppInfo2 records or JSON arrays of
 * package names. getLauncherApps and buildPackageJson both query activities that answer MAIN with
 * the LAUNCHER category, so a package appears once for each of its launcher activities.
 * getPackageNames filters the JSON that buildPackageJson builds. getInstalledAppInfo looks up one
 * installed package, getApkAppInfo parses an APK file that need not be installed, and both return
 * null on any exception.
 */
package com.lanvevex.common.system;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lanvevex.common.model.AppInfo2;
import com.lanvevex.common.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明：应用信息相关类。<br/>
 * 应用程序名称、包名、版本号等。
 * 
 */
public final class AppInfoUtil {

	/**
	 * 获取手机中已安装的应用（包括系统应用）
	 * @param context 程序上下文
	 * @return 已安装的应用列表
	 */
	public static ArrayList<AppInfo2> getLauncherApps(Context context) {
		// Stays null, and is returned as null, when the query gives no list; an empty list gives
		// an empty result.
		ArrayList <AppInfo2> appList = null;   //用来存储获取的应用信息数据
		final PackageManager pm = context.getPackageManager();
		
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    	mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> infos = pm.queryIntentActivities(mainIntent, 0);
		if (infos != null) {
			appList = new ArrayList<AppInfo2> (infos.size());
			for (int i = 0; i < infos.size(); i++) {
				AppInfo2 appInfo = new AppInfo2();
				ResolveInfo reInfo = infos.get(i);
				String apkPath = reInfo.activityInfo.applicationInfo.sourceDir;
				File apkFile = new File(apkPath);
				appInfo.label = reInfo.loadLabel(pm).toString();
				// The time and size come from the APK file on disk, not from the package record.
				appInfo.lastModified = apkFile.lastModified();
				appInfo.size = apkFile.length();
				appInfo.state = 0;
				appInfo.packageName = reInfo.activityInfo.applicationInfo.packageName;
				
				ComponentName componentName = new ComponentName(reInfo.activityInfo.applicationInfo.packageName, reInfo.activityInfo.name);
				appInfo.launchIntent = new Intent(Intent.ACTION_MAIN);
				appInfo.launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				appInfo.launchIntent.setComponent(componentName);
				// The intent names the exact component. FLAG_ACTIVITY_NEW_TASK lets it start from
				// a non-Activity context, and RESET_TASK_IF_NEEDED lets the system reset an
				// existing task when it is brought forward.
				appInfo.launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				appInfo.icon = reInfo.activityInfo.loadIcon(pm);
				// 1: 系统应用, 2: 第三方应用
				if (reInfo.activityInfo.applicationInfo.sourceDir.toLowerCase().contains("/system/app")) {
					// Here system status depends only on whether the APK path contains
					// /system/app, unlike the FLAG_SYSTEM test the other methods use.
					appInfo.flags = appInfo.flags | 1;
				}
				else {
					appInfo.flags = appInfo.flags | 2;
				}
				appList.add(appInfo);
			}
		} 
		return appList;
	}

	/**
	 * 获取包名列表
	 * 
	 * @param context
	 *            应用程序间的context实例
	 * @param appIdentify
	 *            标识是获取系统应用、第三方应用以及所有应用
	 * 
	 * @return JSONArray 包名的JSONArray
	 */
	public static JSONArray getPackageNames(Context context, int appIdentify) {
		JSONArray result = new JSONArray();
		JSONObject json = buildPackageJson(context);

		try {
			// These bits mean something different from AppInfo2.flags: bit 1 selects non-system
			// packages and bit 2 selects system ones. So appIdentify 3 gives the non-system names
			// followed by the system names, and 0 gives an empty array.
			if ((appIdentify & 1) > 0) {
				// When buildPackageJson got no query result these keys are absent, so getJSONArray
				// throws and the catch returns whatever was collected so far.
				JSONArray third = json.getJSONArray("third");
				int len = third.length();
				for (int i = 0; i < len; i++) {
					result.put(third.get(i));
				}
			} 
			
			if ((appIdentify & 2) > 0) {
				JSONArray sys = json.getJSONArray("sys");
				int len = sys.length();
				for (int i = 0; i < len; i++) {
					result.put(sys.get(i));
				}
			}

		} catch (Exception e) {
			LogUtil.e(e);
		}

		return result;
	}
	
	
	/**
	 * 构建包名处理
	 * 
	 * @param ctx
	 *            应用程序间的Context实例
	 */
	private static JSONObject buildPackageJson(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
		JSONObject json = new JSONObject();
		// 过滤，获得应用包名
		if (infos != null) {
			// all collects every name, while third and sys split the same names by FLAG_SYSTEM; a
			// package with several launcher activities is listed once for each.
			JSONArray all = new JSONArray();
			JSONArray third = new JSONArray();
			JSONArray sys = new JSONArray();
			int len = infos.size();
			for (int i = 0; i < len; i++) {
				ResolveInfo resolveInfo = infos.get(i);
				int flags = resolveInfo.activityInfo.applicationInfo.flags;
				
				if ((flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
					sys.put(resolveInfo.activityInfo.packageName);
				} else {
					third.put(resolveInfo.activityInfo.packageName);
				}
				all.put(resolveInfo.activityInfo.packageName);
			}

			try {
				json.put("all", all);
				json.put("third", third);
				json.put("sys", sys);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}

		return json;
	}
	
	/**
	 * 获取已安装应用信息
	 * @param context 程序上下文
	 * @param packageName 程序包名
	 * @return 已安装应用信息
	 */
	public static AppInfo2 getInstalledAppInfo(Context context, String packageName) {
		AppInfo2 appInfo = null;
		
		try {
			PackageManager manager = context.getPackageManager();
			// Throws NameNotFoundException for a package that is not installed, and the catch
			// turns this into a null result.
			PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
			appInfo = new AppInfo2();
			
			String apkPath = packageInfo.applicationInfo.sourceDir;
			File apkFile = new File(apkPath);
			String name = packageInfo.applicationInfo.loadLabel(manager).toString();
			String pkgName = packageInfo.packageName;
			String versionName = packageInfo.versionName;
			long lastUpdateTime = apkFile.lastModified();
			long size = apkFile.length();
			int versionCode = packageInfo.versionCode;
			Drawable icon = packageInfo.applicationInfo.loadIcon(manager);
			
			appInfo.label = name;
			appInfo.packageName = pkgName;
			appInfo.versionName = versionName;
			appInfo.versionCode = versionCode;
			appInfo.icon = icon;
			appInfo.lastModified = lastUpdateTime;
			appInfo.size = size;
			// Non-zero when FLAG_SYSTEM is set. System packages get flag 1 and others get flag 2,
			// the same numbering getLauncherApps uses.
			int isSystemApp = packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM;
			if (isSystemApp == 0) {
				appInfo.flags = appInfo.flags | 2;
			}
			else {
				appInfo.flags = appInfo.flags | 1;
			}
		} catch (Exception ex) {
			LogUtil.e(ex);
			ex.printStackTrace();
			appInfo = null;
		}
		
		return appInfo;
	}
	
	/**
	 * 获取apk应用信息
	 * @param context 程序上下文
	 * @param filePath apk文件路径
	 * @return apk应用信息
	 */
	public static AppInfo2 getApkAppInfo(Context context, String filePath) {
		AppInfo2 appInfo = null;
		try {
			appInfo = new AppInfo2();
			// Gives null for a file that cannot be parsed; the dereference on the next line then
			// lands in the catch, which returns null.
			PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(filePath, 0);
			ApplicationInfo info = packageInfo.applicationInfo;
			// Pointing both paths at the archive lets getResourcesForApplication load the label
			// and icon from the uninstalled file.
			info.sourceDir = info.publicSourceDir = filePath;
			Resources res = context.getPackageManager().getResourcesForApplication(info);
			CharSequence label = null;
			// The label falls back from the string resource to the non-localised label, and then
			// to the package name.
			if (info.labelRes != 0) {
				label = res.getText(info.labelRes);
			} else {
				label = info.nonLocalizedLabel != null ? info.nonLocalizedLabel : info.packageName;
			}
			Log.d("AppUtil", "label=" + label);
			// With no icon resource, icon is left unset; this method never fills flags or
			// lastModified.
			if (info.icon != 0) {
				Drawable icon = res.getDrawable(info.icon);// 获得应用程序图标
				appInfo.icon = icon;
			}
			appInfo.packageName = info.packageName;
			appInfo.label = label.toString();
			File file = new File(filePath);
			appInfo.size = file.length();
			appInfo.versionName = packageInfo.versionName;
			appInfo.versionCode = packageInfo.versionCode;
		
		} catch (Exception e) {
			LogUtil.e(e);
			appInfo = null;
		}
		return appInfo;
	}

}
