/*
 * Keeps a per-device SQLite log of Google Play purchase records, keyed by the device's first
 * Google account, so records can be stored, removed once handled, and listed again later. Every
 * public method builds the shared helper on first use, opens the database, does one operation and
 * closes the helper before returning, so callers need no setup or teardown calls. Insert and
 * delete report their outcome through WrapperResult instead of throwing, while the listing method
 * lets database errors propagate. The nested helper owns the schema and migrates it by version.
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

public class GooglePayLocalRecordManager {
    /**
     * Created on first use by whichever public method runs first, with that call's Context; later
     * calls reuse it even when they pass a different Context.
     */
    private static LocalRecordManager mLocalRecordManager;

    /**
     * Outcome of an insert or delete: isSuccess is true only when the row operation took effect,
     * and failedMsg then holds NO_ERROR; otherwise failedMsg holds a short reason.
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
     * Stores one record for the current account: SKU, order id, token and wallet PN, plus the
     * insert time in whole seconds. Any exception while opening the database or writing the row
     * becomes a failure result rather than being thrown.
     */
    public static WrapperResult insert(Context context, GooglePayInfo info) {
        if(mLocalRecordManager == null) {
            mLocalRecordManager = new LocalRecordManager(context);
        }

        WrapperResult result;
        try {
            SQLiteDatabase db = mLocalRecordManager.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(LocalRecordManager.ACCOUNT_NAME, getAccountEmail(context));
            cv.put(LocalRecordManager.SKU_ID_NAME, info.getSkuId());
            cv.put(LocalRecordManager.CP_ORDER_ID_NAME, info.getCpOrderId2());
            cv.put(LocalRecordManager.TOKEN_NAME, info.getToken());
            // Dividing by 1000 stores seconds, not milliseconds, so 1,700,000,000,123 ms is stored
            // as 1,700,000,000.
            cv.put(LocalRecordManager.INSERT_TIME_NAME, System.currentTimeMillis() / 1000);
            // A null or empty PN is stored as an empty string, so this path never writes SQL NULL
            // into that column.
            if (TextUtils.isEmpty(info.getWalletPN())) {
                cv.put(LocalRecordManager.WALLET_PN_NAME, "");
            } else {
                cv.put(LocalRecordManager.WALLET_PN_NAME, info.getWalletPN());
            }

            // SQLiteDatabase.insert returns -1 when the row could not be written, and the new row
            // id otherwise.
            if (db.insert(LocalRecordManager.TABLE_NAME, null, cv) != -1) {
                result = new WrapperResult(true, WrapperResult.NO_ERROR);
            } else {
                result = new WrapperResult(false, "An error occurs when inserting to the db.");
            }
        } catch(Exception e) {
            // This catch also covers exceptions from the account lookup, so the message can
            // describe a failure that has nothing to do with the database.
            result = new WrapperResult(false, "An error occurs when opening the db.");
        }

        // The helper is closed after every call, whether it succeeded or failed, so each call
        // reopens the database.
        mLocalRecordManager.close();

        return result;
    }

    /**
     * Removes every record of the current account with the same SKU, whatever its order id or
     * token. A delete that matches no row counts as a failure.
     */
    public static WrapperResult delete(Context context, GooglePayInfo info) {
        if(mLocalRecordManager == null) {
            mLocalRecordManager = new LocalRecordManager(context);
        }

        WrapperResult result;
        try {
            SQLiteDatabase db = mLocalRecordManager.getWritableDatabase();

            // The account column name is written out literally and matches ACCOUNT_NAME. If
            // several rows share the SKU, all of them are removed at once.
            int n = db.delete(LocalRecordManager.TABLE_NAME, "account = ? AND " + LocalRecordManager.SKU_ID_NAME + " = ?",
                    new String[] {
                            getAccountEmail(context),
                            info.getSkuId()
                    });
            if (n != 0) {
                result = new WrapperResult(true, WrapperResult.NO_ERROR);
            } else {
                result = new WrapperResult(false, "No row has been affected in deleting local record.");
            }
        } catch(Exception e) {
            result = new WrapperResult(false, "An error occurs when opening the db.");
        }

        mLocalRecordManager.close();

        return result;
    }

    /**
     * Lists the current account's records, newest first. Returns null rather than an empty list
     * when there are none, so callers must check for null. Unlike insert and delete, exceptions
     * from opening or querying the database are not caught here.
     */
    public static ArrayList<GooglePayInfo> getNotHandled(Context context) {
        if(mLocalRecordManager == null) {
            mLocalRecordManager = new LocalRecordManager(context);
        }

        ArrayList<GooglePayInfo> infoList = null;
        SQLiteDatabase db = mLocalRecordManager.getReadableDatabase();
        Cursor cursor = db.query(LocalRecordManager.TABLE_NAME, null, "account = ?", new String[] { getAccountEmail(context) }, null, null,
                LocalRecordManager.INSERT_TIME_NAME + " desc");
        if (cursor.getCount() > 0) {
            infoList = new ArrayList<GooglePayInfo>();
            // Each column index is looked up once and reused for every row. The account and
            // insert-time columns are not read back.
            int skuIdColumnIndex = cursor.getColumnIndex(LocalRecordManager.SKU_ID_NAME);
            int cpOrderIdColumnIndex = cursor.getColumnIndex(LocalRecordManager.CP_ORDER_ID_NAME);
            int tokenColumnIndex = cursor.getColumnIndex(LocalRecordManager.TOKEN_NAME);
            int iGooglePayPN = cursor.getColumnIndex(LocalRecordManager.WALLET_PN_NAME);
            while (cursor.moveToNext()) {
                infoList.add(new GooglePayInfo(context, cursor.getString(skuIdColumnIndex), cursor.getString(cpOrderIdColumnIndex),
                        cursor.getString(tokenColumnIndex), cursor.getString(iGooglePayPN)));
            }
        }
        cursor.close();
        mLocalRecordManager.close();

        return infoList;
    }

    /**
     * The key is the name of the first account of type "com.google". With no such account, every
     * record is filed under the fixed "NoAccount" key, so all account-less sessions share one set
     * of records.
     */
    private static String getAccountEmail(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        String email;
        if (accounts.length > 0) {
            Account account = accounts[0];
            email = account.name;
        } else {
            email = "NoAccount";
        }

        return email;
    }

    /**
     * Owns the single table and its schema. Version 7 is the six-column layout created in
     * onCreate.
     */
    private static class LocalRecordManager extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "gamiplay_gp_records";
        private static final int DATABASE_VERSION = 7;
        private static final String TABLE_NAME = "gamiplay_gp_records";

        private static final String ACCOUNT_NAME = "account";
        private static final String SKU_ID_NAME = "skuid";
        private static final String WALLET_PN_NAME = "gamiwalletpn";
        private static final String CP_ORDER_ID_NAME = "cporderid";
        private static final String TOKEN_NAME = "token";
        private static final String INSERT_TIME_NAME = "inserttime";

        public LocalRecordManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public LocalRecordManager(Context context) {
            this(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();
            // The table and column names are spelled out here and must stay equal to the constants
            // above, which the queries use. IF NOT EXISTS makes a repeated call harmless.
            builder.append("CREATE TABLE IF NOT EXISTS gamiplay_gp_records (")
                    .append("account ").append("TEXT, ")
                    .append("skuid ").append("TEXT, ")
                    .append("cporderid ").append("TEXT, ")
                    .append("token ").append("TEXT, ")
                    .append("inserttime ").append("INTEGER, ")
                    .append("gamiwalletpn ")
                    .append("TEXT")
                    .append(")");
            db.execSQL(builder.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (newVersion > oldVersion) {
                db.beginTransaction();
                // Upgrading from versions 1 to 5 drops the table and recreates it, so every stored
                // record is lost. Upgrading from version 6 keeps the rows and only adds the PN
                // column, which stays NULL for existing rows. Any other old version matches no
                // case and leaves the table unchanged.
                switch (oldVersion) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        db.execSQL("DROP TABLE IF EXISTS gamiplay_gp_records");
                        onCreate(db);
                        break;
                    case 6:
                        db.execSQL("ALTER TABLE gamiplay_gp_records ADD COLUMN gamiwalletpn TEXT");
                        break;
                }
                // The transaction has to be marked successful before endTransaction, or the
                // migration is rolled back.
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }
}
