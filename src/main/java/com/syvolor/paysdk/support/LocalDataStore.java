/*
 * Persists key-value strings in one file on external storage. saveValue reads the whole file,
 * decodes it to a JSON object and stores the value under a key digested with device identifiers.
 * The value is XOR-encoded with a second device-derived key before it is stored. The JSON is then
 * re-encoded and the file rewritten, so every save costs a full read and write. hashKey is a
 * separate static digest helper that never touches the file.
 */
package com.syvolor.paysdk.support;

import android.content.Context;
import android.os.Environment;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.system.FileUtils;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.common.system.StringCodec;
import com.lanvevex.common.system.XorEncoder;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;

import java.io.File;

import org.json.JSONObject;

/**
 * key-value的方式保存本地数据
 */
public final class LocalDataStore {

    /**
     * The Context from the first getInstance() call is kept for good, and Context arguments passed
     * later are ignored.
     */
    private static LocalDataStore instance;
    public static final String LOCAL_FILE_PATH = File.separator + ".gamiplay" + File.separator + "local.jp";

    private Context context;

    private LocalDataStore(Context context) {
        this.context = context;
    }

    public static LocalDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new LocalDataStore(context);
        }
        return instance;
    }

    public final void saveValue(String key, String value) {
        try {
            String localStoreString = readLocalFile();
            JSONObject localJson = new JSONObject();
            // A blank or missing file starts an empty object. A file that fails to decode or parse
            // is logged and also treated as empty, so this save replaces all of its earlier
            // entries.
            if (!StringUtil.isBlank(localStoreString)) {
                try {
                    String decodeString = StringCodec.decode(localStoreString, "UTF-8");
                    localJson = new JSONObject(decodeString);
                } catch (Throwable e) {
                    LogUtil.e(e);
                }
            }
            // If buildKey returns null, put throws JSONException, the outer handler catches it,
            // and nothing is written. If encrypt returns null, put removes the entry and the file
            // is still rewritten.
            String encryptKey = buildKey(key);
            localJson.remove(encryptKey);
            localJson.put(encryptKey, encrypt(value));
            String encodeString = StringCodec.encode(localJson.toString(), "UTF-8");
            try {
                // The parent folder and the file are created if absent. Any write error is logged
                // and dropped.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + LOCAL_FILE_PATH);
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                FileUtils.writeText(file.getAbsolutePath(), encodeString);
            } catch (Throwable e) {
                com.lanvevex.common.util.LogUtil.e(e);
            }
        } catch (Throwable e) {
            // Outer failures are logged only when the SDK config is in test mode.
            if (PaySdkConfig.getInstance(context).isTestMode()) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * hash key, 将key与设备信息一起hash成意义不明的字符串
     *
     * @param key key
     * @return hash后的key, 失败时为null
     */
    private String buildKey(String key) {
        String encodeKey = null;
        try {
            FingerInfo finger = FingerInfo.getFinger(context);
            // IMEI, Android ID and key are concatenated, digested, and the digest cut to its first
            // 10 characters, so the same key maps to a different name on another device. Any
            // failure returns null.
            encodeKey = FileDigest.digest(finger.getImei(context) + finger.getAndroid_id(context) + key).substring(0, 10);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
        return encodeKey;
    }

    private String encrypt(String value) {
        String encryptValue = null;
        try {
            // The XOR key is itself built through buildKey, so it also depends on the device. Any
            // exception yields a null value.
            encryptValue = XorEncoder.xorEncode(value, buildKey("913ecff50318c2c1e9"));
        } catch (Throwable e) {
            LogUtil.e(e);
        }
        return encryptValue;
    }

    private static String readLocalFile() {
        String localStoreString = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + LOCAL_FILE_PATH);
            // If the file is missing, it is created empty and null is returned. Otherwise the
            // whole file is read as text.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } else {
                localStoreString = FileUtils.readText(file.getAbsolutePath());
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
        return localStoreString;
    }

    /**
     * 传入一个key, 返回混淆后的String
     *
     * @param dataKey dataKey
     * @return 混淆后的String
     */
    public static String hashKey(String dataKey) {
        String mixKey = "4BA6F1AFC09CA8E2" + dataKey;
        String md5 = FileDigest.digest(mixKey);
        // This keeps characters 7 through 21 of the digest, which is 15 characters. A digest
        // shorter than 22 characters throws here, and nothing in this method catches that
        // exception.
        return md5.substring(7, 22);
    }

}
