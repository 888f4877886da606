package com.lanvevex.common.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanvevex.common.system.NetUtil;
import com.lanvevex.common.system.PackageUtil2;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The device description the SDK sends with its requests. The uid comes from the PuidListener.
 * The imei and android_id are read only while the PrivateDataListener does not report that the
 * user declined; otherwise they are "NULL". getFinger keeps one instance once the
 * PrivateDataListener reports its service ready, and builds a new one on each call until then.
 */
public class FingerInfo {

	public interface PuidListener {
		String getPuid(Context context);
	}

	public interface PrivateDataListener {
		boolean isDeclined();

		boolean isServiceReady();
	}

	/** Taken as the idfa of every FingerInfo built after it is set. */
	public static String tmpIdfa;

	private static PuidListener puidListener;
	private static PrivateDataListener privateDataListener;
	private static FingerInfo finger;

	private final Context context;
	private final boolean serviceReady;
	private final String imei;
	private final String androidId;
	private final String wifi;
	private final String selfvc;
	private final String networktype;
	private String idfa = tmpIdfa;

	public FingerInfo(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		serviceReady = privateDataListener != null && privateDataListener.isServiceReady();
		boolean readPrivate = privateDataListener == null || !privateDataListener.isDeclined();
		imei = readPrivate ? readImei(context) : "NULL";
		String id = readPrivate ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
		androidId = TextUtils.isEmpty(id) ? "NULL" : id;
		wifi = String.valueOf(NetUtil.isWifiAvailable(context));
		selfvc = String.valueOf(PackageUtil2.getVersionCode(context));
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		networktype = info != null ? info.getTypeName() : "none";
	}

	private static String readImei(Context context) {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return TextUtils.isEmpty(id) ? "NULL" : id;
		} catch (Exception e) {
			return "NULL";
		}
	}

	public static synchronized FingerInfo getFinger(Context context) {
		if (finger == null || !finger.serviceReady) {
			finger = new FingerInfo(context);
		}
		return finger;
	}

	public static void setSetPuidListner(PuidListener listener) {
		puidListener = listener;
	}

	public static void setSetPrivateDataListener(PrivateDataListener listener) {
		privateDataListener = listener;
	}

	/**
	 * "<package>_<versionName>" of the other app this one runs inside (a virtual app container
	 * sharing its process uid), or "notInV".
	 */
	public static String inVa(Context context) {
		String pkg = getVaPn(context);
		return pkg == null ? "notInV" : pkg + "_" + PackageUtil2.getInstalledPackageInfo(context, pkg).versionName;
	}

	/** The package of the container app named by inVa, or null when there is none. */
	public static String getVaPn(Context context) {
		String[] pkgs = context.getPackageManager().getPackagesForUid(Process.myUid());
		if (pkgs != null) {
			for (String pkg : pkgs) {
				if (!pkg.equals(context.getPackageName())) {
					return pkg;
				}
			}
		}
		return null;
	}

	public String getUid(Context context) {
		return puidListener != null ? puidListener.getPuid(context) : "";
	}

	public String getImei(Context context) {
		return imei;
	}

	public String getAndroid_id(Context context) {
		return androidId;
	}

	public String getLang() {
		return Locale.getDefault().getLanguage();
	}

	public String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public String getWifi() {
		return wifi;
	}

	public String getSelfvc() {
		return selfvc;
	}

	public String getOs_release() {
		return Build.VERSION.RELEASE;
	}

	public String getNetworktype() {
		return networktype;
	}

	public String getDevice() {
		return Build.MODEL;
	}

	public String getIdfa() {
		return idfa;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", getUid(context));
			json.put("imei", imei);
			json.put("android_id", androidId);
			json.put("lang", getLang());
			json.put("country", getCountry());
			json.put("wifi", wifi);
			json.put("selfvc", selfvc);
			json.put("os_release", getOs_release());
			json.put("networktype", networktype);
			json.put("device", getDevice());
			json.put("idfa", idfa);
		} catch (Exception e) {
		}
		return json.toString();
	}
}
