/*
 * Keeps the list of local login names in one encrypted file under the app's external files
 * directory. The list is read on first use and cached in a static field. addAccount and
 * removeAccount change it and rewrite the whole file, all under a lock on the singleton. On write
 * the list becomes a JSON array, is encoded by StringCodec and is encrypted with AesCipher under a
 * key built from device Build fields; reading reverses these steps. Locking on the holder's
 * instance constructs the singleton, which sets deviceKey before any read or write.
 */
package com.syvolor.paysdk.account;

import android.content.Context;
import android.os.Build;

import com.lanvevex.common.system.AesCipher;
import com.lanvevex.common.system.FileUtils;
import com.lanvevex.common.system.StringCodec;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class AccountStore {
    static String deviceKey = null;
    static List<String> accounts = null;

    /**
     * Each Build field adds one digit, its string length mod 10, so the key is "35" plus 13
     * digits, 15 characters in all. Since 15 mod 8 is 7, one "o" is appended, giving 16
     * characters. Example: a MODEL of "Pixel 7" (7 characters) adds the digit "7".
     */
    private AccountStore() {
        String devKey = "35";

        int ten = 10;
        devKey += Build.BOARD.length() % ten;
        devKey += Build.BRAND.length() % ten;
        devKey += Build.CPU_ABI.length() % ten;
        devKey += Build.DEVICE.length() % ten;
        devKey += Build.DISPLAY.length() % ten;
        devKey += Build.HOST.length() % ten;
        devKey += Build.ID.length() % ten;
        devKey += Build.MANUFACTURER.length() % ten;
        devKey += Build.MODEL.length() % ten;
        devKey += Build.PRODUCT.length() % ten;
        devKey += Build.TAGS.length() % ten;
        devKey += Build.TYPE.length() % ten;
        devKey += Build.USER.length() % ten;

        int eight = 8;
        switch (devKey.length() % eight) {
            case 7:
                devKey += "o";
                break;
            case 6:
                devKey += "oo";
            default:
                break;
        }

        deviceKey = devKey;
    }

    /**
     * Holder idiom: JVM class initialization creates the instance once, on first access to
     * AccountStoreHolder.
     */
    public static AccountStore getInstance() {
        return AccountStoreHolder.instance;
    }

    private static final class AccountStoreHolder {
        static AccountStore instance = new AccountStore();
    }

    /**
     * Returns the shared cached list itself, not a copy, so later add and remove calls show
     * through it.
     */
    public static List<String> getAccounts(Context context) {
        synchronized (AccountStoreHolder.instance) {
            if (accounts == null) {
                accounts = readAccounts(context);
            }
            return accounts;
        }
    }


    /**
     * There is no duplicate check: a name added twice is stored twice, and removeAccount then
     * drops only one occurrence. Returns false when the file cannot be written, but the name stays
     * in the cached list anyway.
     */
    public static boolean addAccount(AccountInfo info, Context context) {
        synchronized (AccountStoreHolder.instance) {
            if (accounts == null) {
                accounts = readAccounts(context);
            }
            accounts.add(info.getLoginName());
            return persist(context);
        }
    }

    /**
     * Callers fill accounts before calling this, so a false result normally comes from
     * writeEncrypted.
     */
    private static boolean persist(Context context) {
        if (accounts == null)
            return false;
        JSONArray jsonArray = new JSONArray(accounts);
        String result = jsonArray.toString();
        return writeEncrypted(result, context);
    }

    /**
     * Opening the stream truncates the file, so each call replaces the whole content. Returns
     * false if the directory is unavailable, the file could not be created, or encoding,
     * encryption or writing throws.
     */
    private static boolean writeEncrypted(String content, Context context) {
        File fl = getAccountFile(context);
        if (fl == null || !fl.exists())
            return false;
        boolean res;
        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream(fl);
        } catch (FileNotFoundException ignored) {
        }
        if (fo == null)
            return false;

        try {
            String tmpl = StringCodec.encode(content, "UTF-8");
            byte[] data = new AesCipher(deviceKey).encrypt(tmpl).getBytes("UTF-8");
            FileUtils.writeBytes(fo, data);
            res = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            res = false;
        } finally {
            try {
                fo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }


    /**
     * Only accounts that pass isLocalAccount are removed. An OAuth account, or one without a
     * stored password, leaves both the list and the file unchanged.
     */
    public static void removeAccount(AccountInfo acc, Context context) {
        if (acc.isLocalAccount()) {
            synchronized (AccountStoreHolder.instance) {
                if (accounts == null) {
                    accounts = readAccounts(context);
                }
                accounts.remove(acc.getLoginName());
                persist(context);
            }
        }
    }

    /**
     * Never returns null. A missing, empty, undecryptable or malformed file gives an empty list,
     * and a JSON error partway through keeps the names read before it.
     */
    private static List<String> readAccounts(Context context) {
        List<String> res = new ArrayList<>();
        String data = readEncrypted(context);
        if (!StringUtil.isBlank(data)) {
            try {
                JSONArray array = new JSONArray(data);
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    res.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Creates the directory and an empty file on demand, so writeEncrypted, which needs an
     * existing file, can succeed on the first save. Returns null when getExternalFilesDir gives
     * none.
     */
    private static File getAccountFile(Context context) {
        File sdir = context.getExternalFilesDir("edih_dir");
        if (sdir == null)
            return null;
        if (!sdir.exists()) {
            sdir.mkdirs();
        }
        File fl = new File(sdir, ".gm.kw.hd");
        if (!fl.exists()) {
            try {
                fl.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fl;
    }

    /**
     * Reverses writeEncrypted: reads the file bytes as UTF-8 text, AES-decrypts them with
     * deviceKey, then decodes with StringCodec. Returns null on any failure, which readAccounts
     * treats as an empty list.
     */
    private static String readEncrypted(Context context) {
        String res = null;
        File fl = getAccountFile(context);
        if (fl == null || !fl.exists())
            return res;
        if (deviceKey == null) {
            LogUtil.e("please init HideAccountUtil first");
            return res;
        }

        InputStream input = null;
        try {
            input = new FileInputStream(fl);
            byte[] data = FileUtils.readBytes(input);
            byte[] dd = (new AesCipher(deviceKey)).decrypt(new String(data, "UTF-8")).getBytes("UTF-8");
            res = StringCodec.decode(dd, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }
}
