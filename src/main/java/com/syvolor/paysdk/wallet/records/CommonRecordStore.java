/*
 * Keeps CommonPayInfo purchase records in a local SQLite table. One static open helper is created
 * lazily by whichever call comes first and is then reused. insert, delete and query each open the
 * database, do one operation and close the helper before returning. insert and delete report their
 * outcome as an OperationResult with a message instead of throwing, and query returns rows newest
 * first.
 */
package com.syvolor.paysdk.wallet.records;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.syvolor.paysdk.wallet.payinfo.CommonPayInfo;

import java.util.ArrayList;

public final class CommonRecordStore {
    /**
     * Shared by all three operations. Only the Context of the first call builds it, and later
     * Contexts are ignored.
     */
    private static RecordsOpenHelper helper;

    private static final class RecordsOpenHelper extends SQLiteOpenHelper {
        private final static int version = 1;
        private RecordsOpenHelper(Context context, String dbName) {
            super(context, dbName, null, version);
        }
        public RecordsOpenHelper(Context context) {
            this(context, "sdk_common_records");
        }

        @Override
        public final void onCreate(SQLiteDatabase paramSQLiteDatabase) {
            // paytorigindata holds the pay info's full JSON despite its INTEGER type, since SQLite
            // keeps non-numeric text as TEXT. inserttime is TEXT, so its values are compared as
            // strings when sorted.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("CREATE TABLE IF NOT EXISTS ");
            stringBuilder.append("sdk_common_records");
            stringBuilder.append(" (");
            stringBuilder.append("paytype");
            stringBuilder.append(" TEXT, ");
            stringBuilder.append("skuid");
            stringBuilder.append(" TEXT, ");
            stringBuilder.append("cporderid");
            stringBuilder.append(" TEXT, ");
            stringBuilder.append("token");
            stringBuilder.append(" TEXT, ");
            stringBuilder.append("inserttime");
            stringBuilder.append(" TEXT, ");
            stringBuilder.append("paytorigindata");
            stringBuilder.append(" INTEGER, ");
            stringBuilder.append("walletpn");
            stringBuilder.append(" TEXT)");
            paramSQLiteDatabase.execSQL(stringBuilder.toString());
        }

