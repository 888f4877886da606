/*
 * Sends one Apache HttpClient request with a fresh client, routed through a fixed carrier proxy
 * when the active network looks like a WAP access point. getNetworkType reads ConnectivityManager
 * and, on mobile data, the preferred-APN provider and the network's extra info. execute maps that
 * result to a proxy host or to none, then runs the request. Each call builds its own connection
 * manager, so calls share no connections.
 */
package com.lanvevex.paysdk.http.proxy;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvevex.common.util.LogUtil;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 根据网络环境(wap)选择代理的http会话工具类
 */
public final class ProxyHttpClient {

	/**
	 * Return codes of getNetworkType; only 4 and 5 change the route in execute.
	 */
	private static final int NETWORK_NONE = 0;
	private static final int NETWORK_CM_CU_WAP = 4;
	private static final int NETWORK_CT_WAP = 5;
	private static final int NETWORK_DEFAULT = 6;

	public static Uri PREFER_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	public static HttpResponse execute(Context ctx, HttpUriRequest request)
			throws ClientProtocolException, IOException {
		// Limits are 5 s to obtain a pooled connection, 10 s to connect and 15 s between reads.
		// The default content charset is ISO-8859-1, and requests use Expect: 100-continue.
		BasicHttpParams localHttpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(localHttpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(localHttpParams, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(localHttpParams, true);
		ConnManagerParams.setTimeout(localHttpParams, 5000L);
		HttpConnectionParams.setConnectionTimeout(localHttpParams, 10000);
		HttpConnectionParams.setSoTimeout(localHttpParams, 15000);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
				localHttpParams, schemeRegistry);
		HttpClient httpClient = new DefaultHttpClient(manager, localHttpParams);

		// wap网络需要通过运营商的代理访问
		switch (getNetworkType(ctx)) {
		case NETWORK_CM_CU_WAP:
			HttpHost cm_cu_wap = new HttpHost("10.0.0.172", 80, "http");
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					cm_cu_wap);
			LogUtil.v("当前网络类型为cm_cu_wap,设置代理10.0.0.172访问www");
			break;
		case NETWORK_CT_WAP:
			HttpHost ctwap = new HttpHost("10.0.0.200", 80, "http");
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					ctwap);
			LogUtil.v("当前网络类型为cm_cu_wap,设置代理10.0.0.200访问www");
			break;
		default:
			break;
		}
		return httpClient.execute(request);
	}

	private static int getNetworkType(Context context) {
		// Starts as NETWORK_DEFAULT, which is also what is returned when any exception is caught
		// below.
		int netType = NETWORK_DEFAULT;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isAvailable()) {
				LogUtil.i("=====================>无网络");
				return NETWORK_NONE;
			}
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				LogUtil.i("=====================>wifi网络");
				return NETWORK_DEFAULT;
			} else if (nType == ConnectivityManager.TYPE_MOBILE) {
				// A mobile connection first checks the preferred APN's user column, and a value
				// starting with "ctwap" returns NETWORK_CT_WAP at once. If the cursor has no row,
				// getString throws, the outer catch returns NETWORK_DEFAULT, and the extra-info
				// check is skipped.
				Cursor c = context.getContentResolver().query(PREFER_APN_URI,
						null, null, null, null);
				if (c != null) {
					try {
					c.moveToFirst();
					String user = c.getString(c.getColumnIndex("user"));
					if (!TextUtils.isEmpty(user)) {
						LogUtil.i("=====================>代理："
								+ c.getString(c.getColumnIndex("proxy")));
						if (user.startsWith("ctwap")) {
							LogUtil.i("=====================>电信wap网络");
							c.close();
							return NETWORK_CT_WAP;
						}
					}
					} finally {
						c.close();
					}
				}

				// Otherwise the network's extra info decides, case-insensitively: "CMWAP", "3gwap"
				// or "uniwap" give NETWORK_CM_CU_WAP, and any other value or null keeps
				// NETWORK_DEFAULT.
				String netMode = networkInfo.getExtraInfo();
				LogUtil.i("netMode ================== " + netMode);
				if (netMode != null) {
					netMode = netMode.toLowerCase();
					if (netMode.equals("cmwap") || netMode.equals("3gwap")
							|| netMode.equals("uniwap")) {
						LogUtil.i("=====================>移动联通wap网络");
						netType = NETWORK_CM_CU_WAP;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return netType;
	}
}
