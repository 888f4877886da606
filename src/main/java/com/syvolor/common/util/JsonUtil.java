/*
 * Reads typed values out of JSON by key, returning a caller default (or null for objects and maps)
 * instead of throwing when the input is empty or unparsable, lacks the key or holds the wrong
 * type. Each overload taking raw JSON text parses it into a JSONObject and delegates to the
 * overload taking a JSONObject, so each type's fallback rules live in one place. The map helpers
 * are built on getString, and a separate reader loads a whole text file, skipping a UTF-8 byte
 * order mark.
 */
package com.syvolor.common.util;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.MapUtils;
import com.lanvevex.common.util.StringUtil;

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

	//********************************String*******************************

    static public String getString(JSONObject jsonObject,String name,String defaultValue){
        // The default survives when the object is null, the name is empty, the key is absent, or
        // reading it raises JSONException.
        String value = defaultValue;
        if (jsonObject!=null&&!StringUtil.isEmpty(name)){
            try {
                if (jsonObject.has(name)){
                    value = jsonObject.getString(name);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    static public String getString(String jsonData,String name,String defaultValue){
        String value = defaultValue;
        // Malformed text fails in the JSONObject constructor and returns the default; the nested
        // call applies the same default to a missing key.
        if (!StringUtil.isEmpty(jsonData)){
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                value = getString(jsonObject,name,defaultValue);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    //********************************String end*******************************


    //********************************int[] string[]*******************************
    static public int[] getIntArray(JSONObject jsonObject,String name,int[] defaultValue){
        int[] value = defaultValue;
        if(jsonObject != null && !StringUtil.isEmpty(name)){
            try {
                // There is no has() check here: a missing key or a non-array value makes
                // getJSONArray throw, which keeps the default.
                JSONArray statusArray = jsonObject.getJSONArray(name);
                if(statusArray != null){
                    int[] array = new int[statusArray.length()];
                    for (int i = 0; i < statusArray.length(); i++) {
                        // If any element cannot be read as an int, the exception abandons the
                        // partly filled array, so the caller gets the whole default and never a
                        // partial result; for example [1,"x"] returns defaultValue.
                        array[i] = statusArray.getInt(i);
                    }
                    value = array;
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static String[] getStringArray(JSONObject jsonObject,String name,String[] defaultValue){
        String[] value = defaultValue;
        if(jsonObject != null && !StringUtil.isEmpty(name)){
            try {
                JSONArray statusArray = jsonObject.getJSONArray(name);
                if(statusArray != null){
                    String[] array = new String[statusArray.length()];
                    for (int i = 0; i < statusArray.length(); i++) {
                        // As with ints, one unreadable element makes the whole call fall back to
                        // defaultValue.
                        array[i] = statusArray.getString(i);
                    }
                    value = array;
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static String[] getStringArray(String jsonData,String name,String[] defaultValue){
        String[] value = defaultValue;
        if (!StringUtil.isEmpty(jsonData)){
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                // Parse failure returns defaultValue; otherwise the JSONObject overload decides.
                value = getStringArray(jsonObject,name,defaultValue);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }



    //********************************int[] string[] end*******************************


	//********************************int*******************************
    static public int getInt(JSONObject object, String keyStr,int defVal) {
        int res = defVal;
        try {
            // object is not null-checked, but catch Exception also absorbs the
            // NullPointerException from a null object, so that case returns defVal too.
            if (object.has(keyStr))
                res = object.getInt(keyStr);
        } catch (Exception e) {
			e.printStackTrace();
            // Frame 0 of a freshly created Throwable is this method itself, so the log line names
            // getInt and its source position as the place of failure.
            LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
        }
        return res;
    }

    static public int getInt(String jsonData,String name,int defaultValue){
        int value = defaultValue;
        if (!StringUtil.isEmpty(jsonData)){
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                // Malformed text returns the default before the JSONObject overload is reached.
                value = getInt(jsonObject,name,defaultValue);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
    //********************************int end*******************************


    //********************************boolean*******************************
    static public boolean getBoolean(JSONObject object, String keyStr,Boolean defVal) {
        // defVal is unboxed here, outside the try, so passing null throws NullPointerException to
        // the caller instead of falling back.
        boolean res = defVal;
        try {
            if (object.has(keyStr))
                res = object.getBoolean(keyStr);
        } catch (Exception e) {
            // Failures here are only logged, without the printStackTrace that getInt and getLong
            // also do.
            LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
        }
        return res;
    }

    static public boolean getBoolean(String jsonData,String name,Boolean defaultValue){
        boolean value = defaultValue;
        if (!StringUtil.isEmpty(jsonData)){
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                value = getBoolean(jsonObject,name,defaultValue);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }


    //********************************boolean end*******************************

    //********************************long*******************************
    static public long getLong(JSONObject object, String keyStr,long defVal) {
        long res = defVal;
        try {
            // Same fallback rules as getInt: a null object, an absent key or a non-numeric value
            // all return defVal, and the logged frame names getLong.
            if (object.has(keyStr))
                res = object.getLong(keyStr);
        } catch (Exception e) {
			e.printStackTrace();
            LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
        }
        return res;
    }

    static public long getLong(String jsonData,String name,long defaultValue){
        long value = defaultValue;
        if (!StringUtil.isEmpty(jsonData)){
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                value = getLong(jsonObject,name,defaultValue);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }


    //********************************long end*******************************
    //********************************double*******************************

    public static double getDouble(JSONObject jsonObject,String name,Double defaultValue){
        // defaultValue is unboxed on return, so a null defaultValue throws NullPointerException on
        // any fallback path, while a key that is present and numeric never touches it.
        if (jsonObject!=null&&!StringUtil.isEmpty(name)){
            try {
                if (jsonObject.has(name)){
                    return jsonObject.getDouble(name);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public static double getDouble(String jsonData,String name,Double defaultValue){
        if (!StringUtil.isEmpty(jsonData)){
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                return getDouble(jsonObject,name,defaultValue);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }


    //********************************double end*******************************


    //********************************JSONObject*******************************

    public static JSONObject getObject(JSONObject jsonObject,String name){
        // Returns null rather than a default when the key is absent or its value is not a JSON
        // object.
        JSONObject value = null;
        if (jsonObject!=null&&!StringUtil.isEmpty(name)){
            try {
                if (jsonObject.has(name)){
                    value = jsonObject.getJSONObject(name);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static JSONObject getObject(String jsonData,String name){
        JSONObject value = null;
        // Empty or malformed text also yields null, so callers cannot tell these cases apart from
        // a missing key.
        if (!StringUtil.isEmpty(jsonData)){
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                value = getObject(jsonObject, name);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    //********************************JSONObject end*******************************

    //********************************JSONArray*******************************

    static public JSONArray getJSONArray(JSONObject jsonObject,String name,JSONArray defaultValue){
        JSONArray value = defaultValue;
        if (jsonObject!=null&&!StringUtil.isEmpty(name)){
            try {
                if (jsonObject.has(name)){
                    // A key that is present but does not hold an array throws, leaving the
                    // caller's default in place.
                    value = jsonObject.getJSONArray(name);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }


    static public JSONArray getJSONArray(String jsonData,String name,JSONArray defaultValue){
        JSONArray value = defaultValue;
        if (!StringUtil.isEmpty(jsonData)){
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                value = getJSONArray(jsonObject, name,defaultValue);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    //********************************JSONArray end*******************************



    //********************************map*******************************
    public static Map<String, String> getMap(JSONObject jsonObject, String name) {
        // The nested value is fetched as a string and parsed again; a missing key gives null text
        // and so a null map.
        return parseKeyAndValueToMap(getString(jsonObject, name, null));
    }

    public static Map<String, String> getMap(String jsonData, String name) {
        // Null input and malformed text give null, while an empty string gives a new empty map
        // instead of being parsed.
        if(jsonData==null){
            return null;
        }
        if (jsonData.length() == 0) {
            return new HashMap<String, String>();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            return getMap(jsonObject, name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将JSONObject的键值对解析为Map
     *
     * @param sourceObj
     */
    public static Map<String, String> parseKeyAndValueToMap(JSONObject sourceObj) {
        if (sourceObj == null)
            return null;

        Map<String, String> keyAndValueMap = new HashMap<String, String>();
        Iterator<String> iter = sourceObj.keys();
        String key;
        while (iter.hasNext()) {
            key = iter.next();
            // Each value is read through getString with an empty-string default, so a value that
            // cannot be read as a string is passed on as "" rather than aborting the loop.
            MapUtils.putMapNotEmptyKey(keyAndValueMap, key, getString(sourceObj, key,""));
        }
        return keyAndValueMap;
    }

    public static Map<String, String> parseKeyAndValueToMap(String source) {
        // Empty or malformed text returns null rather than an empty map.
        if (!StringUtil.isEmpty(source)){
            try {
                JSONObject jsonObject = new JSONObject(source);
                return parseKeyAndValueToMap(jsonObject);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String readContentFormTextFile(String fileNamePathString, String charsetName) {
        StringBuilder sb = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = new FileInputStream(fileNamePathString);// 读取到textInputStream
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

            // 判断UTF-8 BOM \xEF\xBB\xBF 填充
            byte[] bom = new byte[3];
            // mark(3) lets reset() rewind over the three bytes just consumed when they are not a
            // BOM, so ordinary leading characters are still decoded; a file shorter than three
            // bytes leaves zeros in bom, which fail the match and also trigger the reset.
            bufferedInputStream.mark(3);
            bufferedInputStream.read(bom);
            if (bom[0] != (byte) 0xEF || bom[1] != (byte) 0xBB || bom[2] != (byte) 0xBF) {
                bufferedInputStream.reset();
            }

            // Charset.forName throws an unchecked exception for an unknown or illegal name, which
            // neither catch block handles, so it reaches the caller.
            bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream, Charset.forName(charsetName)));

            char[] temp = new char[4096];// 每次读取4K字符内容
            sb = new StringBuilder();
            int size = 0;
            // Each read returns up to 4096 chars, and only the first size of them are valid, so
            // the String is built from that range to avoid appending stale chars left by the
            // previous pass.
            while ((size = bufferedReader.read(temp)) != -1) {// 判断到达文件流的末端
                String strBuffer = new String(temp, 0, size);// 调用String的构造函数将字符数组转成String类型
                sb.append(strBuffer);
            }
        } catch (FileNotFoundException e) {
            // Any read failure discards the partial content, so the method returns null and never
            // a truncated string.
            sb = null;
            e.printStackTrace();
        } catch (IOException e) {
            sb = null;
            e.printStackTrace();
        } finally {
            try {
                // Closing the reader closes the streams it wraps; inputStream is also closed
                // directly for the case where the reader was never built, and a failure while
                // closing turns the result into null even after a full read.
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                sb = null;
                e.printStackTrace();
            }
        }
        if (sb != null) {
            return sb.toString();
        }
        return null;
    }

}
