/*
 * Holds one app's name, package, version, icon, launch intent and bookkeeping numbers, with mFlag
 * combining the FLAG_ bits. obtainAppInfo gives a fresh record with neutral defaults, setAppIntent
 * builds its launcher intent, and getIcon loads the icon from the package manager and caches it on
 * demand. Equality goes through hashCode, which is the inherited identity hash, so the list
 * helpers find a record by object identity rather than by package name. Use equalPkgName to
 * compare by package.
 */
package com.syvolor.common.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.lanvevex.common.system.PackageUtil2;
import com.syvolor.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class AppInfo {

	@Expose
	public String mAppName;
	public Drawable mIcon;
	@Expose
	public String mPkgName;
	@Expose
	public String mVersionName;
	@Expose
	public int mVersionCode;
	@Expose
	public String mIconUrl;
	@Expose
	public long mInstalledTime;
	@Expose
	public long mPackageSize;
	@Expose
	public String mDownloadUrl;
	@Expose
	public int mOrder;
	@Expose
	public int mStartCount;
	@Expose
	public Intent mIntent;
	@Expose
	public int mFlag;

	/**
	 * These are distinct single bits (1, 2, 4, 8, 16), so several can be ORed into mFlag. For
	 * example, FLAG_SYS | FLAG_GAME = 9.
	 */
	public static final int FLAG_SYS = 1 << 0;
	public static final int FLAG_THIRDPART = 1 << 1;
	public static final int FLAG_AD = 1 << 2;
	public static final int FLAG_GAME = 1 << 3;
	public static final int FLAG_APP = 1 << 4;

	public static AppInfo obtainAppInfo() {
		AppInfo info = new AppInfo();
		info.mAppName = "";
		// The installed time starts at the creation moment, not the real install time, and the
		// package size starts at 1.
		info.mInstalledTime = System.currentTimeMillis();
		info.mPackageSize = 1;
		info.mOrder = 0;
		info.mStartCount = 0;
		info.mFlag = 0;
		info.mIcon = null;
		return info;
	}

	public final void setAppIntent(ComponentName param, int flag) {
		mIntent = new Intent(Intent.ACTION_MAIN);
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mIntent.setComponent(param);
		// setFlags replaces any existing flags rather than adding to them, so flag becomes the
		// intent's full flag set.
		mIntent.setFlags(flag);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof AppInfo)) return false;

		AppInfo appInfo = (AppInfo) o;
		if (hashCode() != appInfo.hashCode()) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public static int getIndexFromAppList(ArrayList<AppInfo> list, AppInfo marklog) {
		if (marklog == null || list == null) {
			return -1;
		}
		// Returns -1 when either argument is null or when no element is equal according to equals
		// above.
		return list.indexOf(marklog);
	}

	public static boolean isInAppList(List<AppInfo> appList, AppInfo app) {
		boolean result ;
		if(appList == null || app == null){
			result = false;
		}else {
			if(appList.contains(app)){
				result = true;
			}else {
				result = false;
			}
		}

		return result;
	}

	public boolean equalPkgName(String pkgName) {
		try {
			// A null argument returns false even when mPkgName is also null.
			if ((pkgName != null) && (pkgName.equals(this.mPkgName))) {
				return true;
			}
			return false;
		} catch (Exception e) {
		}
		return false;
	}

	public String getName() {
		return mAppName;
	}

	public void setName(String mName) {
		this.mAppName = mName;
	}

	public long getInstalledTime() {
		return mInstalledTime;
	}

	public void setInstalledTime(long mInstalledTime) {
		this.mInstalledTime = mInstalledTime;
	}

	public long getPackageSize() {
		return mPackageSize;
	}

	public void setPackageSize(long mPackageSize) {
		this.mPackageSize = mPackageSize;
	}

	public int getOrder() {
		return mOrder;
	}

	public void setOrder(int mOrder) {
		this.mOrder = mOrder;
	}

	public int getStartCount() {
		return mStartCount;
	}

	public void setStartCount(int mStartCount) {
		this.mStartCount = mStartCount;
	}

	public Intent getIntent() {
		return mIntent;
	}

	public void setIntent(Intent mIntent) {
		this.mIntent = mIntent;
	}

	public Drawable getIcon(Context context) {
		if (mIcon != null) {
			return mIcon;
		}
		// Loads only on a cache miss. If the package isn't found, the icon stays null and is
		// looked up again on the next call.
		PackageInfo packageInfo = PackageUtil2.getInstalledPackageInfo(context, mPkgName);

		if (packageInfo != null) {
			PackageManager pm = context.getPackageManager();
			mIcon = packageInfo.applicationInfo.loadIcon(pm);
		}
		return mIcon;
	}

	public void setIcon(Drawable mIcon) {
		this.mIcon = mIcon;
	}

	public String getPkgName() {
		return mPkgName;
	}

	public void setPkgName(String mPkgName) {
		this.mPkgName = mPkgName;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public void setVersionName(String mVersionName) {
		this.mVersionName = mVersionName;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public void setVersionCode(int mVersionCode) {
		this.mVersionCode = mVersionCode;
	}

	@Override
	public String toString() {
		return mAppName + ":" + mPkgName;
	}
}
