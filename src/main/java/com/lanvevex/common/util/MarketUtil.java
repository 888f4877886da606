package com.lanvevex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MarketUtil {

	/**
	 * Package names of specific store apps, used by the per-store goto methods.
	 */
	static final String MARKET_BAIDU = "com.baidu.appsearch";
	static final String MARKET_360 = "com.qihoo.appstore";
	static final String MARKET_91 = "com.dragon.android.pandaspace";
	static final String MARKET_WDJ = "com.wandoujia.phoenix2";
	static final String MARKET_YYB = "com.tencent.android.qqdownloader";
	static final String MARKET_VENDING = "com.android.vending";

	/**
	 * 列出所有市场的应用信息
	 * @return
	 */
	public static List<Intent> getMarkAppList(Context context,String apk_pkgName ){
		// Returns an empty list, never null, when context is null or nothing resolves.
		List<Intent> marketIntents = new ArrayList<Intent>();
		if(context!=null) {
			PackageManager pManager = context.getPackageManager();
			Intent intent = new Intent("android.intent.action.VIEW");
			// Used only to query which activities accept a details link; it is never started.
			intent.setData(Uri.parse("market://details?id=" + apk_pkgName));
			List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(intent, 0);		
			for (int i = 0, size = resolveInfos.size(); i < size; i++) {
				ResolveInfo rInfo = resolveInfos.get(i);
				String pkgName = rInfo.activityInfo.packageName;
				String className = rInfo.activityInfo.name;
				// setClassName makes each item explicit, so starting it opens that one store
				// activity without a chooser.
				Intent item = new Intent("android.intent.action.VIEW");
				item.setData(Uri.parse("market://details?id="+ apk_pkgName));
				item.setClassName(pkgName, className);
				marketIntents.add(item);
			}
		}
		return marketIntents;
	}

	/**
	 * 在指定市场中打开apk_pkgName的详情页
	 * @param appContext
	 * @param apk_pkgName
	 * @param market_package
	 * @return
	 */
	public static int gotoPrefMarket(Context appContext, String apk_pkgName ,String market_package) {

		List<Intent> marketIntents = new ArrayList<Intent>();
		// The store in market_package must handle the details link. With no match nothing is
		// started. Always returns 0.
		PackageManager pManager = appContext.getPackageManager();
		Intent intent = new Intent("android.intent.action.VIEW");
		// setPackage limits the query to activities in market_package.
		intent.setPackage(market_package);
		intent.setData(Uri.parse("market://details?id=" + apk_pkgName));
		List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(intent, 0);
		for (int i = 0, size = resolveInfos.size(); i < size; i++) {
			ResolveInfo rInfo = resolveInfos.get(i);
			String pkgName = rInfo.activityInfo.packageName;
			String className = rInfo.activityInfo.name;
			Intent item = new Intent("android.intent.action.VIEW");
			item.setData(Uri.parse("market://details?id=" + apk_pkgName));
			item.setClassName(pkgName, className);
			marketIntents.add(item);
		}
		if (marketIntents.isEmpty()) {
			return 0;
		}
		Intent startIntent = (Intent) marketIntents.get(0);
		try {
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity context
			// such as an application context.
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String uri_String = startIntent.toUri(0);
			// Logged at error level, so it shows under LogUtil's default threshold.
			LogUtil.e(uri_String);
			appContext.startActivity(startIntent);
		}catch(Exception e){
			LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
		}
		return 0;
	}
	
	/**
	 * 列出的市场信息包含可以搜索的
	 * @return
	 */
	public static List<Intent> getEnableSearchMarkets(Context context,String queryString ){
		List<Intent> marketIntents = new ArrayList<Intent>();
		if(context!=null) {
			PackageManager pManager = context.getPackageManager();
			Intent intent = new Intent("android.intent.action.VIEW");
			// Uri.encode escapes the query, so a space becomes %20.
			intent.setData(Uri.parse("market://search?q=" + Uri.encode(queryString)));
			List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(intent, 0);		
			for (int i = 0, size = resolveInfos.size(); i < size; i++) {
				ResolveInfo rInfo = resolveInfos.get(i);
				String pkgName = rInfo.activityInfo.packageName;
				String className = rInfo.activityInfo.name;
				Intent item = new Intent("android.intent.action.VIEW");
				item.setData(Uri.parse("market://search?q=" + Uri.encode(queryString)));
				item.setClassName(pkgName, className);
				marketIntents.add(item);
			}
		}
		return marketIntents;
	}
	
	
	/**
	 * 打开应用市场
	 * 
	 * @param appContext
	 * @param apk_pkgName
	 * @param market_name
	 * @return
	 */
	public static int gotoMarket(Context appContext, String apk_pkgName ,final String market_name ,boolean isRate) {

		// The cast holds because getMarkAppList builds an ArrayList. The method returns 1 only
		// when no store resolves the link and 0 otherwise, even if startActivity then throws.
		ArrayList<Intent> markets = (ArrayList<Intent>) getMarkAppList(appContext ,apk_pkgName);
		int size = markets.size();
		if(size<=0){
			return 1;
		}
		final String selfPkg = appContext.getPackageName();
		// Rules are checked in order: the same package is equal; market_name goes first; this
		// app's own package goes last; when rating, a store not yet recorded goes before a
		// recorded one; otherwise the lower valueofPkg goes first. A null market_name never
		// matches, because equalsIgnoreCase(null) is false.
		Comparator cwjComparator = new Comparator() {
			public final int compare(Object o1, Object o2) {
				Intent aIntent = (Intent) o1;
				Intent bIntent = (Intent) o2;
				String aName = aIntent.getComponent().getPackageName();
				String bName = bIntent.getComponent().getPackageName();
				

				int avaulue = valueofPkg(appContext, aName);
				int bvaulue = valueofPkg(appContext, bName);

				int result = -1;
				
				if (aName.equalsIgnoreCase(bName)) {
					result = 0;
				} else if (aName.equalsIgnoreCase(market_name)) {// aName 是定义的市场排在前面
																// 即返回 -1
					result = A_BEFORE_B;
				} else if (bName.equalsIgnoreCase(market_name)) {// bName 是定义的市场排在前面
																	// 即返回 1
					result = A_AFTER_B;
				} else if (aName.equalsIgnoreCase(selfPkg)) {// 自己的东西排在后面
					result = A_AFTER_B;
				} else if (bName.equalsIgnoreCase(selfPkg)) {// 自己的东西排在后面
					result = A_BEFORE_B;
				} else if (!PreferencesUtil.isFeedbackedMarket(appContext, aName)
						&& PreferencesUtil.isFeedbackedMarket(appContext, bName) && isRate) {// bname已经反馈过，则靠后
					result = A_BEFORE_B;
				} else if (PreferencesUtil.isFeedbackedMarket(appContext, aName)
						&& !PreferencesUtil.isFeedbackedMarket(appContext, bName) && isRate) {// aname 已经反馈过，则靠后
					result = 1;
				} else if (avaulue >= bvaulue) {
					result = 1;
				}
				return result;
			}
		};
		
		Collections.sort(markets, cwjComparator);

		Intent startIntent = (Intent) markets.get(0);
		
		try {
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String uri_String = startIntent.toUri(0);
			LogUtil.e(uri_String);
			appContext.startActivity(startIntent);
		} catch (Exception e) {
			LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
		}
		// The chosen store is recorded after the launch attempt, so the next rating call ranks
		// other stores ahead of it.
		if(isRate){
			String pkgname = startIntent.getComponent().getPackageName();
			if(!PreferencesUtil.isFeedbackedMarket(appContext, pkgname)){
				PreferencesUtil.setFeedbackMarket(appContext, pkgname);
			}
		}
		return 0;
	}

	public static void searchOnMarket(Context appContext, String queryString, final String market_name) {
		ArrayList<Intent> markets = (ArrayList<Intent>) getEnableSearchMarkets(appContext ,queryString);
		int size = markets.size();
		if(size<=0){
			// When nothing handles search links, only a centered toast is shown and no activity
			// starts.
			ToastUtil.center("对不起，没有在手机中发现电子市场", appContext);
			return;
		}
		final String selfPkg = appContext.getPackageName();
		Comparator cwjComparator = new Comparator() {
			public final int compare(Object o1, Object o2) {
				Intent aIntent = (Intent) o1;
				Intent bIntent = (Intent) o2;
				String aName = aIntent.getComponent().getPackageName();
				String bName = bIntent.getComponent().getPackageName();
				

				int avaulue = valueofPkg(appContext, aName);
				int bvaulue = valueofPkg(appContext, bName);

				int result = -1;
				
				// Same preferences as gotoMarket but without the equal-package or feedback rules;
				// the empty branches keep the default -1, which sorts a first.
				if (aName.equalsIgnoreCase(market_name)) {// aName 是定义的市场排在前面
																// 即返回 -1
				} else if (bName.equalsIgnoreCase(market_name)) {// bName 是定义的市场排在前面
																	// 即返回 1
					result = 1;
				} else if (aName.equalsIgnoreCase(selfPkg)) {// 自己的东西排在后面
					result = 1;
				} else if (bName.equalsIgnoreCase(selfPkg)) {// 自己的东西排在后面
				} else if (avaulue >= bvaulue) {
					result = 1;
				}
				return result;
			}
		};
		
		Collections.sort(markets, cwjComparator);

		Intent startIntent = (Intent) markets.get(0);
		
		try {
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(startIntent);
		} catch (Exception e) {
			LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
		}
	}

	
	/**
	 * Public mutable comparator results: -1 sorts the first argument earlier, 1 later.
	 */
	public static int A_BEFORE_B = -1;
	public static int A_AFTER_B = 1;

	/**
	 * 去评分
	 * 
	 * @param context
	 */
	public static void gotoRate(Context context) {
		try {
			// Opens this app's own details page with no preferred store and in rating mode; any
			// exception is dropped.
			gotoMarket(context ,context.getPackageName() , null ,true);
		} catch (Exception e) {
		}
	}

	/**
	 * 市场优先级越高值越小
	 * @param context
	 * @param pkgname
	 * @return
	 */
	public static int valueofPkg(Context context, String pkgname) {
		// A lower value sorts earlier in gotoMarket's comparator; unlisted packages get 100, so
		// any listed store beats an unlisted one.
		int defval = 100;
		if ("com.android.vending".equalsIgnoreCase(pkgname)) {
			defval = 1;
		} else if ("com.hiapk.marketpho".equalsIgnoreCase(pkgname)) {
			defval = 10;
		} else if ("cn.goapk.market".equalsIgnoreCase(pkgname)) {
			defval = 20;
		} else if ("com.tencent.android.qqdownloader".equalsIgnoreCase(pkgname)) {// 应用宝
			defval = 30;
		} else if ("com.yingyonghui.market".equalsIgnoreCase(pkgname)) {// 应用汇
			defval = 35;
		} else if ("com.eoemobile.netmarket".equalsIgnoreCase(pkgname)) {
			defval = 40;
		} else if ("com.nduoa.nmarket".equalsIgnoreCase(pkgname)) {
			defval = 50;
		}
		return defval;
	}
	
	public static void gotoBaiduMarket(Activity context,String nextPkg ) {
		// Starts the store app by package, then, if that store also resolves the details link for
		// nextPkg, starts that explicit intent, so up to two activities start in turn.
		IntentUtil.startActivityByPackageName(context, MARKET_BAIDU,Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 暂时先无论安没安装都转到软件界面先
		List<Intent> marketIntents = getMarkAppList(context,nextPkg);
		if (marketIntents != null) {
			for (Intent intent : marketIntents) {
				String marketPkg = intent.getComponent().getPackageName();
				if (MARKET_BAIDU.equalsIgnoreCase(marketPkg)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					context.startActivity(intent);
					break;
				}
			}
		}
	}
	
	public static void goto91Market(Activity context,String nextPkg ) {
		// Same two steps as gotoBaiduMarket, using MARKET_91.
		IntentUtil.startActivityByPackageName(context, MARKET_91,Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 暂时先无论安没安装都转到软件界面先
		List<Intent> marketIntents = getMarkAppList(context,nextPkg);
		if (marketIntents != null) {
			for (Intent intent : marketIntents) {
				String marketPkg = intent.getComponent().getPackageName();
				if (MARKET_91.equalsIgnoreCase(marketPkg)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					context.startActivity(intent);
					break;
				}
			}
		}
	}
	
	public static void goto360Market(Activity context,String nextPkg ) {
		// Same two steps as gotoBaiduMarket, using MARKET_360.
		IntentUtil.startActivityByPackageName(context, MARKET_360,Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 暂时先无论安没安装都转到软件界面先
		List<Intent> marketIntents = getMarkAppList(context,nextPkg);
		if (marketIntents != null) {
			for (Intent intent : marketIntents) {
				String marketPkg = intent.getComponent().getPackageName();
				if (MARKET_360.equalsIgnoreCase(marketPkg)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					context.startActivity(intent);
					break;
				}
			}
		}
	}
	
	public static void gotoWdjMarket(Activity context,String nextPkg ) {
		// Same two steps as gotoBaiduMarket, using MARKET_WDJ.
		IntentUtil.startActivityByPackageName(context, MARKET_WDJ,Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 暂时先无论安没安装都转到软件界面先
		List<Intent> marketIntents = getMarkAppList(context,nextPkg);
		if (marketIntents != null) {
			for (Intent intent : marketIntents) {
				String marketPkg = intent.getComponent().getPackageName();
				if (MARKET_WDJ.equalsIgnoreCase(marketPkg)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					context.startActivity(intent);
					break;
				}
			}
		}
	}
	
	public static void gotoYybMarket(Activity context,String nextPkg ) {
		// Same two steps as gotoBaiduMarket, using MARKET_YYB.
		IntentUtil.startActivityByPackageName(context, MARKET_YYB,Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 暂时先无论安没安装都转到软件界面先
		List<Intent> marketIntents = getMarkAppList(context,nextPkg);
		if (marketIntents != null) {
			for (Intent intent : marketIntents) {
				String marketPkg = intent.getComponent().getPackageName();
				if (MARKET_YYB.equalsIgnoreCase(marketPkg)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					context.startActivity(intent);
					break;
				}
			}
		}
	}
	
	public static void gotoOtherMarket(Activity context,String marketName,String nextPkg) {
		// A blank name returns without starting anything; otherwise marketName is both the app to
		// launch and the store to match.
		if(StringUtil.isBlank(marketName)){
			return;
		}
		
		IntentUtil.startActivityByPackageName(context, marketName, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 暂时先无论安没安装都转到软件界面先
		List<Intent> marketIntents = getMarkAppList(context,nextPkg);
		if (marketIntents != null) {
			for (Intent intent : marketIntents) {
				String marketPkg = intent.getComponent().getPackageName();
				if (marketName.equalsIgnoreCase(marketPkg)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					context.startActivity(intent);
					break;
				}
			}
		}
	}
}
