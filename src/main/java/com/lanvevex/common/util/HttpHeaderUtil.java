/*
 * Saves lists of HTTP headers in preferences under a named key and reads them back. The setter
 * turns the headers into a JSON object of name to value, encodes its bytes with StringCodec and
 * stores the result in the header_pre group. The getter reverses those steps.
 */
package com.lanvevex.common.util;

import android.content.Context;

import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.StringCodec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class HttpHeaderUtil {
	private static final String Header_PreName = "header_pre";
	private static final String DEFAULT_KEY = "default";

	public static void setHeaders(Context context, List<Header> headers) {
		setHeaders(context, DEFAULT_KEY, headers);
	}

	public static void setHeaders(Context context, String key, List<Header> headers) {
		String header_json = "";
		if (headers != null) {
			JSONObject jo = new JSONObject();
			for (Header item : headers) {
				try {
					// A repeated header name overwrites the earlier value, so only the last value
					// for each name is kept.
					jo.put(item.getName(), item.getValue());
				} catch (Exception e) {
				}
			}
			header_json = StringCodec.encodeBytes(jo.toString().getBytes());
		}		
		// A null list still writes an entry, replacing any headers saved before under this key.
		PrefsUtil.putString(context, Header_PreName, key, header_json);
	}

	public static List<Header> getHeaders(Context context) {
		return getHeaders(context, DEFAULT_KEY);
	}

	public static List<Header> getHeaders(Context context, String key) {
		List<Header> list = new ArrayList<Header>();
		try {
			String json_data = PrefsUtil.getString(context, Header_PreName, key, null);
			// An absent key yields an empty list.
			if (json_data != null) {
				json_data = new String(StringCodec.decode(json_data));
				JSONObject jo = new JSONObject(json_data);
				Iterator<String> keyList = jo.keys();
				while (keyList.hasNext()) {
					String header_name = keyList.next();
					String header_value = jo.getString(header_name);
					list.add(new BasicHeader(header_name, header_value));
				}
			}
		} catch (Exception e) {
			// Any read or parse failure is only logged; headers added before it stay in the
			// returned list.
			e.printStackTrace();
		}
		return list;
	}
}
