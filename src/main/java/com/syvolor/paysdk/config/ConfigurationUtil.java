/*
 * Loads the SDK's bundled configuration asset once, decodes it into a JSONObject and serves typed
 * lookups keyed by ConfigName. The first lookup opens the asset named "AppResorce", or, if that
 * fails, the first asset in the root listing whose name starts with it. Its lines are joined, the
 * first four characters removed, the rest reversed and passed to StringCodec.decode, and the
 * result parsed as JSON. The parsed object, or an empty one after any failure, stays cached in a
 * static field, so a failed load is never retried.
 */
package com.syvolor.paysdk.config;

import android.content.Context;
import android.util.Log;

import com.lanvevex.common.system.StringCodec;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ConfigurationUtil {
    static final String FILE_PRE_NAME_CONFIGRATION = "AppResorce";
    static final int APPEND_HEADER_SIZE = 4;
    /**
     * Each constant carries the JSON key it reads, and toString returns that key; e.g. KEY_CPID
     * gives "cpId".
     */
    public enum ConfigName{
        KEY_CPID("cpId"),
        KEY_GAMEID("gameId"),
        KEY_CHANNEL_ID("channelId"),
        KEY_AFKEY("afDevKey"),
        KEY_RES_STATE("ResState"),
        KEY_USEPRE_ACCOUNT("usePreAccount"),
        KEY_UseGameIdAccount("UseGameIdAccount"),
        KEY_FB_LOGIN_ID("FBLoginId"),
        KEY_FB_PROMTE_ID("FBPromteId"),
        KEY_PINPOINT_POOLID("PinpointPoolId"),
        KEY_PINNPOINT_APPID("PinpointAppId"),
        KEY_Pinpoint_SENDERID("PinpointSenderId"),
        KEY_Unique_FB("UniqueFB"),
        KEY_Pub_channel("PubChannel"),
        KEY_google_app_id("google_app_id"),
        KEY_google_api_key("google_api_key"),
        KEY_firebase_database_url("firebase_database_url"),
        KEY_ga_trackingId("ga_trackingId"),
        KEY_gcm_defaultSenderId("gcm_defaultSenderId"),
        KEY_google_storage_bucket("google_storage_bucket"),
        KEY_project_id("project_id"),
        ;

        private ConfigName(String key){
            name = key;
        }
        @Override
        public String toString() {
            return name;
        }
        private String name;
    }

    private static JSONObject jsonConfig = null;
    /**
     * Double-checked lazy load under the class lock; the context is used only on the first
     * successful call.
     */
    private static JSONObject getPropertyContent(Context context){
        if( jsonConfig != null){
            return jsonConfig;
        } else{
            synchronized (ConfigurationUtil.class){
                if( jsonConfig != null){
                    return jsonConfig;
                }
                StringBuilder strBuilder = new StringBuilder();
                try {
                    InputStream in = null;
                    try {
                        Log.d("setest","try open: " + FILE_PRE_NAME_CONFIGRATION + " ,assets: " + context.getAssets().toString());
                        in = context.getAssets().open(FILE_PRE_NAME_CONFIGRATION);
                    } catch (Throwable t){
                        Log.d("setest","try open: " + FILE_PRE_NAME_CONFIGRATION + " fail");
                    }
                    // The exact name could not be opened, so the assets root is scanned in listing
                    // order and the first prefixed match is taken.
                    if( in == null){
                        Log.d("setest","in is null");
                        context.getAssets().list("");
                        //not found with pure file name
                        String configFile = null;
                        String[] files =  context.getAssets().list("");

                        for ( String fileName : files ){
                            Log.d("setest","asset filename: " + fileName);
                            if( fileName.startsWith(FILE_PRE_NAME_CONFIGRATION)){
                                configFile = fileName;
                                break;
                            }
                        }
                        if( configFile == null){
                            Log.e("djtest", "not found configFile");
                            throw new Exception("not found configFile");
                        }

                        //try open per found config file
                        in = context.getAssets().open(configFile);
                    }


                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;

                    // readLine strips line terminators, so content split across lines is joined
                    // with nothing between the parts.
                    while ((line = reader.readLine()) != null) {
                        strBuilder.append(line);
                    }

                    // At least one character must remain after the header; e.g. a 4-character file
                    // is rejected, while a 10-character one leaves 6.
                    if (strBuilder.length() <= APPEND_HEADER_SIZE) {
                        throw new Exception("configFile append header size error");
                    }

                    // Example: content "ABCDxyz" loses "ABCD" and reverses to "zyx" before
                    // decoding.
                    strBuilder.delete(0, APPEND_HEADER_SIZE);

                    String content = strBuilder.reverse().toString();

                    String resoult = new String(StringCodec.decode(content));

                    // Malformed JSON throws here, and the catch below turns it into an empty
                    // config.
                    jsonConfig = new JSONObject(resoult);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Caching an empty object makes every later lookup return its default without
                    // reading the asset again.
                    jsonConfig = new JSONObject();
                }
            }
        }

        return jsonConfig;

    }
    /**
     * optString gives an empty string, not null, for a missing key, so callers test for blank
     * rather than null.
     */
    public static String getStringConfig(ConfigName key, Context context){
        JSONObject config = getPropertyContent(context);
        return config == null ?
                null : config.optString(key.toString());
    }
    /**
     * optBoolean accepts a JSON boolean or the strings "true"/"false" in any case. Any other
     * value, a missing key or an exception raised here gives defaultValue.
     */
    public static boolean getBooleanngConfig(ConfigName key, boolean defaultValue, Context context){
        boolean ret;
        try {
            JSONObject config = getPropertyContent(context);
            ret = config == null ?
                    defaultValue : config.optBoolean(key.toString(), defaultValue);
        } catch (Exception e){
            ret = defaultValue;
        }
        return ret;
    }
}
