/*
 * Builds and holds two lists of HTTP headers that identify the device, the host app and its
 * configuration. The payment list is served through getHeaders, and the share list is handed to
 * HttpHeaderUtil under the name sharesdk. initHeaders must run first, since replaceHeader,
 * refreshUinfo and updateLocaleHeaders edit the list it creates. Both lists combine FingerInfo
 * data, package version codes, PaySdkConfig ids and channel, locale, an optional 3rdsdk header, an
 * optional pub-channel from AssetConfig and patch package details found by reflection. The single
 * shared instance means every caller sees and edits the same lists.
 */
package com.syvolor.paysdk.callback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.FileDigest;
import com.syvolor.common.util.HttpHeaderUtil;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.StringCodec;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.locale.LocaleUtil2;
import com.syvolor.bridge.AppContextProvider;
import com.syvolor.paysdk.config.AssetConfig;
import com.syvolor.paysdk.wallet.SamsungPayWallet;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public final class HeaderManager {
	public final static HeaderManager instance = new HeaderManager();

	private HeaderManager() {
	}

	/**
	 * Created by initHeaders and null until then.
	 */
	private List<org.apache.http.Header> headers = null;
	private List<org.apache.http.Header> shareHeaders = null;
	/**
	 * Filled by buildAdditionHeader on its first call and reused afterwards.
	 */
	List<String> extraSdkNames = null;

	public final void initHeaders(Context appliction){
		Log.d("setest","initPaysdkHeaders");
		FingerInfo info = FingerInfo.getFinger(appliction);
		
		String uid = info.getUid(appliction);
		Log.d("setest","push_uid: "+uid);
		String selfPkg = appliction.getPackageName();
		Log.d("setest","selfPkg: "+selfPkg);
		String versionCode = "" + PackageUtil2.getInstalledPackageInfo(appliction, selfPkg).versionCode;
		Log.d("setest","versionCode: "+versionCode);
		String pcid = PaySdkConfig.getInstance(appliction).getCpidForLog();
		Log.d("setest","cpid: "+pcid);
		String gpid= PaySdkConfig.getInstance(appliction).getGameIdForLog();
		Log.d("setest","gameid: "+gpid);
		String uinfo = info.toJson();
		Log.d("setest","uinfo: "+uinfo);
		// The fingerprint JSON is StringCodec-encoded before it goes into paysdk-uinfo.
		String en_uinfo = StringCodec.encodeBytes(uinfo.getBytes());
		Log.d("setest","en_uinfo: "+en_uinfo);

		String aesBase64Unifo = null;
		Log.d("setest","aesBase64Unifo: "+aesBase64Unifo);
		Log.e("djtest","ini-header-1:"+aesBase64Unifo);

		String strGameVc = info.getSelfvc();
		Log.d("setest", "gameVc: "+strGameVc);

		String county = info.getCountry();
		Log.d("setest", "county: "+county);

		String lang = info.getLang();
		Log.d("setest", "lang: "+lang);

		String locale = lang+"-"+county;
		Log.d("setest","locale: "+locale);

        // Hashing the uid together with the current time gives a value that differs on each
        // initHeaders call.
        String unique =FileDigest.digest(uid + System.currentTimeMillis());
		Log.d("setest","unique: "+unique);

		int vaShellVersionCode = 0;
		AppContextProvider vaManager = AppContextProvider.getInstance();

		// Without the provider, paysdk-air-vc stays 0 and the gap is reported as an analytics
		// event whose own failure is ignored.
		if (vaManager == null) {
			Log.d("setest", "mVaManager is null");
			try {
				AnalyticsReporter.getInstance().reportEvent(appliction, "SDK_getVaManagerNull-iniPaysdkHeader", null);
			}catch (Exception ex){
                //ignore
            }
		} else {
			AppContextProvider.getInstance();
			vaShellVersionCode = AppContextProvider.getShellVersionCode();
			Log.d("setest", "vaShellVersionCode: "+vaShellVersionCode);
		}

		Log.d("setest","add header");
		headers = new ArrayList<Header>();
		headers.add(new BasicHeader("from", "paysdk"));
		headers.add(new BasicHeader("paysdk-uid", uid));

		// aesBase64Unifo is assigned null above, so this check picks the encoded en_uinfo.
		if(TextUtils.isEmpty(aesBase64Unifo)){
			headers.add(new BasicHeader("paysdk-uinfo", en_uinfo));
			Log.e("djtest","ini-header-1-add-old");
		} else {
			Log.e("djtest","ini-header-1-add-new");
			headers.add(new BasicHeader("paysdk-uinfo", aesBase64Unifo));
		}
		headers.add(new BasicHeader("paysdk-api-version", "5.2.10.04"));
		headers.add(new BasicHeader("paysdk-game-pkg", selfPkg));
		headers.add(new BasicHeader("paysdk-game-vc", strGameVc));
		headers.add(new BasicHeader("paysdk-game-vn", ""));
		// Shell package repeats the game package; shell-vc carries the installed versionCode,
		// while game-vc comes from FingerInfo.
		headers.add(new BasicHeader("paysdk-shell-pkg", selfPkg));
		headers.add(new BasicHeader("paysdk-shell-vc", versionCode)); // shell version code.
		headers.add(new BasicHeader("paysdk-shell-channel", PaySdkConfig.getInstance(appliction).getChannel(appliction)));
		headers.add(new BasicHeader("paysdk-locale", locale));
		headers.add(new BasicHeader("paysdk-unique", unique));
		headers.add(new BasicHeader("sdk_version",String.valueOf(Build.VERSION.SDK_INT)));
		headers.add(new BasicHeader("cpid",pcid));
		headers.add(new BasicHeader("gameid",gpid));
		headers.add(new BasicHeader("paysdk-air-vc", String.valueOf(vaShellVersionCode))); // 记录当前支持的到底是哪个VA的版本

		// Added whenever a context is given, even with an empty value when every extra SDK name is
		// blank.
		BasicHeader bh = buildAdditionHeader(appliction);
		if(null != bh){
			headers.add(bh);
		}
		String pubChanne = AssetConfig.getString(AssetConfig.ConfigKey.KEY_Pub_channel,appliction);
		if(!StringUtil.isBlank(pubChanne)){
			Log.d("setest","pubChannel: "+pubChanne);
			headers.add(new BasicHeader("pub-channel", pubChanne));
		}

		Log.d("setest","before doAmAction");
		// Appends paysdk-init-vc and paysdk-init-pkg only when a patch archive can be read.
		addPatchHeaders(appliction, this.headers, false);
		Log.d("setest","after doAmAction");

		try {
			// ---AppsFlyer get UID
			Log.d("setest","try to get af id");
			// The AppsFlyer id is added only when non-empty; a failure is logged and does not stop
			// the share headers from being built.
			String afid = AppsFlyerLib.getInstance().getAppsFlyerUID(appliction);
			Log.d("setest","afid");
			if(!TextUtils.isEmpty(afid))
				headers.add(new BasicHeader("afid", afid));
			else
				LogUtil.e("initPaysdkHeaders-afid-null");
		}catch(Exception ex){
			LogUtil.e("initPaysdkHeaders-afid-e:" + ex.toString());
		}

		// Any exception in this block leaves shareHeaders partly filled, or null on a first call,
		// and skips HttpHeaderUtil.setHeaders; the payment list is already complete at this point.
		try {
			FingerInfo finger = FingerInfo.getFinger(appliction);
			String emptyuid = finger.getUid(appliction);
			String localname = appliction.getPackageName();
			String emptyvc = "" + PackageUtil2.getInstalledPackageInfo(appliction, localname).versionCode;
			String vn = PackageUtil2.getInstalledPackageInfo(appliction, localname).versionName;
			String channel = PaySdkConfig.getInstance(appliction).getChannel(appliction);
			String emptyuinfo = StringCodec.encodeBytes(finger.toJson().getBytes());

			String emptyuinfo_base64 = null;
			Log.e("djtest","ini-header-2:"+emptyuinfo_base64);

			String emlocalname = appliction.getPackageName();
			String country = finger.getCountry();
			String emlang = finger.getLang();
			String emlocale = emlang+"-"+country;

			// Defaults of 1 and an empty version name are used when the package info cannot be
			// read.
			int gamevc = 1;
			String emptyvn = "";
			PackageInfo pi = PackageUtil2.getInstalledPackageInfo(appliction, emlocalname);
			if (pi != null) {
				gamevc = pi.versionCode;
				emptyvn = pi.versionName;
			}

			shareHeaders = new ArrayList<Header>();
			shareHeaders.add(new BasicHeader("from", "sharesdk"));
			shareHeaders.add(new BasicHeader("sharesdk-uid", emptyuid));
			if (TextUtils.isEmpty(emptyuinfo_base64)) {
				Log.e("djtest", "ini-header-2-add-new");
				shareHeaders.add(new BasicHeader("sharesdk-uinfo", emptyuinfo));
			}else{
				Log.e("djtest", "ini-header-2-add-new");
				shareHeaders.add(new BasicHeader("sharesdk-uinfo", emptyuinfo_base64));
			}
			shareHeaders.add(new BasicHeader("sharesdk-api-version", "5.2.10.04"));
			shareHeaders.add(new BasicHeader("sharesdk-game-pkg", emlocalname));
			shareHeaders.add(new BasicHeader("sharesdk-game-vc", Integer.toString(gamevc)));
			shareHeaders.add(new BasicHeader("sharesdk-game-vn", emptyvn));
			shareHeaders.add(new BasicHeader("sharesdk-shell-pkg", localname));
			shareHeaders.add(new BasicHeader("sharesdk-shell-vc", emptyvc));
			shareHeaders.add(new BasicHeader("sharesdk-shell-vn", vn));
			shareHeaders.add(new BasicHeader("sharesdk-shell-channel", channel));
			shareHeaders.add(new BasicHeader("sharesdk-locale", emlocale));
			shareHeaders.add(new BasicHeader("cpid",PaySdkConfig.getInstance(appliction).getCpid()));
			shareHeaders.add(new BasicHeader("gameid",PaySdkConfig.getInstance(appliction).getGameId()));

			// ---保存额外的sdk信息---
			BasicHeader bh1 = buildAdditionHeader(appliction);
			if(null != bh1){
                shareHeaders.add(bh1);
            }
			// ---保存额外的sdk信息---end

			String pubChannelEmpt = AssetConfig.getString(AssetConfig.ConfigKey.KEY_Pub_channel,appliction);
			if(!StringUtil.isBlank(pubChannelEmpt)){
				shareHeaders.add(new BasicHeader("pub-channel", pubChannelEmpt));
			}

            addPatchHeaders(appliction, shareHeaders, true);
			HttpHeaderUtil.setHeaders(appliction, "sharesdk", shareHeaders);
		}catch(Exception ex){
			ex.printStackTrace();
			Log.e("djtest","ini-header-2");
		}
	}

	/**
	 * Loads com.banana.Interface by name, calls its static getPatchPath(Context), reads that path
	 * as a package archive, and adds its versionCode and package name under the sharesdk- or
	 * paysdk- prefix chosen by forSharesdk. A missing class or method is caught and adds nothing;
	 * the inner catch covers failures while reading the archive.
	 */
	private static void addPatchHeaders(Context ctx, List<Header> hdr, boolean forSharesdk){
		// 获取当前补丁的 VC
        LogUtil.d("doAmAction---1");
		try{
			Class<?> cls = Class.forName("com.banana.Interface");
			LogUtil.d("doAmAction---2");
			Method method = cls.getDeclaredMethod("getPatchPath", new Class<?>[] { Context.class });
			method.setAccessible(true);
			String localPath = (String) method.invoke(null, ctx);
			try {
				if (localPath == null) {
					LogUtil.d("doAmAction---3:path null");
				} else {
					LogUtil.d("doAmAction---3:path:" + localPath);
				}
				PackageInfo pi = ctx.getPackageManager().getPackageArchiveInfo(localPath, PackageManager.GET_ACTIVITIES);
				if (pi != null) {
					LogUtil.d("doAmAction---4:pi not null");
					if (forSharesdk) {
						hdr.add(new BasicHeader("sharesdk-init-vc", "" + pi.versionCode));
						hdr.add(new BasicHeader("sharesdk-init-pkg", pi.packageName));
					} else {
						hdr.add(new BasicHeader("paysdk-init-vc", "" + pi.versionCode));
						hdr.add(new BasicHeader("paysdk-init-pkg", pi.packageName));
					}
				}

			}catch (Throwable ee){
				ee.printStackTrace();
			}
		}catch (Exception e){
			e.printStackTrace();
            LogUtil.d("doAmAction---5");
		}
	}

	// 将额外的sdk信息拼成 "3rdsdk" Header
	private BasicHeader buildAdditionHeader(Context context){
		// Returns null only when there is no context; otherwise a header is always built.
		if(extraSdkNames == null && context == null){
			return null;
		}

		if(context == null){
			LogUtil.d("getAdditionSdkInfo context null");
			return null;
		}

		// Built once, on the first call, with a single entry, and reused for both header lists.
		if(extraSdkNames == null){
			extraSdkNames = new ArrayList<String>();
			extraSdkNames.add(SamsungPayWallet.getInstance().getSdkVersion(context));
		}

		StringBuilder result = new StringBuilder();
		// Joins the non-blank names with commas, so names a, blank and b give "a,b"; if all names
		// are blank, the value is empty.
		for(String name: extraSdkNames){
			if(!StringUtil.isBlank(name)){
				if (result.length() > 0) {
					result.append(",");
				}
				result.append(name);
			}
		}

		BasicHeader bh = new BasicHeader("3rdsdk", result.toString());
		return bh;
	}

	public final List<org.apache.http.Header> getHeaders()
	{
		return headers;
	}
	 
	/**
	 * Removes only the first header with the same name, then appends the new one at the end, so a
	 * name not yet present is simply added; initHeaders must have run.
	 */
	public final void replaceHeader(org.apache.http.Header header)
	{
		int i = 0;
		while (i < headers.size())
		{
			if (headers.get(i).getName().equals(header.getName()))
			{
				headers.remove(i);
				break;
			}
			++i;
		}
		headers.add(header);
	 
	}
	 
	/**
	 * Re-reads FingerInfo and swaps paysdk-uinfo for a freshly encoded copy at the end of the
	 * list; the null aesBase64Unifo below always selects the encoded value.
	 */
	public final void refreshUinfo(Context appcontext)
	{
		FingerInfo info = FingerInfo.getFinger(appcontext);
		String uinfo = StringCodec.encodeBytes(info.toJson().getBytes());
		int i = 0;
		while (i < headers.size())
		{
			if (headers.get(i).getName().equals("paysdk-uinfo"))
			{
				headers.remove(i);
				break;
			}
			++i;
		}

		String aesBase64Unifo = null;
				
		if(!TextUtils.isEmpty(aesBase64Unifo)){
			Log.e("djtest","ini-header-3-add-new");
			headers.add(new BasicHeader("paysdk-uinfo", aesBase64Unifo));
		} else {
			Log.e("djtest","ini-header-3-add-new");
			headers.add(new BasicHeader("paysdk-uinfo", uinfo));
		}

   }

	/** 更新当前应用的国家语言环境相关的Header，解决语言环境发生变化后，原先Header中的环境信息不同步的问题 */
	public final void updateLocaleHeaders() {

		try {
		// The new value is language-country from LocaleUtil2, so en and US give en-US.
		Locale locale = LocaleUtil2.getLocale();
		String country = locale.getCountry();
		String value = locale.getLanguage() + "-" + country;

		/* 刷新支付SDK的Header */
		String nameRemove = null;
		Iterator<Header> iter = headers.iterator();
	    while (iter.hasNext()) {
	    	Header header = iter.next();
	        // Matches the first name containing -locale, which here is paysdk-locale, removes it
	        // and re-adds it under the same name at the end; if none matches, nothing is added.
	        if (header.getName().contains("-locale")) {
	        	nameRemove = header.getName();
	        	iter.remove();
	            break;
	        }
	    }
	    if (nameRemove != null) {
	    	headers.add(new BasicHeader(nameRemove, value));
	    }

		/* 刷新分享SDK的Header */
		nameRemove = null;
		// If share header building failed and left shareHeaders null, the resulting exception is
		// caught below after the payment list has already been updated.
		iter = shareHeaders.iterator();
	    while (iter.hasNext()) {
	    	Header header = iter.next();
	        if (header.getName().contains("-locale")) {
	        	nameRemove = header.getName();
	        	iter.remove();
	            break;
	        }
	    }
	    if (nameRemove != null) {
	    	shareHeaders.add(new BasicHeader(nameRemove, value));
	    }
		} catch(Exception ex) {
			LogUtil.e(ex);
		}
   }
}
