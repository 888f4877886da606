/*
 * Plain record of one installed or listed app: its name, package, version, size, start count,
 * order, type flag bits, icon and launch Intent. obtainAppInfo builds an instance with defaults,
 * and callers then fill the rest through the public fields or the getters and setters. The icon is
 * loaded lazily from PackageManager by getIcon and cached in mIcon. Equality follows hashCode,
 * which is the Object identity hash, so the list helpers find an entry only when given that same
 * instance.
 */
package com.lanvevex.common.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.lanvevex.common.system.PackageUtil2;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class AppInfo {
	/** 系统应用 */
	public static final int FLAG_SYS = 0x01;
	/** 第三方应用 */
	public static final int FLAG_THIRDPART = 0x02;
	/** 广告 */
	public static final int FLAG_AD = 0x04;
	/** 游戏 */
	public static final int FLAG_GAME = 0x08;
	/** 应用 */
	public static final int FLAG_APP = 0x10;

	/** 应用名称 */
	@Expose
	public String mAppName;
	/** 安装时间 */
	@Expose
	public long mInstalledTime;
	/** 包大小 */
	@Expose
	public long mPackageSize;
	/** 排序 */
	@Expose
	public int mOrder;
	/** 启动次数 */
	@Expose
	public int mStartCount;
	/** 图标 */
	@Expose
	public String mIconUrl;
	public Drawable mIcon;
	/** intent */
	@Expose
	public Intent mIntent;

	/** 包名 */
	@Expose
	public String mPkgName;

	@Expose
	public String mVersionName;
	@Expose
	public int mVersionCode;

	/** 下载地址 */
	@Expose
	public String mDownloadUrl;

	/** 应用类型 */
	@Expose
	public int mFlag;

	/**
	 * Fills defaults for a fresh entry: package size starts at 1 rather than 0 and the install
	 * time is the current time, while mPkgName and mIntent stay null until set.
	 */
	public static AppInfo obtainAppInfo() {
		AppInfo ai = new AppInfo();
		ai.mAppName = "";
		ai.mInstalledTime = System.currentTimeMillis();
		ai.mPackageSize = 1l;
		ai.mOrder = 0;
		ai.mStartCount = 0;
		ai.mFlag = 0;
		ai.mIcon = null;
		return ai;
	}

	/**
	 * Builds a launcher-style Intent (ACTION_MAIN plus CATEGORY_LAUNCHER) aimed at the given
	 * component; setFlags replaces any earlier flags rather than adding to them.
	 */
	public final void setAppIntent(ComponentName className, int launchFlags) {
		mIntent = new Intent(Intent.ACTION_MAIN);
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mIntent.setComponent(className);
		mIntent.setFlags(launchFlags);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof AppInfo)) {
			return false;
		} else {
			AppInfo infoObj = (AppInfo) o;
			// hashCode returns the Object identity hash, so two separately built entries with the
			// same package name are normally not equal; use equalPkgName to compare by package.
			return (this.hashCode() == infoObj.hashCode());
		}
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public static int getIndexFromAppList(ArrayList<AppInfo> appsList,
            AppInfo searchedItem) {
		int id = -1;
		if (searchedItem == null || appsList == null) {
			return id;
		}
		// indexOf relies on equals, so this finds only the very instance passed in; null list or
		// item gives -1.
		return appsList.indexOf(searchedItem);
	}

	public static boolean isInAppList(List<AppInfo> appList, AppInfo app) {
		boolean rs = false;
		if (appList == null || app == null) {
			return false;
		}
		// contains also goes through equals and therefore matches by instance, not by package
		// name.
		if (appList.contains(app)) {
			rs = true;
		}
		return rs;
	}

	public boolean equalPkgName(String pkgname) {
		boolean isEqual = false;
		if (pkgname == null) {
			return false;
		}
		try {
			// Calling equals on the argument keeps a null mPkgName from throwing; it simply yields
			// false.
			if (pkgname.equals(mPkgName)) {
				isEqual = true;
			}
		} catch (Exception e) {
		}
		return isEqual;
	}

	public String getName() {
		return mAppName;
	}

	public void setName(String name) {
		this.mAppName = name;
	}

	public long getInstalledTime() {
		return mInstalledTime;
	}

	public void setInstalledTime(long installedTime) {
		this.mInstalledTime = installedTime;
	}

	public long getPackageSize() {
		return mPackageSize;
	}

	public void setPackageSize(long packageSize) {
		this.mPackageSize = packageSize;
	}

	public int getOrder() {
		return mOrder;
	}

	public void setOrder(int order) {
		this.mOrder = order;
	}

	public int getStartCount() {
		return mStartCount;
	}

	public void setStartCount(int startCount) {
		this.mStartCount = startCount;
	}

	public Intent getIntent() {
		return mIntent;
	}

	public void setIntent(Intent intent) {
		this.mIntent = intent;
	}

	public Drawable getIcon(Context context) {
		// The first call looks up the installed package and caches its icon; if the package is not
		// installed, null is returned and the lookup is tried again on the next call.
		if (mIcon != null) {
		} else {
			PackageInfo pkginfo = PackageUtil2.getInstalledPackageInfo(context, mPkgName);
			if (pkginfo != null) {
				PackageManager pm = context.getPackageManager();
				mIcon = pkginfo.applicationInfo.loadIcon(pm);
			}

		}
		return mIcon;

	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public String getPkgName() {
		return mPkgName;
	}

	public void setPkgName(String pkgName) {
		mPkgName = pkgName;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public void setVersionName(String versionName) {
		mVersionName = versionName;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String iconUrl) {
		mIconUrl = iconUrl;
	}

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int mVersionCode) {
        this.mVersionCode = mVersionCode;
    }

	@Override
	public String toString() {
		// Gives "name:package", e.g. name "Calc" and package "com.example.calc" give
		// "Calc:com.example.calc"; null fields appear as "null".
		String value = mAppName+":"+mPkgName;
		return value;
	}
	
}
