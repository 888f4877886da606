/*
 * Keeps a local SQLite record of Google Play purchases per device Google account, so unhandled
 * purchases can be found again later. The nested helper owns the schema and its upgrades. The
 * static methods share one lazily created helper: each opens the database for a single operation
 * and closes it before returning. insert writes or rewrites the row for a sku, getNotHandled and
 * getNotHandledBySkuid read rows back newest first, and the delete methods and cleanExpiredHistroy
 * remove rows. Every query is filtered by the account name from getAccountEmail, so rows saved
 * under one account are invisible under another.
 */
package com.syvolor.paysdk.wallet;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class GooglePayCheckHistroyLocalRecordManager {
    /**
     * SQLiteOpenHelper for one table. Each row holds the account name, sku id, cporderid, token,
     * insert time in epoch seconds and a gamiwalletpn text value.
     */
    private static class LocalRecordManager extends SQLiteOpenHelper {
        private static final String ACCOUNT_NAME = "account";

        private static final String SKU_ID_NAME = "skuid";

        private static final String CP_ORDER_ID_NAME = "cporderid";

        private static final String TOKEN_NAME = "token";

        private static final String INSERT_TIME_NAME = "inserttime";

        private  static final String WALLET_PN_NAME = "gamiwalletpn";

        private static final String TABLE_NAME = "histroy_gamiplay_gp_records";

        private static final String DATABASE_NAME = "histroy_gamiplay_gp_records";

        /**
         * Raising this number makes the framework call onUpgrade, passing the stored version as
         * oldVersion.
         */
        private static final int DATABASE_VERSION = 7;

        public LocalRecordManager(final Context context,
                                  final String name,
                                  final SQLiteDatabase.CursorFactory factory,
                                  final int version) {
            super(context, name, factory, version);
        }

        public LocalRecordManager(Context context) {
            this(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // "IF NOT EXISTS" lets onUpgrade call this right after dropping the table, and makes a
            // repeated call harmless.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + " ("
                    + ACCOUNT_NAME + " TEXT, "
                    + SKU_ID_NAME + " TEXT, "
                    + CP_ORDER_ID_NAME + " TEXT, "
                    + TOKEN_NAME + " TEXT, "
                    + INSERT_TIME_NAME + " INTEGER, "
                    + WALLET_PN_NAME + " TEXT)"
            );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Stored versions 1 to 5 lose all their records, because the table is dropped and
            // recreated. Version 6 keeps its rows and only gains the wallet column. For example,
            // upgrading from 6 to 7 runs just the ALTER TABLE. The steps run inside one
            // transaction that is marked successful before it ends, so they are committed
            // together.
            if (newVersion > oldVersion) {
                db.beginTransaction();
                switch (oldVersion) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                        onCreate(db);
                        break;
                    }
                    case 6: {
                        // This is the last case, so falling out of the switch is intended. Rows
                        // kept from version 6 read back null in the new column.
                        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + WALLET_PN_NAME + " TEXT");
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    /**
     * Shared by all the static methods and built on first use with that call's context. Each
     * operation closes it at the end, and the next getWritableDatabase or getReadableDatabase call
     * reopens it.
     */
    private static LocalRecordManager mLocalRecordManager;

    /**
     * Upserts by sku. If a row for this account and sku exists, doUpdate rewrites it; otherwise
     * doInsert adds one. A null or empty sku never matches, so it always goes to doInsert.
     * Database errors inside doUpdate and doInsert come back in the result, but an error during
     * the lookup is not caught here.
     */
    public static WrapperResult insert(Context context, GooglePayInfo googlePayInfo) {
        WrapperResult result;

        final GooglePayHistroyInfo notHandledHistroy = getNotHandledBySkuid(context, googlePayInfo.getSkuId());
        if (notHandledHistroy != null) {
            result = doUpdate(context, googlePayInfo);
        } else {
            result = doInsert(context, googlePayInfo);
        }

        return result;
    }

    /**
     * Builds a complete row from the pay info. The insert time is the current time truncated to
     * whole seconds, so 5,250 ms becomes 5. A null or empty wallet value is stored as "", so rows
     * written here never hold null in that column.
     */
    private static ContentValues buildContentValue(Context context,
                                                   GooglePayInfo googlePayInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(LocalRecordManager.ACCOUNT_NAME, getAccountEmail(context));
        contentValues.put(LocalRecordManager.SKU_ID_NAME, googlePayInfo.getSkuId());
        contentValues.put(LocalRecordManager.CP_ORDER_ID_NAME, googlePayInfo.getCpOrderId2());
        contentValues.put(LocalRecordManager.TOKEN_NAME, googlePayInfo.getToken());
        contentValues.put(LocalRecordManager.INSERT_TIME_NAME, System.currentTimeMillis() / 1000L);

        if (TextUtils.isEmpty(googlePayInfo.getWalletPN()) ) {
            contentValues.put(LocalRecordManager.WALLET_PN_NAME, "");
        }else{
            contentValues.put(LocalRecordManager.WALLET_PN_NAME, googlePayInfo.getWalletPN());
        }

        return contentValues;
    }

    /**
     * Any exception while opening the database or updating yields a failed result with the
     * "opening" message. The helper is closed afterwards in every outcome.
     */
    private static WrapperResult doUpdate(Context context, GooglePayInfo googlePayInfo) {
        WrapperResult result;
        if (mLocalRecordManager == null) {
            mLocalRecordManager = new LocalRecordManager(context);
        }
        try {
            final SQLiteDatabase db = mLocalRecordManager.getWritableDatabase();

            ContentValues contentValues = buildContentValue(context, googlePayInfo);

            // Matches on account and sku id, so rows with this sku under the current account are
            // rewritten, including their insert time.
            if (db.update(LocalRecordManager.TABLE_NAME,
                    contentValues,
                    LocalRecordManager.ACCOUNT_NAME + " = ? AND "
                            + LocalRecordManager.SKU_ID_NAME + " = ?",
                    new String[]{getAccountEmail(context), googlePayInfo.getSkuId()}) != -1) {
                result = new WrapperResult(true, WrapperResult.NO_ERROR);
            } else {
                result = new WrapperResult(false, "An error occurs when updateing to the db.");
            }

        } catch (Exception e) {
            result = new WrapperResult(false, "An error occurs when opening the db.");
        }

        mLocalRecordManager.close();

        return result;
    }

    /**
     * SQLiteDatabase.insert returns -1 when the row cannot be added, and that value becomes a
     * failed result. An exception while opening becomes a failure with the "opening" message.
     */
    private static WrapperResult doInsert(Context context, GooglePayInfo googlePayInfo) {
        WrapperResult result;
        if (mLocalRecordManager == null) {
            mLocalRecordManager = new LocalRecordManager(context);
        }
        try {
            final SQLiteDatabase db = mLocalRecordManager.getWritableDatabase();

            ContentValues contentValues = buildContentValue(context, googlePayInfo);

            if (db.insert(LocalRecordManager.TABLE_NAME, null, contentValues) != -1) {
                result = new WrapperResult(true, WrapperResult.NO_ERROR);
            } else {
                result = new WrapperResult(false, "An error occurs when inserting to the db.");
            }

        } catch (Exception e) {
            result = new WrapperResult(false, "An error occurs when opening the db.");
        }

        mLocalRecordManager.close();

        return result;
    }

    /**
     * Removes only the record with this account, this exact insert time and this sku, so rows for
     * the same sku with other times survive. The time is passed as its decimal string, so 1234
     * becomes "1234". At least one deleted row counts as success; zero rows gives a failed result
     * instead of an exception.
     */
    public static WrapperResult delete(Context context, GooglePayHistroyInfo googlePayHistroyInfo) {
        WrapperResult result;
        if (mLocalRecordManager == null) {
            mLocalRecordManager = new LocalRecordManager(context);
        }
        try {
            final SQLiteDatabase db = mLocalRecordManager.getWritableDatabase();

            int effectedRows = db.delete(LocalRecordManager.TABLE_NAME,
                    LocalRecordManager.ACCOUNT_NAME + " = ? AND "
                            + LocalRecordManager.INSERT_TIME_NAME + " = ? AND "
                            + LocalRecordManager.SKU_ID_NAME + " = ?",
                    new String[]{getAccountEmail(context),
                            "" + googlePayHistroyInfo.insertTime,
                            googlePayHistroyInfo.payInfo.getSkuId()});

            if (effectedRows != 0) {
                result = new WrapperResult(true, WrapperResult.NO_ERROR);
            } else {
                result = new WrapperResult(false, "No row has been affected in deleting local record.");
            }

        } catch (Exception e) {
            result = new WrapperResult(false, "An error occurs when opening the db.");
        }

        mLocalRecordManager.close();

        return result;
    }

    /**
     * Removes every row for this account and sku, whatever their insert times. Zero matching rows
     * is reported as a failure.
     */
    public static WrapperResult delete(Context context, GooglePayInfo googlePayInfo) {
        WrapperResult result;
        if (mLocalRecordManager == null) {
            mLocalRecordManager = new LocalRecordManager(context);
        }
        try {
            final SQLiteDatabase db = mLocalRecordManager.getWritableDatabase();

            int effectedRows = db.delete(LocalRecordManager.TABLE_NAME,
                    LocalRecordManager.ACCOUNT_NAME + " = ? AND "
                            + LocalRecordManager.SKU_ID_NAME + " = ?",
                    new String[]{getAccountEmail(context),
                            googlePayInfo.getSkuId()});

            if (effectedRows != 0) {
                result = new WrapperResult(true, WrapperResult.NO_ERROR);
            } else {
                result = new WrapperResult(false, "No row has been affected in deleting local record.");
            }

        } catch (Exception e) {
            result = new WrapperResult(false, "An error occurs when opening the db.");
        }

        mLocalRecordManager.close();

        return result;
    }

    /**
     * Deletes records older than three days whose sku is not in validSkuidList. A null list
     * matches nothing, so then every old record is removed. The cutoff is the current time in
     * seconds minus 259,200 (3 × 24 × 3600). At 1,000,000 s the cutoff is 740,800: an unlisted row
     * inserted at 700,000 is removed, while one inserted at 800,000 stays. A null context does
     * nothing.
     */
    public static void cleanExpiredHistroy(Context context, List<String> validSkuidList) {
        if (context != null) {
            ArrayList<GooglePayHistroyInfo> googlePayHistroyInfos = getNotHandled(context);
            List<GooglePayHistroyInfo> expiredHistoryList = new ArrayList<GooglePayHistroyInfo>();

            final int expiredInsertTime = (int) (System.currentTimeMillis() / 1000L) - 3 * 24 * 3600;
            if (googlePayHistroyInfos != null) {
                for (GooglePayHistroyInfo info : googlePayHistroyInfos) {
                    /** 不在查询列表中且超过3天的都剔除 */
                    if (!(validSkuidList != null && validSkuidList.contains(info.payInfo.getSkuId()))
                            && info.insertTime < expiredInsertTime)
                        expiredHistoryList.add(info);
                }
            }

            // Uses the time-specific delete, so newer rows that share a sku with an expired one
            // are kept. Each call reopens and closes the database.
            for (GooglePayHistroyInfo info : expiredHistoryList) {
                delete(context, info);
            }
        }
    }

    /**
     * Reads all rows of the current account, newest insert time first, as GooglePayHistroyInfo
     * objects carrying the sku, cporderid, token and wallet value. It returns null rather than an
     * empty list when nothing matches, so callers must check for null. Database exceptions are not
     * caught here and reach the caller.
     */
    public static ArrayList<GooglePayHistroyInfo> getNotHandled(Context context) {
        if (mLocalRecordManager == null) {
            mLocalRecordManager = new LocalRecordManager(context);
        }
        final SQLiteDatabase db = mLocalRecordManager.getReadableDatabase();

        Cursor cursor = db.query(LocalRecordManager.TABLE_NAME,
                null,
                LocalRecordManager.ACCOUNT_NAME + " = ?",
                new String[]{getAccountEmail(context)},
                null,
                null,
                LocalRecordManager.INSERT_TIME_NAME + " desc");

        ArrayList<GooglePayHistroyInfo> ret;

        if (cursor.getCount() > 0) {
            ret = new ArrayList<>();

            // The query uses a null projection, which selects every column, so each index lookup
            // finds its column. The indexes are resolved once, before the loop.
            final int skuIdIndex = cursor.getColumnIndex(LocalRecordManager.SKU_ID_NAME);
            final int cpOrderIdIndex = cursor.getColumnIndex(LocalRecordManager.CP_ORDER_ID_NAME);
            final int tokenIdIndex = cursor.getColumnIndex(LocalRecordManager.TOKEN_NAME);
            final int WalletPNIndex = cursor.getColumnIndex(LocalRecordManager.WALLET_PN_NAME);
            final int insetTimeIndex = cursor.getColumnIndex(LocalRecordManager.INSERT_TIME_NAME);
            while (cursor.moveToNext()) {
                ret.add(
                        new GooglePayHistroyInfo(new GooglePayInfo(context,
                                cursor.getString(skuIdIndex),
                                cursor.getString(cpOrderIdIndex),
                                cursor.getString(tokenIdIndex),
                                cursor.getString(WalletPNIndex)),
                                cursor.getInt(insetTimeIndex)));
            }
        } else {
            ret = null;
        }
        cursor.close();
        mLocalRecordManager.close();

        return ret;
    }

    /**
     * 通过skuid获取对应的未处理的购买信息记录
     *
     * @param context  android context
     * @param sku_id 产品id
     * @return 未处理的购买信息
     */
    public static GooglePayHistroyInfo getNotHandledBySkuid(Context context, String sku_id) {
        // A null or empty sku returns null without touching the database. When several rows share
        // the sku, only the first row of the descending cursor, the newest, is returned. The
        // helper is closed only when a query actually ran.
        GooglePayHistroyInfo ret = null;

        if (!TextUtils.isEmpty(sku_id)) {
            if (mLocalRecordManager == null) {
                mLocalRecordManager = new LocalRecordManager(context);
            }
            final SQLiteDatabase db = mLocalRecordManager.getReadableDatabase();

            Cursor cursor = db.query(LocalRecordManager.TABLE_NAME,
                    null,
                    LocalRecordManager.ACCOUNT_NAME + " = ? AND "
                            + LocalRecordManager.SKU_ID_NAME + " = ?",
                    new String[]{getAccountEmail(context), sku_id},
                    null,
                    null,
                    LocalRecordManager.INSERT_TIME_NAME + " desc");

            if (cursor.getCount() > 0) {
                final int skuIdIndex = cursor.getColumnIndex(LocalRecordManager.SKU_ID_NAME);
                final int cpOrderIdIndex = cursor.getColumnIndex(LocalRecordManager.CP_ORDER_ID_NAME);
                final int tokenIdIndex = cursor.getColumnIndex(LocalRecordManager.TOKEN_NAME);
                final int WalletPNIndex = cursor.getColumnIndex(LocalRecordManager.WALLET_PN_NAME);
                final int insetTimeIndex = cursor.getColumnIndex(LocalRecordManager.INSERT_TIME_NAME);
                if (cursor.moveToNext()) {
                    ret = new GooglePayHistroyInfo(new GooglePayInfo(context,
                            cursor.getString(skuIdIndex),
                            cursor.getString(cpOrderIdIndex),
                            cursor.getString(tokenIdIndex),
                            cursor.getString(WalletPNIndex)),
                            cursor.getInt(insetTimeIndex));
                }
            }
            cursor.close();
            mLocalRecordManager.close();
        }

        return ret;
    }

    /**
     * Uses the name of the first account of type "com.google" as the row key. If there is none, it
     * falls back to "NoAccount", so every record written without an account shares that key.
     */
    private static String getAccountEmail(Context context) {
        String ret;
        AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType("com.google");
        if (accounts.length > 0) {
            ret = accounts[0].name;
        } else {
            ret = "NoAccount";
        }

        return ret;
    }

    /**
     * Outcome of one database call: a success flag plus a message that is NO_ERROR on success, or
     * else a short description of the failing step.
     */
    public static class WrapperResult {
        public static final String NO_ERROR = "No error.";

        public boolean isSuccess;

        public String failedMsg;

        public WrapperResult(boolean isSuccess, String failedMsg) {
            this.isSuccess = isSuccess;
            this.failedMsg = failedMsg;
        }
    }

    /**
     * Pairs a pay info rebuilt from a row with its insert time in epoch seconds. delete(Context,
     * GooglePayHistroyInfo) needs both values to target that exact row.
     */
    public static class GooglePayHistroyInfo {
        GooglePayInfo payInfo;

        int insertTime = Integer.MAX_VALUE;

        public GooglePayHistroyInfo(GooglePayInfo payInfo, int insertTime) {
            this.payInfo = payInfo;
            this.insertTime = insertTime;
        }

        public GooglePayInfo getPayInfo() {
            return payInfo;
        }

        public int getInsertTime() {
            return insertTime;
        }
    }
}
