/*
 * Keeps small identity strings (device id, open id, token) so they can be recovered after the
 * app's stored data is lost. persistIdentity writes a value to shared preferences, then
 * AES-encrypted copies to the app's OBB directory (one flat file plus a numbered series under
 * "ob") and to a game-id folder on external storage. resolveId reads the value back from
 * preferences first, then the OBB flat file, then the external-storage file. deviceFingerprint
 * hashes the IMEI and Android ID into a 16-character value. Backup and restore outcomes are sent
 * to AnalyticsReporter, and the restore events are posted with a 3 second delay.
 */
package com.syvolor.paysdk.channel;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.system.AesCipher;
import com.lanvevex.common.system.FileUtils;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.permission.PermissionUtil;

import java.io.File;

public final class IdentityHelper {

    /**
     * The result is the first 16 characters of MD5(MD5(imei) + MD5(androidId)). A source that
     * throws, or that returns null or empty, contributes the literal "NULL" instead, so a missing
     * source still yields a value of the same form.
     */
    public static String deviceFingerprint(final Context context) {
        String imei = "NULL";
        try {
            // Without the phone-state permission getDeviceId throws a SecurityException; the catch
            // then leaves imei as "NULL".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                imei = "NULL";
            }
        } catch (Exception ignored) {
        }
        String androidId = "NULL";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                androidId = "NULL";
            }
        } catch (Exception ignored) {
        }
        final String raw = FileDigest.md5(FileDigest.md5(imei) +
                FileDigest.md5(androidId)).substring(0, 16);
        if (TextUtils.isEmpty(raw)) {
            return "NULL";
        }
        return raw;
    }

    /**
     * saveFile serves as the file name in every backup path and as the label in analytics. The
     * preference outcome is reported with the trailing flag true, and the file outcomes from
     * writeFileCopy with false.
     */
    public static void persistIdentity(final Context context, final String prefsKey, final String val, final String saveFile) {
        // This boolean alone decides the inner success or failure report. Analytics exceptions are
        // swallowed so that they cannot stop the file backups below.
        boolean ret = PrefsUtil.putString(context, SdkConstants.prefsName, prefsKey, val);
        try {
            if (ret) {
                AnalyticsReporter.getInstance().reportBackUpSucceed(context, saveFile, true);
            } else {
                AnalyticsReporter.getInstance().reportBackUpFail(context, saveFile, "innerFail", true);
            }
        } catch (Exception e) {
        }
        try {
            // The flat OBB file is rewritten on every call. basePath is only a prefix: the
            // numbered copies are basePath0, basePath1 and so on.
            final String obbBackPath = PermissionUtil.getObbPath(context) + File.separator + saveFile;
            final String basePath = PermissionUtil.getObbPath(context) + File.separator + "ob" + File.separator + saveFile;
            writeFileCopy(context, val, obbBackPath, saveFile);
            // numbered backups: a new one is added when there is none yet or the newest one differs
            if (!StringUtil.isBlank(basePath)) {
                // Counts the existing numbered copies, up to 20 checks. For example, if ob/.dp.a0
                // and ob/.dp.a1 exist, offset ends at 2 and the newest copy is index 1.
                int offset = 0;
                for (int i = 0; i < 20; i++) {
                    if (!new File(basePath + offset).exists()) {
                        break;
                    }
                    offset++;
                }
                String currentContent = "";
                boolean needWrite = false;
                // The newest copy (offset - 1) is compared with freshly encrypted text. A new
                // numbered file is written only when the two strings differ, so saving the same
                // stored text again adds nothing.
                if (new File(basePath + (offset - 1)).exists()) {
                    String encData = FileUtils.readText(basePath + (offset - 1));

                    try {
                        currentContent = new AesCipher(SdkConstants.secretKey).encrypt(val);
                    } catch (Exception e) {
                        e.printStackTrace();
                        currentContent = "";
                    }
                    if (!currentContent.equals(encData)) {
                        needWrite = true;
                    }
                } else if (offset == 0) {
                    try {
                        currentContent = new AesCipher(SdkConstants.secretKey).encrypt(val);
                        needWrite = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (needWrite) {
                    // The "ob" folder may not exist yet, so the parent directories are created
                    // before the file.
                    new File(basePath + offset).getParentFile().mkdirs();
                    try {
                        new File(basePath + offset).createNewFile();
                        FileUtils.writeText(basePath + offset, currentContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The external-storage copy lives at <external storage>/<game id>/<saveFile>.
            final String pubPaliPath = Environment.getExternalStorageDirectory() + File.separator + PaySdkConfig.getInstance(context).getGameId() + File.separator + saveFile;

            if (!StringUtil.isBlank(pubPaliPath)) {
                // An existing, non-empty regular file here is never overwritten. That case is
                // reported as a success with the inner flag false.
                if (!(new File(pubPaliPath).exists() && new File(pubPaliPath).isFile() && new File(pubPaliPath).length() != 0)) {
                    if (!StringUtil.isBlank(pubPaliPath) && !(new File(pubPaliPath).exists() && new File(pubPaliPath).isFile() && new File(pubPaliPath).length() != 0)) {
                        writeFileCopy(context, val, pubPaliPath, saveFile);
                    }
                } else {
                    AnalyticsReporter.getInstance().reportBackUpSucceed(context, saveFile, false);//表示当前backup文件里面已经存在
                }
            }
        } catch (
                Exception e) {
            // Any exception in the file steps, including while building paths, is only logged. The
            // preference write has already happened by this point.
            LogUtil.e(e);
        }
    }

    /**
     * Returns the decrypted file text, or null when the path is blank, the file can't be read or
     * decryption throws.
     */
    private static String readStoredId(String path) {
        String data = null;
        if (!StringUtil.isBlank(path)) {
            try {
                String encData = FileUtils.readText(path);
                final String backData = new AesCipher(SdkConstants.secretKey).decrypt(encData);
                data = backData;
            } catch (Exception e) {
            }
        }
        return data;
    }

    /**
     * If preferences hold the key, the value is returned without reading any file. Otherwise the
     * OBB file is tried, then the external-storage file, and null comes back when both fail.
     * Nothing recovered here is written back; callers do that through persistIdentity. The "from
     * outer" events are posted only for the device id key.
     */
    public static String resolveId(final Context context, final String prefsKey, final String idFileName) {
        ThreadUtil2.postOnMainThreadDelayed(new Runnable() {
            public void run() {
                AnalyticsReporter.getInstance().reportReadBackUpStart(context, prefsKey);
            }
        }, 3000);
        // The null default separates an absent key from a stored value; a stored empty string
        // still counts as found.
        String puid = PrefsUtil.getString(context, SdkConstants.prefsName, prefsKey, null);
        if (puid != null) {
            ThreadUtil2.postOnMainThreadDelayed(new Runnable() {
                public void run() {
                    AnalyticsReporter.getInstance().reportReadBackUpSucceed(context, prefsKey, true);
                }
            }, 3000);
        } else {
            // Both paths are built up front, but this one is read only if the OBB read gives a
            // blank result.
            final String pubPaliPath = Environment.getExternalStorageDirectory() + File.separator + PaySdkConfig.getInstance(context).getGameId() + File.separator + idFileName;//原SD卡路径
            final String backupPath = PermissionUtil.getObbPath(context) + File.separator + idFileName;//原obb路径


            //判断是否能读到外部备份
            //obb
            final String backData = readStoredId(backupPath);

            // A blank decrypted value counts as absent, so puid stays null and the
            // external-storage file is tried next.
            if (!StringUtil.isBlank(backData)) {
                puid = backData;

                if (SdkConstants.deviceIdKey.equals(prefsKey)) {
                    ThreadUtil2.postOnCurrentLooperDelayed(new Runnable() {
                        public void run() {
                            AnalyticsReporter.getInstance().reportPuidFromOuter(context, backData, "obb");
                        }
                    }, 3000);
                }
            }

            //如果没读出来，看看公有文件夹里有没有

            if (puid == null) {
                //sd
                final String pubData = readStoredId(pubPaliPath);
                if (!StringUtil.isBlank(pubData)) {
                    puid = pubData;
                    ThreadUtil2.postOnMainThreadDelayed(new Runnable() {
                        public void run() {
                            AnalyticsReporter.getInstance().reportReadBackUpSucceed(context, prefsKey, false);
                        }
                    }, 3000);

                    if (SdkConstants.deviceIdKey.equals(prefsKey)) {
                        ThreadUtil2.postOnCurrentLooperDelayed(new Runnable() {
                            public void run() {
                                AnalyticsReporter.getInstance().reportPuidFromOuter(context, pubData, "public");
                            }
                        }, 3000);
                    }

                } else {
                    ThreadUtil2.postOnMainThreadDelayed(new Runnable() {
                        public void run() {
                            AnalyticsReporter.getInstance().reportReadBackUpFail(context, prefsKey, "readFail");
                        }
                    }, 3000);
                }

            }
        }
        return puid;
    }

    /**
     * An encryption failure is rethrown so that the outer catch reports it. Any exception in these
     * steps becomes a failure report carrying the exception text, with the inner flag false.
     */
    private static void writeFileCopy(Context context, String puid, String pubPaliPath, String saveFile) {
        try {
            new File(pubPaliPath).getParentFile().mkdirs();
            String content = "";
            try {
                content = new AesCipher(SdkConstants.secretKey).encrypt(puid);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            FileUtils.writeText(pubPaliPath, content);
            AnalyticsReporter.getInstance().reportBackUpSucceed(context, saveFile, false);
        } catch (Exception e) {
            AnalyticsReporter.getInstance().reportBackUpFail(context, saveFile, e.toString(), false);
        }
    }
}
