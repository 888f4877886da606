/*
 * Typed readers that fetch one key from a JSONObject, or from JSON text that the String overloads
 * parse first and then delegate. Missing keys, wrong types and parse errors give the caller's
 * default instead of an exception. The map helpers flatten an object into a String-to-String
 * HashMap, and readContentFormTextFile reads a whole text file, skipping a leading UTF-8 BOM.
 */
package com.lanvevex.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	
	public static String getString(JSONObject jsonObject, String key, String defaultValue){
		if(jsonObject == null || StringUtil.isEmpty(key)){
			return defaultValue;
		}
		
		try {
			// The has check makes a missing key return the default without an exception.
			if(jsonObject.has(key)){
				return jsonObject.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return defaultValue;
	}
	
	public static String getString(String jsonData, String key, String defaultValue){
		if(StringUtil.isEmpty(jsonData)){
			return defaultValue;
		}
		
		try {
			// Unparseable text is caught below and yields the default, as in every String overload
			// here.
			JSONObject jsonObject = new JSONObject(jsonData);
			return getString(jsonObject, key, defaultValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return defaultValue;
	}
	
	public static int[] getIntArray(JSONObject jsonObject, String key, int[] defaultValue){
		if(jsonObject == null || StringUtil.isEmpty(key)){
			return defaultValue;
		}
		
		try {
			int[] value = null;
			// getJSONArray throws for a missing key or a non-array value, which the catch turns
			// into the default.
			JSONArray statusArray = jsonObject.getJSONArray(key);
			if (statusArray != null) {
				value = new int[statusArray.length()];
				for (int i = 0; i < statusArray.length(); i++) {
					// If any one element cannot be read as an int, the whole call returns the
					// default, not a partial array.
					value[i] = statusArray.getInt(i);
				}
				
				return value;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return defaultValue;
	}
	
	public static String[] getStringArray(JSONObject jsonObject, String key, String[] defaultValue){
		if(jsonObject == null || StringUtil.isEmpty(key)){
			return defaultValue;
		}
		
		try {
			String[] value = null;
			JSONArray statusArray = jsonObject.getJSONArray(key);
			if (statusArray != null) {
				value = new String[statusArray.length()];
				for (int i = 0; i < statusArray.length(); i++) {
					// As with the int array, a failure on any element discards the array and
					// returns the default.
					value[i] = statusArray.getString(i);
				}
				
				return value;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return defaultValue;
	}
	
	public static String[] getStringArray(String jsonData, String key, String[] defaultValue){
		if(StringUtil.isEmpty(jsonData)){
			return defaultValue;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			return getStringArray(jsonObject, key, defaultValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return defaultValue;
	}
	
	public static int getInt(JSONObject object, String keyStr,int defVal){
		// No null check on the object here: a null object makes has throw, and the broad catch
		// returns defVal.
		int res = defVal;
		try {
		    if(object.has(keyStr))
    			res = object.getInt(keyStr);
		} catch (Exception e) {
            e.printStackTrace();
            // The first stack frame of a fresh Throwable names this method and line for the log
            // entry.
            LogUtil.e(new Throwable().getStackTrace()[0].toString()+" Exception ", e);
        }
	    return res;
	}
	
	public static int getInt(String jsonData, String key, int defaultValue){
		if(StringUtil.isEmpty(jsonData)){
			return defaultValue;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			return getInt(jsonObject, key, defaultValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return defaultValue;
	}
	
	public static boolean getBoolean(JSONObject object, String keyStr,Boolean defVal){
        // defVal is unboxed here, so a null Boolean throws before the try; callers must pass a
        // non-null value.
        boolean res = defVal;
        try {
            if(object.has(keyStr))
                res = object.getBoolean(keyStr);
        } catch (Exception e) {
            LogUtil.e(new Throwable().getStackTrace()[0].toString()+" Exception ", e);
        }
        return res;
    }
	
	/**
	 * The same rule applies: a null defaultValue cannot be unboxed when returned.
	 */
	public static boolean getBoolean(String jsonData, String key, Boolean defaultValue){
		if(StringUtil.isEmpty(jsonData)){
			return defaultValue;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			return getBoolean(jsonObject, key, defaultValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return defaultValue;
	}
	
	public static long getLong(JSONObject object, String keyStr,long defVal){
	    // Mirrors getInt: a null object or a non-numeric value leaves defVal.
	    long res = defVal;
	    try {
	        if(object.has(keyStr))
	            res = object.getLong(keyStr);
	    } catch (Exception e) {
	        e.printStackTrace();
            LogUtil.e(new Throwable().getStackTrace()[0].toString()+" Exception ", e);
	    }
	    return res;
    }
	
	public static long getLong(String jsonData, String key, long defaultValue){
		if(StringUtil.isEmpty(jsonData)){
			return defaultValue;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			return getLong(jsonObject, key, defaultValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return defaultValue;
	}
	
	/**
	 * The Double default is unboxed on return, so it must not be null.
	 */
	public static double getDouble(JSONObject jsonObject, String key, Double defaultValue){
		if(jsonObject == null || StringUtil.isEmpty(key)){
			return defaultValue;
		}
		
		try {
			if(jsonObject.has(key)){
				return jsonObject.getDouble(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return defaultValue;
	}
	
	public static double getDouble(String jsonData, String key, Double defaultValue){
		if(StringUtil.isEmpty(jsonData)){
			return defaultValue;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			return getDouble(jsonObject, key, defaultValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
	
	/**
	 * Returns null, not a default, when the key is missing or its value is not an object.
	 */
	public static JSONObject getObject(JSONObject jsonObject, String key) {
		if(jsonObject == null || StringUtil.isEmpty(key)){
			return null;
		}
		
		try {
			if (jsonObject.has(key)) {
				return jsonObject.getJSONObject(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static JSONObject getObject(String jsonData, String key){
		if(StringUtil.isEmpty(jsonData)){
			return null;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			return getObject(jsonObject, key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * A missing key or a non-array value yields defaultValue.
	 */
	public static JSONArray getJSONArray(JSONObject jsonObject, String key, JSONArray defaultValue){
		if(jsonObject == null || StringUtil.isEmpty(key)){
			return defaultValue;
		}
		
		try {
			if(jsonObject.has(key)){
				return jsonObject.getJSONArray(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return defaultValue;
	}
	
	public static JSONArray getJSONArray(String jsonData, String key, JSONArray defaultValue){
		if(StringUtil.isEmpty(jsonData)){
			return defaultValue;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			return getJSONArray(jsonObject, key, defaultValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return defaultValue;
	}
	
	public static Map<String,String> getMap(JSONObject jsonObject, String key){
		// Reads the key's value as text and parses that text as a JSON object. Example:
		// {"m":{"a":1}} reads m as {"a":1} and gives {a=1} with the value as a string. A missing
		// key yields null.
		return parseKeyAndValueToMap(getString(jsonObject, key,null));
	}
	
	/**
	 * Unlike the other String overloads: null text gives null, but empty text gives an empty map.
	 */
	public static Map<String,String> getMap(String jsonData, String key){
		if(jsonData != null){
			if(jsonData.length() == 0){
				return new HashMap<String,String>();
			}
			
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				return getMap(jsonObject, key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Each value is read through getString with "" as the default, so all values come out as
	 * strings; a null source yields null.
	 */
	public static Map<String,String> parseKeyAndValueToMap(JSONObject sourceObj){
		Map<String,String> keyAndValueMap = null;
		if(sourceObj != null){
			keyAndValueMap = new HashMap<String,String>();
			Iterator<String> iter = sourceObj.keys();
			while(iter.hasNext()){
				String key = iter.next();
				MapUtils.putMapNotEmptyKey(keyAndValueMap, key, getString(sourceObj, key, ""));
			}
		}
		return keyAndValueMap;
	}
	
	public static Map<String,String> parseKeyAndValueToMap(String source){
		// Empty or unparseable text yields null, not an empty map.
		if(!StringUtil.isEmpty(source)){
			try {
				JSONObject jsonObejct = new JSONObject(source);
				return parseKeyAndValueToMap(jsonObejct);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	// Shorter call forms of the accessors above, under the names the callers use.
	public static String[] getStringArray(JSONObject jsonObject, String key) {
		// The null default means a missing or unreadable array comes back as null.
		return getStringArray(jsonObject, key, null);
	}

	public static JSONObject getValue(JSONObject jsonObject, String key) {
		return getObject(jsonObject, key);
	}

	public static String getStringOrDefault(JSONObject jsonObject, String key, String defaultValue) {
		return getString(jsonObject, key, defaultValue);
	}

	public static int getIntOrDefault(JSONObject jsonObject, String key, int defaultValue) {
		return getInt(jsonObject, key, defaultValue);
	}

	public static String optString(JSONObject jsonObject, String key, String defaultValue) {
		return getString(jsonObject, key, defaultValue);
	}

	public static int optInt(JSONObject jsonObject, String key, int defaultValue) {
		return getInt(jsonObject, key, defaultValue);
	}

	public static boolean optBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
		// The primitive is boxed on the way in, so this never triggers the null-unboxing case.
		return getBoolean(jsonObject, key, defaultValue);
	}

	public static long optLong(JSONObject jsonObject, String key, long defaultValue) {
		return getLong(jsonObject, key, defaultValue);
	}

	public static String getJsonValue(JSONObject jsonObject, String key, String defaultValue) {
		return getString(jsonObject, key, defaultValue);
	}

	/**
	 * Overloads pick by the default's type: an int literal chooses this one, a long literal the
	 * long one, and a boolean literal the Boolean one.
	 */
	public static int getJsonValue(JSONObject jsonObject, String key, int defaultValue) {
		return getInt(jsonObject, key, defaultValue);
	}

	public static boolean getJsonValue(JSONObject jsonObject, String key, Boolean defaultValue) {
		return getBoolean(jsonObject, key, defaultValue);
	}

	public static long getJsonValue(JSONObject jsonObject, String key, long defaultValue) {
		return getLong(jsonObject, key, defaultValue);
	}

	/**
	 * 读取文本文件中的内容<br/>
	 * 
	 * @param filename
	 *            文本文件名
	 * @param charsetName
	 *            encoding e.g. utf-8
	 * @return 内容字符串
	 */
	public static String readContentFormTextFile(String filename,
			String charsetName) {
		// Returns the whole file as one string in the given charset, or null on any I/O failure.
		InputStream inputStream = null;
		StringBuilder sb = null;
		BufferedReader br = null;
		try {
			inputStream = new FileInputStream(filename);
			// 如果该文本文件有标识文件BOM EF BB BF,应该删除该字节
			BufferedInputStream bInputStream = new BufferedInputStream(
					inputStream);
			// Reads the first three bytes after a mark; if they are EF BB BF they stay consumed,
			// otherwise reset rewinds to byte 0. A file shorter than three bytes leaves zeros in
			// head, which never match, so it is rewound.
			byte[] head = new byte[3];
			bInputStream.mark(3);// 做一个标记，这样的话，当bis.reset()后，重新回到标记处
			bInputStream.read(head);
			if (((head[0] == (byte) 0xEF) && (head[1] == (byte) 0xBB) && (head[2] == (byte) 0xBF))) {

			} else {
				bInputStream.reset();
			}
			// Charset.forName throws an unchecked exception for an unknown name, which these
			// catches do not handle.
			br = new BufferedReader(new InputStreamReader(bInputStream,
					Charset.forName(charsetName)));
			sb = new StringBuilder();
			// Reads in 4096-char chunks and appends only the count actually read.
			char[] buffer = new char[1024 * 4];
			String temp;
			int length;
			while ((length = br.read(buffer)) != -1) {
				temp = new String(buffer, 0, length);
				sb.append(temp);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			sb = null;
		} catch (IOException e) {
			e.printStackTrace();
			sb = null;
		} finally {
			try {
				if (br != null)
					br.close();
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A failure while closing also discards the content already read, so the result is
				// null.
				sb = null;
			}
		}

		String res = sb != null ? sb.toString() : null;
		return res;
	}
	
}