        @Override
        public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase,
                              int paramInt1, int paramInt2) {
            if (paramInt2 <= paramInt1) {
                return;
            }
            paramSQLiteDatabase.beginTransaction();

            paramSQLiteDatabase.setTransactionSuccessful();
            paramSQLiteDatabase.endTransaction();
        }
    }



    /**
     * Outcome of insert or delete: a success flag plus a fixed readable message.
     */
    public final static class OperationResult {
        public boolean success;
        public String message;

        public OperationResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }


    
    /**
     * Column mapping: channel goes to paytype, ext2 to skuid and googlePayOrderId2 to cporderid,
     * plus the token and the JSON form. Any exception in the try, including a null pay info, is
     * reported with the opening-db message.
     */
    public static OperationResult insert (Context paramContext, CommonPayInfo paramHWPayInfo) {
        OperationResult Result = null;
        String msg = "No error.";
        if (helper == null) {
            helper = new RecordsOpenHelper(paramContext);
        }
        try {
            SQLiteDatabase localSQLiteDatabase = helper.getWritableDatabase();
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("paytype", paramHWPayInfo.getChannel());
            localContentValues.put("skuid", paramHWPayInfo.getExt2());
            localContentValues.put("cporderid", paramHWPayInfo.getGooglePayOrderId2());
            localContentValues.put("token", paramHWPayInfo.getToken());
            localContentValues.put("paytorigindata", paramHWPayInfo.toJsonString());
            // Stored in seconds and kept as decimal text. Sorting in query is therefore numeric
            // only while all values have the same digit count, such as ten digits each.
            localContentValues.put("inserttime", Long.valueOf(System.currentTimeMillis() / 1000L));
            // TextUtils.isEmpty also covers null, so walletpn is never stored as null.
            if (TextUtils.isEmpty(paramHWPayInfo.getPayItemType2())) {
                localContentValues.put("walletpn", "");
            } else {
                localContentValues.put("walletpn", paramHWPayInfo.getPayItemType2());
            }
            // SQLiteDatabase.insert returns -1 on failure instead of throwing.
            if (localSQLiteDatabase.insert("sdk_common_records", null, localContentValues) != -1) {
                Result = new OperationResult(true, msg);
            } else {
                msg = "An error occurs when inserting to the db.";
                Result = new OperationResult(false, msg);
            }
        } catch (Exception e) {
            msg = "An error occurs when opening the db.";
            Result = new OperationResult(false, msg);
        }
        // Closing here means the next call reopens the database.
        helper.close();
        return Result;
    }

    
    public static OperationResult delete(Context paramContext, CommonPayInfo paramHWPayInfo) {
        OperationResult Result = null;
        String msg;
        if (helper == null) {
            helper = new RecordsOpenHelper(paramContext);
        }
        try {
            SQLiteDatabase localSQLiteDatabase = helper.getWritableDatabase();
            // Deletes every row whose skuid equals ext2, not just one, and zero rows counts as
            // failure. A null ext2 is rejected by Android as a bind argument, which ends in the
            // catch with the opening-db message.
            if (localSQLiteDatabase.delete("sdk_common_records", "skuid = ?", new String[]{paramHWPayInfo.getExt2()}) != 0) {
                msg = "No error.";
                Result = new OperationResult(true, msg);
            } else {
                msg = "No row has been affected in deleting local record.";
                Result = new OperationResult(false, msg);
            }
        } catch (Exception e) {
            msg = "An error occurs when opening the db.";
            Result = new OperationResult(false, msg);
        }
        helper.close();
        return Result;
    }

    
    public  static ArrayList<CommonPayInfo> query(Context context) {
        ArrayList<CommonPayInfo> localArrayList = null;
        Cursor cursor = null;
        CommonPayInfo HWInfo = null;
        if (helper == null) {
            helper = new RecordsOpenHelper(context);
        }
        try {
            SQLiteDatabase localSQLiteDatabase = helper.getReadableDatabase();
            cursor = localSQLiteDatabase.query("sdk_common_records", null, null, null, null, null, "inserttime desc");
            int skuId, cpOrderId, token, walltpn, payType, payToOriginData;
            // An empty table gives null, not an empty list, so callers must check for both.
            if (cursor.getCount() <= 0) {
                cursor.close();
                helper.close();
                return null;
            }
            localArrayList = new ArrayList();
            skuId = cursor.getColumnIndex("skuid");
            cpOrderId = cursor.getColumnIndex("cporderid");
            token = cursor.getColumnIndex("token");
            walltpn = cursor.getColumnIndex("walletpn");
            payType = cursor.getColumnIndex("paytype");
            payToOriginData = cursor.getColumnIndex("paytorigindata");
            while (cursor.moveToNext()) {
                // Each record is rebuilt from its stored JSON, then the column values overwrite
                // the matching fields.
                HWInfo = CommonPayInfo.createFromJson(cursor.getString(payToOriginData));
                HWInfo.setSkuId(cursor.getString(skuId));
                HWInfo.setCpOrderId2(cursor.getString(cpOrderId));
                HWInfo.setToken(cursor.getString(token));
                HWInfo.setWalletPN(cursor.getString(walltpn));
                HWInfo.setPayType(cursor.getString(payType));
                localArrayList.add(HWInfo);
            }
        } catch (Throwable th) {
            // After an exception mid-scan, the rows read so far are returned. If it happens before
            // the list exists, the result is null.
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
            return localArrayList;
        }
        if (cursor != null) {
            cursor.close();
        }
        helper.close();
        return localArrayList;
    }
}
