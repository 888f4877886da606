package com.base.analytics.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.base.analytics.storage.PrefsUtil;
import com.base.analytics.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppStoreHelper {
	
	static final String QIHOO_APPSTORE_PKG = "com.qihoo.appstore";
	
	static final String WANDOUJIA_PKG = "com.wandoujia.phoenix2";
	
	static final String TENCENT_PKG = "com.tencent.android.qqdownloader";
	
	static final String PANDA_SPACE_PKG = "com.dragon.android.pandaspace";
	
	static final String GOOGLE_PLAY_PKG = "com.android.vending";

	static final String BAIDU_APPSEARCH_PKG = "com.baidu.appsearch";
	

	/**
	 * Comparator results in the best-market sorts: LOWER_PRIORITY (-1) places the first argument
	 * earlier in the sorted list, and HIGHER_PRIORITY (1) places it later.
	 */
	public static int LOWER_PRIORITY = -1;
	
	public static int HIGHER_PRIORITY = 1;
	
	/**
	 * Returns 1 when no activity of marketPkg handles the details URI for paramString1, otherwise
	 * 0, even if startActivity then throws. Only the first resolved activity is launched.
	 */
	public static int openDetailInMarket(final Context paramContext, final String paramString1, String marketPkg) {
		List<Intent> localArrayList = new ArrayList<>();
		PackageManager localPackageManager = paramContext.getPackageManager();
		Intent localIntent1 = new Intent("android.intent.action.VIEW");

		// Restricting the query to marketPkg means only that store's activities can be returned.
		localIntent1.setPackage(marketPkg);
		localIntent1.setData(Uri.parse("market://details?id=" + paramString1));
		List<ResolveInfo> localList = localPackageManager.queryIntentActivities(localIntent1, 0);

			int i = localList.size();

			for (int m = 0; m < i; m++) {
				ResolveInfo localResolveInfo = localList.get(m);
				String str1 = localResolveInfo.activityInfo.packageName;
				String str2 = localResolveInfo.activityInfo.name;
				Intent localIntent2 = new Intent("android.intent.action.VIEW");
				localIntent2.setData(Uri.parse("market://details?id=" + paramString1));
				// An explicit component sends the launch to this exact activity rather than
				// leaving the choice to the system.
				localIntent2.setClassName(str1, str2);
				localArrayList.add(localIntent2);
			}

		// The requested market is not installed
		if (localArrayList.size() <= 0)
			return 1;

		Intent localIntent = (Intent) localArrayList.get(0);
		try {
				// NEW_TASK is required because paramContext is any Context, and a non-Activity
				// context cannot start an activity without it.
				localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Logger.logError(localIntent.toUri(0));
				paramContext.startActivity(localIntent);
			}catch(Exception localException){
				// The first stack frame of a fresh Throwable is this method, so the log line names
				// where the failure happened.
				Logger.logError(new Throwable().getStackTrace()[0].toString() + " Exception ",
					localException);
		}
		return 0;

	}
	
	

	/**
	 * Returns 1 if no market handles the details URI, otherwise 0 once the launch has been
	 * attempted. After sorting, preferPkg comes first and the host's own package comes last. With
	 * isFixOn, markets not yet recorded come ahead of recorded ones. Ties then go to the smaller
	 * getMarketPriority value.
	 */
	public static int openDetailInBestMarket(final Context paramContext,
			final String paramString1,final String preferPkg, final boolean isFixOn) {
		// The cast holds because queryMarketDetailIntents builds an ArrayList.
		ArrayList<Intent> localArrayList = (ArrayList<Intent>) queryMarketDetailIntents(
				paramContext, paramString1);
		int i = 0;

		if (localArrayList.size() <= 0)
			return 1;

		// Captured so the comparator can push the host app to the end of the list when the host
		// itself handles market URIs.
		final String ownPackage = paramContext.getPackageName();
		Collections.sort(localArrayList, new Comparator<Object>() {
					@Override
				public final int compare(Object paramObject1,
						Object paramObject2) {
					int ret = -1;
					Intent intent1 = (Intent) paramObject1;
					Intent intent2 = (Intent) paramObject2;

					String pkgOfIntent1 = intent1.getComponent()
							.getPackageName();
					String pkgOfIntent2 = intent2.getComponent()
							.getPackageName();

					int priority1 = AppStoreHelper.getMarketPriority(paramContext,pkgOfIntent1);
					int priority2 = AppStoreHelper.getMarketPriority(paramContext,pkgOfIntent2);
					// Two activities of the same package compare equal, so Collections.sort, which
					// is stable, keeps their resolve order.
					if (pkgOfIntent1.equalsIgnoreCase(pkgOfIntent2)) {
						return 0;
					}

					if (pkgOfIntent1.equalsIgnoreCase(preferPkg)) {
						return LOWER_PRIORITY;
					}

					if (pkgOfIntent2.equalsIgnoreCase(preferPkg)) {
						return HIGHER_PRIORITY;
					}

					if (pkgOfIntent1.equalsIgnoreCase(ownPackage)) {
						return HIGHER_PRIORITY;
					}

					if (pkgOfIntent2.equalsIgnoreCase(ownPackage)) {
						return LOWER_PRIORITY;
					}

					// Markets already recorded are sorted after the others, then by priority
					if (PrefsUtil.isMarketRecorded(paramContext, pkgOfIntent1)
							|| !PrefsUtil.isMarketRecorded(paramContext, pkgOfIntent2)
							|| !isFixOn) {

						// Example with isFixOn: Google Play (priority 1) is already recorded and
						// an unlisted market (100) is not. This branch returns 1 for Play, so the
						// unlisted market sorts first and is launched.
						if (PrefsUtil.isMarketRecorded(paramContext, pkgOfIntent1)
								&& !PrefsUtil.isMarketRecorded(paramContext, pkgOfIntent2)
								&& isFixOn) {
							ret = 1;
						} else if (priority1 >= priority2) {
							// Smaller priority numbers sort first: compare(Play=1, unlisted=100)
							// skips this assignment and returns -1, placing Play ahead.
							ret = 1;
						}
					} 

					return ret;
				}
			});
			Intent localIntent = (Intent) localArrayList.get(0);
			try {
				localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Logger.logError(localIntent.toUri(0));
				paramContext.startActivity(localIntent);
			} catch (Exception localException) {
				Logger.logError(new Throwable().getStackTrace()[0].toString()
						+ " Exception ", localException);
			}

			// Recording the launched market makes the next call with isFixOn rank it behind
			// markets that have not been tried yet.
			if (isFixOn) {
				String str2 = localIntent.getComponent().getPackageName();
				if (!PrefsUtil.isMarketRecorded(paramContext, str2)) {
					PrefsUtil.recordMarket(paramContext, str2);
				}
			}

		return i;
	}
	
	/**
	 * Returns an empty list when paramContext is null or nothing resolves. Each entry is a new
	 * explicit VIEW intent for one resolved activity, in PackageManager's order.
	 */
	public static List<Intent> queryMarketDetailIntents(Context paramContext,
			String paramString1) {
		List<Intent> localArrayList = new ArrayList<Intent>();
		if (paramContext != null) {
			PackageManager localPackageManager = paramContext
					.getPackageManager();
			Intent localIntent1 = new Intent("android.intent.action.VIEW");
			localIntent1.setData(Uri.parse("market://details?id="
					+ paramString1));
			List<ResolveInfo> localList = localPackageManager
					.queryIntentActivities(localIntent1, 0);

				int i = localList.size();

				for (int m = 0; m < i; m++) {
					ResolveInfo localResolveInfo = localList.get(m);
					String str1 = localResolveInfo.activityInfo.packageName;
					String str2 = localResolveInfo.activityInfo.name;
					Intent localIntent2 = new Intent("android.intent.action.VIEW");
					localIntent2.setData(Uri.parse("market://details?id="+ paramString1));
					localIntent2.setClassName(str1, str2);
					localArrayList.add(localIntent2);
				}

		}
		return localArrayList;
	}
	
	/**
	 * Opens the host app's own detail page with recording on. A null preferPkg never matches
	 * equalsIgnoreCase, so no market is preferred. Any exception is dropped.
	 */
	public static void openCurrentAppInMarket(Context context) {
		try {
			openDetailInBestMarket(context, context.getPackageName(), null,
					true);
		} catch (Exception ex) {
			
		}

	}
	
	public static List<Intent> queryMarketSearchIntents(Context paramContext,
			String paramString1) {
		List<Intent> localArrayList = new ArrayList<Intent>();
		if (paramContext != null) {
			PackageManager localPackageManager = paramContext
					.getPackageManager();

			Intent localIntent1 = new Intent("android.intent.action.VIEW");
			localIntent1
					.setData(Uri.parse("market://search?q=" + paramString1));
			List<ResolveInfo> localList = localPackageManager
					.queryIntentActivities(localIntent1, 0);
			int i = localList.size();

				for (int m = 0; m < i; m++) {
					ResolveInfo localResolveInfo = (ResolveInfo) localList
							.get(m);
					String str1 = localResolveInfo.activityInfo.packageName;
					String str2 = localResolveInfo.activityInfo.name;
					Intent localIntent2 = new Intent("android.intent.action.VIEW");
					localIntent2.setData(Uri
							.parse("market://search?q=" + paramString1));
					localIntent2.setClassName(str1, str2);

					localArrayList.add(localIntent2);
				}

		}
		return (List<Intent>) (localArrayList);
	}
	
	/**
	 * Shows a toast when no market handles the search. Otherwise it sorts like
	 * openDetailInBestMarket, without the recorded-market step, records nothing and starts the
	 * head of the list.
	 */
	public static void searchInBestMarket(final Context paramContext,
			String paramString, final String preferPkg) {
		ArrayList<Intent> localArrayList = (ArrayList<Intent>) queryMarketSearchIntents(
				paramContext, paramString);

		if (localArrayList.size() <= 0) {
			ToastUtil.showToast("对不起，没有在手机中发现电子市场", paramContext);
		} else {
			final String ownPackage = paramContext.getPackageName();
			Collections.sort(localArrayList, new Comparator<Object>() {
						@Override
					public final int compare(Object paramObject1,
							Object paramObject2) {
						int ret = -1;
						Intent intent1 = (Intent) paramObject1;
						Intent intent2 = (Intent) paramObject2;

						String name1 = intent1.getComponent().getPackageName();
						String name2 = intent2.getComponent().getPackageName();

						int priority1 = AppStoreHelper.getMarketPriority(paramContext,name1);
						int priority2 = AppStoreHelper.getMarketPriority(paramContext,name2);

						if (name1.equalsIgnoreCase(preferPkg))
							ret =  -1;
						else if (name2.equalsIgnoreCase(preferPkg))
							ret = 1;
						else if (name1.equalsIgnoreCase(ownPackage))
							ret =  1;
						else if (name2.equalsIgnoreCase(ownPackage))
							return -1;
						else if (priority1 >= priority2) {
							ret =  1;
						} 

						return ret;
					}
				});
			Intent localIntent = (Intent) localArrayList.get(0);
			try {
				localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				paramContext.startActivity(localIntent);
			} catch (Exception ex) {
				Logger.logError(new Throwable().getStackTrace()[0].toString()
						+ " Exception ", ex);
			}
		}
	}

	/**
	 * Smaller values rank earlier in the best-market sorts. Google Play gets 1, the other listed
	 * stores 10 to 50, and any other package, including null, gets 100.
	 */
	public static int getMarketPriority(Context context, String packageName) {
		int priority = 100;
			if ("com.android.vending".equalsIgnoreCase(packageName)) {
				priority = 1;
			} else if ("com.hiapk.marketpho".equalsIgnoreCase(packageName)) {
				priority = 10;
			} else if ("cn.goapk.market".equalsIgnoreCase(packageName)) {
				priority = 20;
			} else if ("com.tencent.android.qqdownloader"
					.equalsIgnoreCase(packageName)) {
				priority = 30;
			} else if ("com.yingyonghui.market"
					.equalsIgnoreCase(packageName)) {
				priority = 35;
			} else if ("com.eoemobile.netmarket"
					.equalsIgnoreCase(packageName)) {
				priority = 40;
			} else if ("com.nduoa.nmarket".equalsIgnoreCase(packageName)) {
				priority = 50;
			}
		return priority;
	}
	
	/**
	 * Calls FloatWindowHelper.startApp for QIHOO_APPSTORE_PKG first. It then starts only the first
	 * resolved detail intent for loadPackage whose component belongs to that store. If the store
	 * has no such activity, the loop starts nothing.
	 */
	public static void  openInQihooAppstore(Activity activity, String loadPackage) {
        FloatWindowHelper.startApp(activity, QIHOO_APPSTORE_PKG,Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	List<Intent> intentList = queryMarketDetailIntents(activity, loadPackage);

    	if(intentList != null){
    		for(Intent intent : intentList){
    			// getComponent is non-null here because every queried intent was given an explicit
    			// class name.
    			if(QIHOO_APPSTORE_PKG.equalsIgnoreCase(intent.getComponent().getPackageName())){
    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    				activity.startActivity(intent);
    				break;
    			}
    		}
    	}
	}
	
	/**
	 * General form of the store-specific methods below: it does nothing when packageName is empty,
	 * and otherwise targets that store package with the detail page of loadPackage.
	 */
	public static void  openInMarket(Activity activity, String packageName, String loadPackage) {
		if(!StringUtils.isEmpty(packageName)){
			FloatWindowHelper.startApp(activity, packageName,Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	List<Intent> intentList = queryMarketDetailIntents(activity, loadPackage);

	    	if(intentList != null){
	    		for(Intent intent : intentList){
	    			if(packageName.equalsIgnoreCase(intent.getComponent().getPackageName())){
	    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    				activity.startActivity(intent);
	    				break;
	    			}
	    		}
	    	}
		}
	}

	
	/**
	 * Same steps as openInQihooAppstore, for WANDOUJIA_PKG. Here packageName is the app whose page
	 * is shown.
	 */
	public static void openInWandoujia(Activity activity, String packageName) {
		FloatWindowHelper.startApp(activity, WANDOUJIA_PKG,Intent.FLAG_ACTIVITY_CLEAR_TOP);

    	List<Intent> intentList = queryMarketDetailIntents(activity, packageName);

    	if(intentList != null){
    		for(Intent intent : intentList){
    			if(WANDOUJIA_PKG.equalsIgnoreCase(intent.getComponent().getPackageName())){
    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    				activity.startActivity(intent);
    				break;
    			}
    		}
    	}
	}
	
	/**
	 * Same steps as openInQihooAppstore, for TENCENT_PKG.
	 */
	public static void openInTencent(Activity activity, String packageName){
		
		FloatWindowHelper.startApp(activity, TENCENT_PKG,Intent.FLAG_ACTIVITY_CLEAR_TOP);

		List<Intent> intentList = queryMarketDetailIntents(activity, packageName);

		if(intentList != null){
			for(Intent intent : intentList){
				if(TENCENT_PKG.equalsIgnoreCase(intent.getComponent().getPackageName())){
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					activity.startActivity(intent);
					break;
				}
			}
		}
	}

	
	/**
	 * Same steps as openInQihooAppstore, for BAIDU_APPSEARCH_PKG.
	 */
	public static void openInBaiduAppSearch(Activity activity, String packageName) {
		FloatWindowHelper.startApp(activity, BAIDU_APPSEARCH_PKG,Intent.FLAG_ACTIVITY_CLEAR_TOP);

		List<Intent> intentList = queryMarketDetailIntents(activity, packageName);
		if(intentList != null){
			for(Intent intent : intentList){
				if(BAIDU_APPSEARCH_PKG.equalsIgnoreCase(intent.getComponent().getPackageName())){
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					activity.startActivity(intent);
					break;
				}
			}
		}
	}
	
	/**
	 * Same steps as openInQihooAppstore, for PANDA_SPACE_PKG.
	 */
	public static void openInPandaSpace(Activity activity, String packageName) {
		FloatWindowHelper.startApp(activity, PANDA_SPACE_PKG,Intent.FLAG_ACTIVITY_CLEAR_TOP);

		List<Intent> intentList = queryMarketDetailIntents(activity, packageName);
		if(intentList != null){
			for(Intent intent : intentList){
				if(PANDA_SPACE_PKG.equalsIgnoreCase(intent.getComponent().getPackageName())){
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					activity.startActivity(intent);
					break;
				}
			}
		}
	}

}
