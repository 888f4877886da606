/*
 * Answers questions about installed and archived APKs through PackageManager. It decides whether a
 * downloaded APK should replace the installed one by comparing version codes and file digests. It
 * also builds or fires the system install intent for a file path and reads the unknown-sources
 * setting. Many methods swallow failures and return -1, false or null instead of throwing.
 */
package com.lanvevex.common.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lanvevex.common.util.LogUtil;

import java.io.File;

public final class PackageUtil2 {

	/**
	 * 将当前应用程序的versionCode返回
	 * 
	 * @return versionCode，获取失败时为-1
	 */
	public static int getVersionCode(Context context) {
		// Stays -1 when context or the PackageManager is null or this package is not found.
		int rst = -1;

		if (context != null) {
			PackageManager pm = context.getPackageManager();

			if (pm != null) {
				try {
					PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
					if (pinfo != null)
						rst = pinfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		return rst;
	}

    public static boolean isUpdateApkAvailable(Context context, String pkg, String archivePath) {
        // True only when both packages resolve, the archive's versionCode is at least the
        // installed one, and the two file digests differ. Example: installed 5 and archive 5 with
        // different bytes gives true; archive 4 gives false; an identical file gives false.
        boolean rst = false;

        PackageInfo installed = PackageUtil2.getInstalledPackageInfo(context, pkg);
        PackageInfo newPackage = PackageUtil2.getArchivePackageInfo(context, archivePath);

        if (installed != null && newPackage != null) {
            if (installed.versionCode <= newPackage.versionCode) {
                try {
                    String ex = null;
                    String ex2 = null;
                    ex = FileDigest.digestOf(new File(installed.applicationInfo.sourceDir)); // 已安装的游戏apk摘要

                    ex2 = FileDigest.digestOf(new File(archivePath)); // 下载后的游戏apk摘要
                    
                    // A null archive digest gives false. A null installed digest with a non-null
                    // archive digest gives true.
                    if (ex2 != null && !ex2.equals(ex))
                        rst = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return rst;
    }

	public static boolean isPackageInstalled(Context context, String pkgName) {
        boolean rst = false;

        // A null name gives false, and any Throwable, including the not-found exception, also
        // gives false.
        try {
            if (pkgName != null) {
                PackageManager pm = context.getPackageManager();
                if (pm.getPackageInfo(pkgName, 0) != null)
                    rst = true;
            }
        } catch (Throwable tr) {
        }

        return rst;
	}

	public static PackageInfo getArchivePackageInfo(Context context, String pkg) {
        PackageInfo rst = null;

		try {
            if (pkg != null) {
                PackageManager pm = context.getPackageManager();
                rst = pm.getPackageArchiveInfo(pkg, 1);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

		return rst;
	}
	
	public static PackageInfo getInstalledPackageInfo(Context context, String pkg) {
        PackageInfo info = null;

        try {
            if (pkg != null) {
                PackageManager pm = null;
                try { // check use virtual apk environment
                    // A PackageManager obtained through reflection is preferred when this class
                    // and both methods can be invoked. Any failure in those steps falls back to
                    // context.getPackageManager().
                    Class<?> virtualCoreClz = Class.forName("com.lody.virtual.client.core.VirtualCore");
                    Object virtualCore = virtualCoreClz.getMethod("getCore", null).invoke(null, null);
                    pm = (PackageManager)virtualCoreClz.getMethod("getUnHookPackageManager", null).invoke(virtualCore,
                            null);
                } catch (Exception e) {
                    pm = context.getPackageManager();
                    if (pm == null)
                        return null;
                }
                // An unknown package throws here and is swallowed below, so the result is null.
                info = pm.getPackageInfo(pkg, 0);
            }
        } catch (Throwable tr) {
        }

        return info;
	}

	/**
	 * 构造安装指定apk文件路径的intent
	 */
    public static Intent getInstallIntent(String filename) {
        Intent intent = null;

        if (filename != null) {
            try {
                intent = buildInstallIntent("file://" + filename);
            } catch (Throwable tr) {
            }
        }

        return intent;
    }
	
	/**
	 * 构造安装指定apk文件的intent
	 */
    private static Intent buildInstallIntent(String fileUri) {
        Intent intent = null;

        try {
            if (fileUri != null) {
                Intent item = new Intent(Intent.ACTION_VIEW);
                item.setDataAndType(Uri.parse(fileUri), "application/vnd.android.package-archive");
                // NEW_TASK allows the installer to start from a non-Activity context.
                item.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent = item;
            }
        } catch (Throwable tr) {
            LogUtil.e(tr);
        }

        return intent;
    }

    public static void installApk(Context context, String filename) {
        if (filename != null) {
            String fileUri = "file://" + filename;
            try {
                Intent intent = buildInstallIntent(fileUri);
                if (intent != null)
                    context.startActivity(intent);
            } catch (Throwable tr) {
                LogUtil.e(tr);
            }
        }
    }

    /**
     * 判断是否允许安装未知来源应用
     */
    @SuppressLint("NewApi")
    public static boolean isUnknownSourcesAllowed(Context context) {

        // Picks the settings table by API level: Global from 17, Secure from 3 to 16, System below
        // 3. A missing setting reads as 0, so it gives false.
        if (Build.VERSION.SDK_INT >= 17) {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 0) == 1;
        } else if (Build.VERSION.SDK_INT >= 3) {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
        } else {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.INSTALL_NON_MARKET_APPS, 0) == 1;
        }
    }
}
