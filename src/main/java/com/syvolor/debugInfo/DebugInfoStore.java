/*
 * Holds process-wide static state for the debug screen. It keeps an ordered, duplicate-free list
 * of command classes to report, extra text per class, and the startup-log text in shared
 * preferences. It also tracks a startup-log flag mirrored in preferences and as a marker file on
 * external storage. The flag is cached in a static Boolean after its first read, and
 * setLastStartLogEnabled updates cache, preferences and marker together. Four lookups compare the
 * host package's manifest with the plugin APK's, and applyLogLevel sets the log level to 0 when
 * the flag is on.
 */
package com.syvolor.debugInfo;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Environment;

import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.PluginFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DebugInfoStore {
	/**
	 * null means not read yet; the first isLastStartLogEnabled call fills it, and later calls
	 * reuse it.
	 */
	private static Boolean lastStartFlag = null;

	/** key为接口的Class,value为额外的信息 */
	static Map<Class<?>, String> extInfoMap = new HashMap<Class<?>, String>();
	/** 想要输出日志的接口的Class */
	static List<Class<?>> callClasses = new ArrayList<Class<?>>();

	/** 设置额外的信息 */
	public static void setExtInfo(Class<?> clazz, String info) {
		// Existing non-blank info is kept and the new text is added on a new line, so setting "a"
		// then "b" stores "a\nb".
		String oldInfo = extInfoMap.get(clazz);
		if (!StringUtil.isBlank(oldInfo)) {
			info = oldInfo + "\n" + info;
		}
		extInfoMap.put(clazz, info);
	}

	public static boolean isLastStartLogEnabled(Context ctx) {

		// The marker file is checked first, and preferences only when it is absent. The cached
		// result hides later changes to either source until setLastStartLogEnabled is called.
		if (lastStartFlag == null) {
            try {
                File flag = getFlagFile();
                lastStartFlag = new Boolean(flag.exists());
            } catch (Exception e) {
            }
            if (!lastStartFlag) {
				lastStartFlag = new Boolean(PrefsUtil.getBoolean(ctx, "debug_info",
						"debug_info_last_start_log", false));
			}
		}
		return lastStartFlag;
	}

	public static void setLastStartLogEnabled(boolean enabled, Context ctx) {
		lastStartFlag = new Boolean(enabled);
		boolean nowlastFlag = PrefsUtil.getBoolean(ctx, "debug_info",
				"debug_info_last_start_log", false);
		// Preferences are written only when the stored value differs from the requested one.
		if (nowlastFlag != enabled) {
			PrefsUtil.putBoolean(ctx, "debug_info", "debug_info_last_start_log", Boolean.valueOf(enabled));
		}
        try {
            File flag = getFlagFile();
            // The marker's presence alone carries the flag, so disabling deletes it.
            if (enabled) {
                if (!flag.exists()) {
                    flag.mkdirs();
                    flag.createNewFile();
                }
            } else {
                if (flag.exists()) {
                    flag.delete();
                }
            }
        } catch (Exception e) {
        }
	}


    /**
     * Creates the "ees" folder in the external storage root if missing and returns the marker path
     * inside it, without creating the marker.
     */
    private static File getFlagFile() {
        File externalStorage = Environment.getExternalStorageDirectory();
        File ees_dir = new File(externalStorage, "ees");
        if (!ees_dir.exists()) {
            ees_dir.mkdir();
        }
        return new File(ees_dir, "eesdag");
    }


	/** 根据类查询接口的额外信息 */
	public static String getExtInfo(Class<?> interfaceClass) {
		return extInfoMap.get(interfaceClass);
	}

	public static void setLastStartLog(Context ctx,String log){
		PrefsUtil.putString(ctx, "debug_info",
				"debug_info_last_start_log_text", log);
	}
	
	public static void appendLastStartLog(Context ctx,String log){
		String tmp = getLastStartLog(ctx);
		if(StringUtil.isBlank(tmp)){
			tmp = "";
		}
		// Every appended piece is prefixed with a space, so appending "x" to an empty log stores "
		// x".
		tmp = tmp + " " + log;
		PrefsUtil.putString(ctx, "debug_info",
				"debug_info_last_start_log_text", tmp);
	}
	
	/**
	 * Returns null when no log was ever stored.
	 */
	public static String getLastStartLog(Context ctx){
		return PrefsUtil.getString(ctx, "debug_info",
				"debug_info_last_start_log_text", null);
	}
	
	/** 注册想要输出调用日志的接口类 */
	public static void registerCallClass(Class<?> clazz) {
		// Duplicates are ignored, and registration order is the order getCallLog reports in.
		if (!callClasses.contains(clazz)) {
			callClasses.add(clazz);
		}
	}

	/** 返回注册过想要输出调用日志的接口 */
	public static List<Class<?>> getCallClasses() {
		// Returns the live list, so changes made by callers change the store.
		return callClasses;
	}

	/**
	 * Lists, one per line, each permission the plugin APK requests that the installed host package
	 * does not. An unreadable plugin archive gives an empty list, and a missing host package is
	 * caught, also returning what was built so far.
	 */
	public static String getExtraPermissions(Context ctx) {
		StringBuilder sb = new StringBuilder();
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo info = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			PackageInfo extInfo = pm.getPackageArchiveInfo(
					PluginFileHelper.getPath(ctx, PluginFileHelper.PLUGIN_APK),
					PackageManager.GET_PERMISSIONS);

			String[] permissions = info.requestedPermissions != null ? info.requestedPermissions : new String[0];
			String[] extPermissions = extInfo != null && extInfo.requestedPermissions != null ? extInfo.requestedPermissions : new String[0];

			boolean isHas = false;
			for (int i = 0; i < extPermissions.length; i++) {
				isHas=false;
				for (int j = 0; j < permissions.length; j++) {
					if (permissions[j].equals(extPermissions[i])) {
						isHas=true;
						break;
					}
				}
				if(!isHas){
					sb.append(extPermissions[i]);
					sb.append("\n");
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Same comparison as permissions, matching activities by class name.
	 */
	public static String getExtraActivities(Context ctx) {
		StringBuilder sb = new StringBuilder();
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo info = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			PackageInfo extInfo = pm.getPackageArchiveInfo(
					PluginFileHelper.getPath(ctx, PluginFileHelper.PLUGIN_APK),
					PackageManager.GET_ACTIVITIES);

			ActivityInfo[] ActivityInfos = info.activities != null ? info.activities : new ActivityInfo[0];
			ActivityInfo[] extActivityInfos = extInfo != null && extInfo.activities != null ? extInfo.activities : new ActivityInfo[0];

			boolean isHas = false;
			for (int i = 0; i < extActivityInfos.length; i++) {
				isHas=false;
				for (int j = 0; j < ActivityInfos.length; j++) {
					if (extActivityInfos[i].name
							.equals(ActivityInfos[j].name)) {
						isHas=true;
						break;
					}
				}
				if(!isHas){
					sb.append(extActivityInfos[i].name);
					sb.append("\n");
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Same comparison, matching services by class name.
	 */
	public static String getExtraServices(Context ctx) {
		StringBuilder sb = new StringBuilder();
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo info = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SERVICES);
			PackageInfo extInfo = pm.getPackageArchiveInfo(
					PluginFileHelper.getPath(ctx, PluginFileHelper.PLUGIN_APK),
					PackageManager.GET_SERVICES);

			ServiceInfo[] serviceInfos = info.services != null ? info.services : new ServiceInfo[0];
			ServiceInfo[] extServiceInfos = extInfo != null && extInfo.services != null ? extInfo.services : new ServiceInfo[0];

			boolean isHas = false;
			for (int i = 0; i < extServiceInfos.length; i++) {
				isHas=false;
				for (int j = 0; j < serviceInfos.length; j++) {
					if (extServiceInfos[i].name
							.equals(serviceInfos[j].name)) {
						isHas=true;
						break;
					}
				}
				if(!isHas){
					sb.append(extServiceInfos[i].name);
					sb.append("\n");
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static String getExtraReceivers(Context ctx) {
		StringBuilder sb = new StringBuilder();
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo info = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_RECEIVERS);
			PackageInfo extInfo = pm.getPackageArchiveInfo(
					PluginFileHelper.getPath(ctx, PluginFileHelper.PLUGIN_APK),
					PackageManager.GET_RECEIVERS);

			// Receivers are described by ActivityInfo in PackageInfo, so they are matched by name
			// like activities.
			ActivityInfo[] recInfos = info.receivers != null ? info.receivers : new ActivityInfo[0];
			ActivityInfo[] extrecInfos = extInfo != null && extInfo.receivers != null ? extInfo.receivers : new ActivityInfo[0];

			boolean isHas = false;
			for (int i = 0; i < extrecInfos.length; i++) {
				isHas=false;
				for (int j = 0; j < recInfos.length; j++) {
					if (extrecInfos[i].name.equals(recInfos[j].name)) {
						isHas=true;
						break;
					}
				}
				if(!isHas){
					sb.append(extrecInfos[i].name);
					sb.append("\n");
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Exceptions from the flag check are swallowed, so the caller continues at the current log
	 * level.
	 */
	public static void applyLogLevel(Context ctx) {
		try {
			if (DebugInfoStore.isLastStartLogEnabled(ctx)) {
				LogUtil.setLevel(0);
			}
		} catch (Exception e) {
		}
	}
}
