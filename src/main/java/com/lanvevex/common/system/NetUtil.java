/*
 * Provides network helpers: availability checks through ConnectivityManager, a local address
 * lookup over NetworkInterface, and a single-packet ping run as a shell process. pingAsync wraps
 * ping in a Runnable handed to ThreadUtil2.runInNewThread and reports the rounded round-trip time,
 * or -1, through PingCallback.
 */
package com.lanvevex.common.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvevex.common.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NetUtil {
	
	/**
	 * Captures the number in output such as "time=23.6 ms"; ping rounds it, so that example gives
	 * 24.
	 */
	private static final Pattern pingTimePattern = Pattern.compile("time=([\\d\\.]+) ms");

	public static boolean isNetworkAvailable(Context context) {
		boolean rst = false;
		if (context != null) {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo(); // 获取当前网络类型
			if (info != null)
				rst = info.isAvailable();
		}
		return rst;
	}

	/**
	 * Reads the Wi-Fi NetworkInfo whichever network is active. Returns false for a null context or
	 * when there is no Wi-Fi info.
	 */
	public static boolean isWifiAvailable(Context context) {
		boolean rst = false;
		if (context != null) {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI); // 获取WIFI网络信息
			if (info != null)
				rst = info.isAvailable();
		}
		return rst;
	}

	/**
	 * Invoked from inside the runnable in pingAsync, so it runs on whatever thread ThreadUtil2
	 * uses. time is -1 on failure or timeout.
	 */
	public static interface PingCallback {
		public void onPingResult(Context context, PingRequest req, long time);
	}

	public static final class PingRequest {
		public String host;
		public int timeoutMs;
		public Object tag;
	}

	public static void pingAsync(final Context context,
			final PingRequest request, final PingCallback callback) {

		// A null request or callback means no ping and no callback at all. A null context is
		// passed through to the callback unchanged.
		if (request == null || callback == null)
			return;

		Runnable runner = new Runnable() {
			@Override
			public void run() {
				final long ms = ping(request.host, request.timeoutMs);
				callback.onPingResult(context, request, ms);
			}
		};

		ThreadUtil2.runInNewThread(runner);

	}

	/**
	 * @param timeoutMs 这个值不是真正的结束时间，等同于调用ping命令时使用的-w选项参数，但是运行时间是这个时间加上一个额外的值
	 * @return ping的时间，-1为超时或失败
	 */
	private static long ping(String host, int timeoutMs) {
		// -w takes whole seconds, so timeoutMs is integer-divided: 2500 becomes -w 2.
		long rst = -1;
		Process p = null;

		try {
			// -c 是指ping的次数，-w 以秒为单位指定超时时间
			p = new ProcessBuilder("ping", "-c", "1", "-w", String.valueOf(timeoutMs / 1000), host)
					.redirectErrorStream(true).start();
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
			StringBuilder exception = new StringBuilder();
			String s;
			// Reads until the process closes its output, blocking the current thread for the whole
			// ping run.
			while ((s = stdInput.readLine()) != null)
				exception.append(s).append("\n");
			String text = exception.toString();
			// Only output that reports a received reply is parsed. The first time= match is then
			// rounded to whole milliseconds, and any other output leaves -1.
			if(text.contains("1 received")){
				Matcher m = pingTimePattern.matcher(text);
				if(m.find()){
					rst = Math.round(Double.parseDouble(m.group(1)));
				}
			}			
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			// On every path, including exceptions, the stream is closed and the process destroyed.
			if (p != null) {
				try {
					p.getInputStream().close();
				} catch (IOException ignored) {
				}
				p.destroy();
			}
		}

		return rst;
	}
	
	/**
	 * 获取本机IP地址
	 */
	public static String getLocalIpAddress(){
		try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface
	                .getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf
	                    .getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                // Returns the first address that is neither loopback nor link-local, IPv4 or
	                // IPv6, in enumeration order. Returns null when none qualifies or enumeration
	                // throws.
	                if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
	                    return inetAddress.getHostAddress().toString();
	                }
	            }
	        }
	    } catch (SocketException ex) {
	        LogUtil.e(ex);
	    }
	    return null;
	}

}
