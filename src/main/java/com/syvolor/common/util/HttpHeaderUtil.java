/*
 * Saves HTTP headers under a caller-chosen key, or "default", in one preferences group, and
 * rebuilds them later. Saving turns them into a JSON object of name to value, encodes its text
 * with StringCodec and stores it; reading reverses these steps into BasicHeader objects.
 */
package com.syvolor.common.util;

import android.content.Context;

import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.StringCodec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

//headers的加入使用了二级键进行存储headers
public class HttpHeaderUtil {
	private final static String DEFAULT_KEY = "default";
	private final static String Header_PreName = "header_pre";

	public static void setHeaders(Context context, List<Header> headers) {
		setHeaders(context, DEFAULT_KEY, headers);
	}

	public static void setHeaders(Context context, String key, List<Header> headers) {
		String header_json = "";
		if (headers != null) {
			JSONObject jo = new JSONObject();
			for (Header item : headers) {
				try {
					// A name seen twice keeps only its last value, since put replaces the earlier
					// entry.
					jo.put(item.getName(), item.getValue());
				} catch (Exception e) {
				}
			}
			header_json = StringCodec.encodeBytes(jo.toString().getBytes());
		}
		// A null list stores an empty string, replacing any headers saved under the key.
		PrefsUtil.putString(context, Header_PreName, key, header_json);
	}

	public static List<Header> getHeaders(Context context) {
		return getHeaders(context, DEFAULT_KEY);
	}

	public static List<Header> getHeaders(Context context, String key) {
		List<Header> list = new ArrayList<Header>();
		try {
			String json_data = PrefsUtil.getString(context, Header_PreName,
					key, null);
			if (json_data != null) {
				json_data = new String(StringCodec.decode(json_data));
				JSONObject jo = new JSONObject(json_data);
				Iterator<String> keyList = jo.keys();
				while (keyList.hasNext()) {
					String header_name = keyList.next();
					String header_value = jo.getString(header_name);
					// Headers come back in the JSON object's key order, which may differ from the
					// saved order.
					list.add(new BasicHeader(header_name, header_value));
				}
			}
		} catch (Exception e) {
			// On any failure the headers built so far are returned, so the result is never null.
			e.printStackTrace();
		}

		return list;
	}
}
