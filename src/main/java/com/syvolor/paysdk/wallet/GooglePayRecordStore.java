/*
 * Keeps a local SQLite log of billing purchases, filed under the device's first Google account.
 * save looks up the newest row for the account and SKU and updates when one exists, otherwise
 * inserts. loadRecords returns all rows of the account newest first, and deleteExpired removes
 * rows past the age cutoff except for listed SKUs. Every database operation opens through a lazily
 * created shared helper and closes it again before returning. Rows are rebuilt as GooglePayInfo
 * from the SKU, order id, token and one extra text column, with insert times stored in seconds.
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

public final class GooglePayRecordStore {
    /**
     * Created with the first context passed in and then reused; each method closes it after use,
     * and it reopens on the next getReadableDatabase or getWritableDatabase call.
     */
    private static RecordDatabaseHelper dbHelper = null;

    public static OperationResult save(Context context, com.lanvevex.paysdk.wallet.GooglePayInfo gpInfo) {
        PurchaseRecord record = null;
        // The SKU comes from getExt2; with an empty SKU the lookup is skipped and the info is
        // always inserted as a new row.
        String productId = gpInfo.getExt2();
        if (!TextUtils.isEmpty(productId)) {
            if (dbHelper == null) {
                dbHelper = new RecordDatabaseHelper(context);
            }
            // Sorted newest first, so the row read is the latest for this account and SKU; only
            // whether it exists decides between update and insert.
            Cursor c = dbHelper.getReadableDatabase().query("histroy_gamiplay_gp_records", null, "account = ? AND skuid = ?", new String[]{getAccountName(context), productId}, null, null, "inserttime desc");
            if (c.getCount() > 0) {
                int columnIndex_productId = c.getColumnIndex("skuid");
                int columnIndex_cpOrderId = c.getColumnIndex("cporderid");
                int columnIndex_purchaseToken = c.getColumnIndex("token");
                int columnIndex_gamiWalletpn = c.getColumnIndex("gamiwalletpn");
                int columnIndex_insertTime = c.getColumnIndex("inserttime");
                if (c.moveToNext()) {
                    record = new PurchaseRecord(new com.lanvevex.paysdk.wallet.GooglePayInfo(c.getString(columnIndex_productId), c.getString(columnIndex_cpOrderId), c.getString(columnIndex_purchaseToken), c.getString(columnIndex_gamiWalletpn)), c.getInt(columnIndex_insertTime));
                }
            }
            c.close();
            dbHelper.close();
        }
        return record != null ? update2(context, gpInfo) : insert2(context, gpInfo);
    }

    private static ContentValues toContentValues(Context context, com.lanvevex.paysdk.wallet.GooglePayInfo gpInfo) {
        ContentValues values = new ContentValues();
        // Every write stamps the current account and a fresh insert time, so an update also moves
        // the row's age forward and restarts the expiry window.
        values.put("account", getAccountName(context));
        values.put("skuid", gpInfo.getExt2());
        // getGooglePayOrderId2 is stored in cporderid and getSku in token.
        values.put("cporderid", gpInfo.getGooglePayOrderId2());
        values.put("token", gpInfo.getSku());
        // Seconds since the epoch; read back with getInt into PurchaseRecord.insertTime.
        values.put("inserttime", Long.valueOf(System.currentTimeMillis() / 1000));
        // Empty or null is stored as an empty string, so rows written here never hold null in this
        // column.
        if (TextUtils.isEmpty(gpInfo.getPayItemType2())) {
            values.put("gamiwalletpn", "");
        } else {
            values.put("gamiwalletpn", gpInfo.getPayItemType2());
        }
        return values;
    }

    private static OperationResult update2(Context context, com.lanvevex.paysdk.wallet.GooglePayInfo gpInfo) {
        if (dbHelper == null) {
            dbHelper = new RecordDatabaseHelper(context);
        }
        OperationResult opResult;
        try {
            // Updates every row of this account and SKU; any return other than -1 counts as
            // success, zero affected rows included.
            if (dbHelper.getWritableDatabase().update("histroy_gamiplay_gp_records", toContentValues(context, gpInfo), "account = ? AND skuid = ?", new String[]{getAccountName(context), gpInfo.getExt2()}) != -1) {
                opResult = new OperationResult(true, "No error.");
            } else {
                opResult = new OperationResult(false, "An error occurs when updateing to the db.");
            }
        } catch (Exception e) {
            opResult = new OperationResult(false, "An error occurs when opening the db.");
        }
        dbHelper.close();
        return opResult;
    }

    private static OperationResult insert2(Context context, com.lanvevex.paysdk.wallet.GooglePayInfo gpInfo) {
        if (dbHelper == null) {
            dbHelper = new RecordDatabaseHelper(context);
        }
        OperationResult operationResult;
        try {
            if (dbHelper.getWritableDatabase().insert("histroy_gamiplay_gp_records", null, toContentValues(context, gpInfo)) != -1) {
                operationResult = new OperationResult(true, "No error.");
            } else {
                operationResult = new OperationResult(false, "An error occurs when inserting to the db.");
            }
        } catch (Exception e) {
            operationResult = new OperationResult(false, "An error occurs when opening the db.");
        }
        dbHelper.close();
        return operationResult;
    }

    private static OperationResult deleteRecord(Context context, PurchaseRecord pRecord) {
        if (dbHelper == null) {
            dbHelper = new RecordDatabaseHelper(context);
        }
        OperationResult opResult;
        try {
            // Matches the insert time as text along with account and SKU, so rows sharing that
            // second and SKU go together; zero deleted rows is reported as failure.
            if (dbHelper.getWritableDatabase().delete("histroy_gamiplay_gp_records", "account = ? AND inserttime = ? AND skuid = ?", new String[]{getAccountName(context), pRecord.insertTime + "", pRecord.info.getExt2()}) != 0) {
                opResult = new OperationResult(true, "No error.");
            } else {
                opResult = new OperationResult(false, "No row has been affected in deleting local record.");
            }
        } catch (Exception e) {
            opResult = new OperationResult(false, "An error occurs when opening the db.");
        }
        dbHelper.close();
        return opResult;
    }

    public static OperationResult deleteBySku(Context context, com.lanvevex.paysdk.wallet.GooglePayInfo info) {
        if (dbHelper == null) {
            dbHelper = new RecordDatabaseHelper(context);
        }
        OperationResult opResult;
        try {
            // Removes every row of the account for this SKU, whatever its age.
            if (dbHelper.getWritableDatabase().delete("histroy_gamiplay_gp_records", "account = ? AND skuid = ?", new String[]{getAccountName(context), info.getExt2()}) != 0) {
                opResult = new OperationResult(true, "No error.");
            } else {
                opResult = new OperationResult(false, "No row has been affected in deleting local record.");
            }
        } catch (Exception e) {
            opResult = new OperationResult(false, "An error occurs when opening the db.");
        }
        dbHelper.close();
        return opResult;
    }

    public static void deleteExpired(Context context, List<String> exclusionSkus) {
        if (context != null) {
            ArrayList<PurchaseRecord> records = loadRecords(context);
            List<PurchaseRecord> waitToDelete = new ArrayList();
            // Records inserted more than three days ago (in seconds)
            int timeDivision = ((int) (System.currentTimeMillis() / 1000)) - 259200;
            if (records != null) {
                for (PurchaseRecord pr : records) {
                    // With now at 1,000,000 seconds the cutoff is 740,800, so a record stamped
                    // 740,000 is deleted unless its SKU is in exclusionSkus; a null list excludes
                    // nothing.
                    if ((exclusionSkus == null || !exclusionSkus.contains(pr.info.getExt2())) && pr.insertTime < timeDivision) {
                        waitToDelete.add(pr);
                    }
                }
            }
            // Deletion runs after the scan, one call per record, each opening and closing the
            // helper.
            for (PurchaseRecord deleteme : waitToDelete) {
                deleteRecord(context, deleteme);
            }
        }
    }

    public static ArrayList<PurchaseRecord> loadRecords(Context context) {
        // Stays null, not an empty list, when the account has no rows, so callers must check for
        // null.
        ArrayList<PurchaseRecord> records = null;
        if (dbHelper == null) {
            dbHelper = new RecordDatabaseHelper(context);
        }
        Cursor c = dbHelper.getReadableDatabase().query("histroy_gamiplay_gp_records", null, "account = ?", new String[]{getAccountName(context)}, null, null, "inserttime desc");
        if (c.getCount() > 0) {
            records = new ArrayList();
            int columnIndex_productId = c.getColumnIndex("skuid");
            int columnIndex_cpOrderId = c.getColumnIndex("cporderid");
            int columnIndex_purchaseToken = c.getColumnIndex("token");
            int columnIndex_extraInfo = c.getColumnIndex("gamiwalletpn");
            int columnIndex_insertTime = c.getColumnIndex("inserttime");
            while (c.moveToNext()) {
                records.add(new PurchaseRecord(new com.lanvevex.paysdk.wallet.GooglePayInfo(c.getString(columnIndex_productId), c.getString(columnIndex_cpOrderId), c.getString(columnIndex_purchaseToken), c.getString(columnIndex_extraInfo)), c.getInt(columnIndex_insertTime)));
            }
        }
        c.close();
        dbHelper.close();
        return records;
    }

    private static String getAccountName(Context context) {
        String accountName = "NoAccount";
        // The first Google account on the device keys the rows; with none, the fixed name
        // NoAccount is used.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length > 0) {
            return accounts[0].name;
        }
        return accountName;
    }

    private static final class RecordDatabaseHelper extends SQLiteOpenHelper {
        private RecordDatabaseHelper(Context context, String name) {
            // Schema version 7; opening an older file runs onUpgrade.
            super(context, name, null, 7);
        }

        public RecordDatabaseHelper(Context context) {
            // The database file name equals the table name.
            this(context, "histroy_gamiplay_gp_records");
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS histroy_gamiplay_gp_records (account TEXT, skuid TEXT, cporderid TEXT, token TEXT, inserttime INTEGER, gamiwalletpn TEXT)");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (newVersion > oldVersion) {
                // All steps run in one transaction, committed by setTransactionSuccessful before
                // endTransaction.
                db.beginTransaction();
                // Versions 1 to 5 drop and recreate the table, losing stored rows; version 6 only
                // adds the gamiwalletpn column and keeps data; any other start version changes
                // nothing.
                switch (oldVersion) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        db.execSQL("DROP TABLE IF EXISTS histroy_gamiplay_gp_records");
                        onCreate(db);
                        break;
                    case 6:
                        db.execSQL("ALTER TABLE histroy_gamiplay_gp_records ADD COLUMN gamiwalletpn TEXT");
                        break;
                    default:
                        break;
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    /**
     * Outcome of a write or delete: a success flag plus a readable message.
     */
    public static final class OperationResult {
        public String message;
        public boolean success;

        public OperationResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    public static final class PurchaseRecord {
        /**
         * Seconds since the epoch, as stored in inserttime; the only constructor always overwrites
         * this default.
         */
        int insertTime = Integer.MAX_VALUE;
        com.lanvevex.paysdk.wallet.GooglePayInfo info;

        public PurchaseRecord(com.lanvevex.paysdk.wallet.GooglePayInfo info, int time) {
            this.info = info;
            this.insertTime = time;
        }
    }
}
