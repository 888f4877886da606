/*
 * Builds request signatures and reads server replies. Parameter lists are sorted by name, joined
 * as name=value pairs separated by &, with a fixed key pair at the end, then hashed, and the hash
 * is added back as a sign entry. signJson does the same for a JSON object after FlatParams
 * flattens nested objects and arrays into dotted and indexed keys. parseResponse decodes a reply
 * envelope that carries a state code and routes it to a ResultCallback. The MD5 and hex helpers
 * produce short digests of joined strings.
 */
package com.syvolor.util;

import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Stack;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名工具
 */
public final class SignUtils {

	/**
	 * Lowercase hex digits used by toHex; sha256Hex keeps its own uppercase table and lowercases
	 * its result afterwards.
	 */
	private static char[] hexChars = new char[] { '0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 解析返回的结果
	 */
	public static void parseResponse(String result, ResultCallback callback) {
		// Blank input skips parsing: with a callback it reports code 111, and with no callback
		// nothing happens.
		if (!StringUtil.isBlank(result)) {
			final ResultCallback internal = callback;
			// Wraps the caller's callback so that at most one of onSuccess and onError gets
			// through. If the caller's onSuccess throws, the catch below calls onError, and the
			// done flag drops that second report.
			callback = new ResultCallback() {
				boolean done = false;

				@Override
				public final void onSuccess(String data) {
					if (!done) {
						done = true;
						if (internal != null) {
							internal.onSuccess(data);
						}
					}
				}

				@Override
				public final void onError(String result, int errCode, String msg) {
					if (!done) {
						done = true;
						if (internal != null) {
							internal.onError(result, errCode, msg);
						}
					}
				}
			};
			try {
				JSONObject json = new JSONObject(result);
				JSONObject stateJson = json.getJSONObject("state");
				int code = stateJson.getInt("code");
				// State code 0 means success, and a missing or non-object data field gives an
				// empty string rather than null. Any other code goes to onError with the raw reply
				// and the state message.
				if (code == 0) {
					JSONObject dataJson = json.optJSONObject("data");
					callback.onSuccess(dataJson == null ? "" : dataJson
							.toString());
				} else {
					callback.onError(result, code, stateJson.getString("msg"));
				}
			} catch (Exception e) {
				LogUtil.e(e);
				// Unparseable JSON, or a missing state, code or msg, ends here with code 112 and
				// the exception message.
				callback.onError(result, 112, e.getMessage());
			}
		} else if (callback != null) {
			callback.onError(result, 111, "empty result from server");
		}
	}

	public static void signWithDefaultKey(List<NameValuePair> paramsList) {
		signParams(paramsList, new BasicNameValuePair("key",
				"YOUR_SIGN_SECRET"));
	}

	/**
	 * Sorts the caller's list in place by name, so the caller sees the new order, then joins it as
	 * name=value& pairs ending with the key pair. For params b=2 and a=1 the input is
	 * a=1&b=2&key=<value>. The FileDigest result is uppercased and appended as a sign entry. A
	 * null list is left alone.
	 */
	public static void signParams(List<NameValuePair> paramsList,
			NameValuePair keyValue) {
		if (paramsList != null) {
			String splitStr = "=";
			String keySplitStr = "&";
			String key = keyValue.getValue();
			Collections.sort(paramsList, new NameValueComparator());
			Iterator<NameValuePair> iter = paramsList.iterator();
			StringBuilder sb = new StringBuilder();
			while (iter.hasNext()) {
				NameValuePair entry = iter.next();
				sb.append(entry.getName());
				sb.append(splitStr);
				sb.append(entry.getValue());
				sb.append(keySplitStr);
			}
			sb.append(keyValue.getName());
			sb.append(splitStr);
			sb.append(keyValue.getValue());
			String tmp = FileDigest.digest(sb.toString());
			String sig = tmp.toUpperCase();
			paramsList.add(new BasicNameValuePair("sign", sig));
		}
	}

	public static JSONObject putString(JSONObject jsonTarget, String jsonKey,
			String value) {
		return putValue(jsonTarget, jsonKey, value == null ? "" : value);
	}

	public static JSONObject putValue(JSONObject jsonTarget, String jsonKey,
			Object value) {
		if (jsonTarget != null) {
			try {
				jsonTarget.put(jsonKey, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonTarget;
	}

	/**
	 * Working state for signJson. Scalar leaves go straight into sortedParams under their full
	 * path, while nested objects and arrays wait on the two stacks together with the path where
	 * they were found.
	 */
	static final class FlatParams {
		/**
		 * Ordered by String.compareTo, so keys sort by UTF-16 code units and an uppercase letter
		 * sorts before a lowercase one. A repeated key keeps the last value put.
		 */
		SortedMap<String, String> sortedParams = new TreeMap<String, String>(
				new Comparator<String>() {
					@Override
					public final int compare(String arg0, String arg1) {
						return arg0.compareTo(arg1);
					}
				});
		Stack<ObjectEntry> objectStack = new Stack<ObjectEntry>();
		Stack<ArrayEntry> arrayStack = new Stack<ArrayEntry>();

		static final class ObjectEntry {
			String key;
			JSONObject object;

			public ObjectEntry(String key, JSONObject object) {
				super();
				this.key = key == null ? "" : key;
				this.object = object;
			}
		}

		static final class ArrayEntry {
			String key;
			JSONArray array;

			public ArrayEntry(String key, JSONArray array) {
				super();
				this.key = key == null ? "" : key;
				this.array = array;
			}
		}

		public final FlatParams put(String key, String value) {
			if (key != null && value != null) {
				sortedParams.put(key, value);
			}
			return this;
		}

		public final FlatParams pushObject(String key, JSONObject object) {
			if (object != null) {
				objectStack.push(new ObjectEntry(key, object));
			}
			return this;
		}

		public final FlatParams pushArray(String key, JSONArray array) {
			if (array != null) {
				arrayStack.push(new ArrayEntry(key, array));
			}
			return this;
		}

		/**
		 * Drains the other instance. Its leaves overwrite same-named ones here, and its pending
		 * entries are popped and pushed here, which leaves the other instance's stacks empty.
		 */
		public final FlatParams merge(FlatParams params) {
			if (params != null) {
				sortedParams.putAll(params.sortedParams);
				while (!params.objectStack.isEmpty()) {
					ObjectEntry entry = params.objectStack.pop();
					if (entry != null) {
						objectStack.push(entry);
					}
				}
				while (!params.arrayStack.isEmpty()) {
					ArrayEntry entry = params.arrayStack.pop();
					if (entry != null) {
						arrayStack.push(entry);
					}
				}
			}
			return this;
		}
	}

	/**
	 * Each pass pops at most one object and one array, flattens just one level of each and merges
	 * the result. Any new nested entries go back on the stacks, and the loop ends only when both
	 * stacks are empty, so nesting of any depth is reached. For {"a":{"b":1},"c":[2]} the signed
	 * string is a.b=1&c[0]=2&secret=<value>.
	 */
	public static void signJson(JSONObject jsonParams) {
		FlatParams flatParams = flattenObject("", jsonParams);
		boolean empty = true;
		do {
			// keep flattening while nested objects or arrays are pending
			if (flatParams != null && (!flatParams.objectStack.isEmpty()
					|| !flatParams.arrayStack.isEmpty())) {
				empty = false;

				// objectStack flatten
				if (!flatParams.objectStack.isEmpty()) {
					FlatParams.ObjectEntry entry = flatParams.objectStack.pop();
					if (entry != null) {
						FlatParams emptyParams = flattenObject(entry.key, entry.object);
						if (emptyParams != null) {
							flatParams.merge(emptyParams);
						}
					}
				}

				// arrayStack flatten
				if (!flatParams.arrayStack.isEmpty()) {
					FlatParams.ArrayEntry entry = flatParams.arrayStack.pop();
					if (entry != null) {
						FlatParams emptyParams = flattenArray(entry.key, entry.array);
						if (emptyParams != null) {
							flatParams.merge(emptyParams);
						}
					}
				}
			} else {
				empty = true;
			}
		} while (!empty);
		SortedMap<String, String> paramsMap = null;
		if (flatParams != null) {
			paramsMap = flatParams.sortedParams;
		}
		StringBuilder sb = new StringBuilder();
		if (paramsMap != null) {
			for (Map.Entry<?, ?> entry : paramsMap.entrySet()) {
				sb.append(entry.getKey());
				sb.append("=");
				sb.append(entry.getValue());
				sb.append("&");// KeyValue_Separator
			}
		}
		// This log line is written before the secret pair is appended.
		LogUtil.d("SHA256_JSON_before:" + sb.toString());
		sb.append("secret").append("=").append("YOUR_SIGN_SECRET");
		// Lowercase hex SHA-256 of the joined string, stored under sign; putOpt replaces any sign
		// value already present.
		String sha256 = sha256Hex(sb.toString()).toLowerCase();
		LogUtil.d("SHA256_JSON_after:" + sha256);
		try {
			jsonParams.putOpt("sign", sha256);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * flat json
	 * 
	 * @param parentKey
	 *            host key
	 * @param jsonParams
	 *            params
	 * @return flat json
	 */
	private static FlatParams flattenObject(String parentKey,
			JSONObject jsonParams) {
		if (jsonParams == null) {
			return null;
		}
		// A null parent becomes empty. Child keys get a dot after a non-empty parent path, so key
		// b under a becomes a.b, while a top-level key stays as it is.
		if (parentKey == null) {
			parentKey = "";
		}
		if (parentKey.length() > 0 && !parentKey.endsWith(".")) {
			parentKey += ".";
		}
		FlatParams flatParams = new FlatParams();
		for (Iterator<String> iter = jsonParams.keys(); iter.hasNext();) {
			String key = iter.next();
			Object value = jsonParams.opt(key);
			key = parentKey + key;
			// JSONObject.NULL is not Java null, so a JSON null passes this check and is kept as
			// the text null. An empty string is kept here as an empty value.
			if (value != null) {
				if (value instanceof JSONObject) {
					flatParams.pushObject(key, (JSONObject) value);
				} else if (value instanceof JSONArray) {
					flatParams.pushArray(key, (JSONArray) value);
				} else {
					try {
						flatParams.put(key, value.toString());
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
		return flatParams;
	}

	/**
	 * flat jsonarray
	 * 
	 * @param parentKey
	 *            host key
	 * @param jsonArray
	 *            params
	 * @return flat json
	 */
	private static FlatParams flattenArray(String parentKey,
			JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		}
		if (parentKey == null) {
			parentKey = "";
		}
		// A trailing dot on the parent path is dropped so that indexes attach directly, giving
		// a[0] rather than a.[0].
		if (parentKey.length() > 0 && parentKey.trim().endsWith(".")) {
			parentKey = parentKey.substring(0, parentKey.length() - 1);
		}
		FlatParams flatParams = new FlatParams();
		for (int i = 0, length = jsonArray.length(); i < length; i++) {
			// Elements are keyed by the parent path plus the index; an object element at a[1]
			// later yields keys such as a[1].x.
			String key = parentKey + "[" + i + "]";
			Object value = jsonArray.opt(i);
			if (value != null) {
				if (value instanceof JSONObject) {
					flatParams.pushObject(key, (JSONObject) value);
				} else if (value instanceof JSONArray) {
					flatParams.pushArray(key, (JSONArray) value);
				} else if (value instanceof String
						&& ((String) value).length() == 0) {
					// Unlike flattenObject, empty strings inside arrays add no entry.
					;// ignore empty <String>
				} else {
					try {
						flatParams.put(key, value.toString());
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
		return flatParams;
	}

	public static void signWithSecret(List<NameValuePair> paramList) {
		addSignature(paramList, new BasicNameValuePair("secret",
				"YOUR_SIGN_SECRET"), "sign");
	}

	/**
	 * Same scheme as signParams, but with SHA-256 in lowercase hex and a chosen name for the
	 * signature entry. signWithSecret passes secret as the final pair and sign as the entry name.
	 */
	private static void addSignature(List<NameValuePair> paramsList,
			NameValuePair keyValue, String signKey) {
		if (paramsList != null) {
			String splitStr = "=";
			String keySplitStr = "&";
			Collections.sort(paramsList, new Comparator<NameValuePair>() {
				@Override
				public final int compare(NameValuePair entry1,
						NameValuePair entry2) {
					return entry1.getName().compareTo(entry2.getName());
				}
			});
			Iterator<NameValuePair> iter = paramsList.iterator();
			StringBuilder sb = new StringBuilder();
			while (iter.hasNext()) {
				NameValuePair entry = iter.next();
				sb.append(entry.getName());
				sb.append(splitStr);
				sb.append(entry.getValue());
				sb.append(keySplitStr);
			}
			// Logged before the final pair is appended, so this log line holds only the sorted
			// request fields.
			LogUtil.d("SHA256_before:" + sb.toString());
			sb.append(keyValue.getName());
			sb.append(splitStr);
			sb.append(keyValue.getValue());
			String sha256 = sha256Hex(sb.toString()).toLowerCase();
			LogUtil.d("SHA256_after:" + sha256);
			paramsList.add(new BasicNameValuePair(signKey, sha256));
		}
	}

	/**
	 * Returns null if the SHA-256 digest or the UTF-8 encoding is unavailable. Each byte becomes
	 * two uppercase hex characters, high nibble first: byte 0xAF gives v = 175, 175 >>> 4 = 10 for
	 * A and 175 & 0xf = 15 for F, so a non-null result has 64 characters.
	 */
	private static String sha256Hex(String str) {
		String result = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
			byte[] bytes = messageDigest.digest();
			char[] hexChars = "0123456789ABCDEF".toCharArray();
			char[] charArray = new char[bytes.length * 2];
			for (int i = 0; i < bytes.length; i++) {
				int v = bytes[i] & 0xff;
				charArray[i * 2] = hexChars[v >>> 4];
				charArray[i * 2 + 1] = hexChars[v & 0xf];
			}
			result = new String(charArray);
		} catch (NoSuchAlgorithmException e1) {
			;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Reads exactly the first three arguments, so passing fewer than three throws
	 * ArrayIndexOutOfBoundsException and any beyond the third are ignored. Null elements and the
	 * text null in any letter case are skipped. The joined string is encoded in the platform
	 * default charset, and the 32-character MD5 hex is cut to the middle 16 characters, indexes 8
	 * through 23.
	 */
	public static String md5Short(String... appends) {

		StringBuilder append = new StringBuilder();
		String item = null;
		for (int i = 0; i < 3; i++) {
			item = appends[i];
			if (item != null && !"null".equalsIgnoreCase(item)) {
				append.append(item);
			}
		}
		String data = append.toString();
		MessageDigest md5 = md5Digest();
		md5.update(data.getBytes());
		String md5str = toHex(md5.digest());
		return md5str.substring(8, 24);
	}

	/**
	 * Returns null instead of throwing when the MD5 algorithm is unavailable.
	 */
	public static MessageDigest md5Digest() {
		MessageDigest digester;
		try {
			digester = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			digester = null;
		}
		return digester;
	}

	/**
	 * Writes lowercase hex, two characters per byte, high nibble first, so 16 bytes give 32
	 * characters.
	 */
	public static String toHex(byte[] digest) {
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (int i = 0; i < digest.length; i++) {
			sb.append(hexChars[(digest[i] & 0xf0) >>> 4]);
			sb.append(hexChars[digest[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * onSuccess gets the data object as JSON text or an empty string. onError gets the raw reply,
	 * the server's state code or 111 or 112 from parseResponse, and a message.
	 */
	public static interface ResultCallback {
		public void onSuccess(String data);

		public void onError(String result, int errCode, String msg);
	}
}
