package com.lanvevex.paysdk.wallet;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The local record manager for the sql lite.
 */
public class GooglePayLocalRecordManager {

    /**
     * One helper is shared by all the static methods and is created lazily with the first caller's
     * context. Each method closes it when done, and the next call reopens it.
     */
    private static LocalRecordManager mLocalRecordManager = null;

    /**
     * Insert purchase data to local db.
     */
    public static WrapperResult insert(Context context, GooglePayInfo payInfo) {
        if (mLocalRecordManager == null) {
            mLocalRecordManager = new LocalRecordManager(context);
        }

        WrapperResult wrapperResult = null;
        try {
            // open the db
            SQLiteDatabase db = mLocalRecordManager.getWritableDatabase();

            // prepare the data that insert to db
            ContentValues values = new ContentValues();
            values.put("account", getAccountEmail(context));
            values.put("skuid", payInfo.getExt2());
            values.put("cporderid", payInfo.getGooglePayOrderId2());
            values.put("token", payInfo.getSku());
            // Stored in seconds, not milliseconds. For example, 1700000000123 ms is stored as
            // 1700000000. getNotHandled orders rows newest first by this value.
            values.put("inserttime", System.currentTimeMillis() / 1000);
            // A null or empty wallet PN is stored as "". Rows carried over from the version 6
            // upgrade still hold null here.
            if(TextUtils.isEmpty(payInfo.getPayItemType2())) {
                values.put("gamiwalletpn", "");
            } else {
            	values.put("gamiwalletpn", payInfo.getPayItemType2());
            }
            
            // insert to db
            long id = db.insert(LocalRecordManager.TABLE_NAME, null, values);

            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing.
            if (id != -1) {
                wrapperResult = new WrapperResult(true, WrapperResult.NO_ERROR);
            } else {
                wrapperResult = new WrapperResult(false, "An error occurs when inserting to the db.");
            }
        } catch (Exception ex) {
            // Any exception in the block is reported with this message, including ones thrown by
            // the account lookup or the payInfo getters.
            wrapperResult = new WrapperResult(false, "An error occurs when opening the db.");
        }

        // close the db
        mLocalRecordManager.close();

        return wrapperResult;
    }

    /**
     * Delete the local record from the db.
     */
    public static WrapperResult delete(Context context, GooglePayInfo payInfo) {
        if (mLocalRecordManager == null) {
            mLocalRecordManager = new LocalRecordManager(context);
        }

        WrapperResult wrapperResult = null;
        try {
            // open db
            SQLiteDatabase db = mLocalRecordManager.getWritableDatabase();

            // execute the delete query
            int affectedRowNumber = db.delete(LocalRecordManager.TABLE_NAME,
                    LocalRecordManager.ACCOUNT_NAME + " = ? AND " + LocalRecordManager.SKU_ID_NAME + " = ?",
                    new String[] {getAccountEmail(context), payInfo.getExt2()});

            // This removes every row for this account and SKU, whatever its order id or token.
            // Deleting zero rows counts as a failure.
            if (affectedRowNumber != 0) {
                wrapperResult = new WrapperResult(true, WrapperResult.NO_ERROR);
            } else {
                wrapperResult = new WrapperResult(false, "No row has been affected in deleting local record.");
            }
        } catch (Exception ex) {
            wrapperResult = new WrapperResult(false, "An error occurs when opening the db.");
        }

        // close db
        mLocalRecordManager.close();

        return wrapperResult;
    }

    /**
     * Get the not hanlde yet google pay info data from the db.
     */
    public static ArrayList<GooglePayInfo> getNotHandled(Context context) {
        if (mLocalRecordManager == null) {
            mLocalRecordManager = new LocalRecordManager(context);
        }
        // This stays null when no row matches, so callers get null rather than an empty list.
        ArrayList<GooglePayInfo> result = null;

        // get all data which has same email account between current account, and has not been handled.
        SQLiteDatabase db = mLocalRecordManager.getReadableDatabase();
        // The query is outside any try, so a database error reaches the caller instead of becoming
        // a result object.
        Cursor c = db.query(LocalRecordManager.TABLE_NAME, null, LocalRecordManager.ACCOUNT_NAME + " = ?",
                new String[] {getAccountEmail(context)}, null, null, LocalRecordManager.INSERT_TIME_NAME + " " + "desc");

        // check if there is data should be handled in unhandled items
        if (c.getCount() > 0) {
            result = new ArrayList<GooglePayInfo>();
            int skuIdIndex = c.getColumnIndex("skuid");
            int cpOrderIdIndex = c.getColumnIndex("cporderid");
            int tokenIdIndex = c.getColumnIndex("token");
            // getString returns null for rows that were upgraded from version 6 and never had a
            // wallet PN set.
            int WalletPNIndex = c.getColumnIndex("gamiwalletpn");
            
            while (c.moveToNext()) {
                GooglePayInfo payInfo = new GooglePayInfo(c.getString(skuIdIndex), c.getString(cpOrderIdIndex),
                        c.getString(tokenIdIndex),c.getString(WalletPNIndex));
                result.add(payInfo);
            }

            // close cursor
            c.close();

            // close db
            mLocalRecordManager.close();
        } else {
            // nothing to handle, release the cursor and the db
            c.close();
            mLocalRecordManager.close();
        }

        return result;
    }

    /**
     * Every record is keyed by the name of the first Google account, or by "NoAccount" when there
     * is none. If that first account changes, older rows no longer match in getNotHandled or
     * delete.
     */
    private static String getAccountEmail(Context context) {
        // get account.
        Account[] googleAccount = AccountManager.get(context).getAccountsByType("com.google");

        // fall back to "NoAccount" if there is no account.
        String result = "NoAccount";

        // assign account email address.
        if (googleAccount.length > 0) {
            result = googleAccount[0].name;
        }

        return result;
    }

    /**
     * The database helper class for the gamiplay database.
     */
    private static class LocalRecordManager extends SQLiteOpenHelper {

        // database version.
        private static final int DATABASE_VERSION = 7;

        // database name
        private static final String DATABASE_NAME = "gamiplay_gp_records";

        // table name
        private static final String TABLE_NAME = "gamiplay_gp_records";

        // account column name
        private static final String ACCOUNT_NAME = "account";

        // sku id column name
        private static final String SKU_ID_NAME = "skuid";

        // cp order id column name
        private static final String CP_ORDER_ID_NAME = "cporderid";

        // token column name
        private static final String TOKEN_NAME = "token";

        // insert time column name
        private static final String INSERT_TIME_NAME = "inserttime";

        /**
         * This column was added in version 7. Older rows get it through the upgrade's ALTER TABLE.
         */
        private static final String WALLET_PN_NAME = "gamiwalletpn";
        
        /**
         * Constructor
         * 
         * @param context The application current context.
         * @param name The database name.
         * @param factory The cursor factory for query records. Nullable.
         * @param version The version of database need will be created/upgraded.
         */
        public LocalRecordManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Constructor
         * 
         * @param context The application current content.
         */
        public LocalRecordManager(Context context) {
            // The database file and the table use the same name.
            this(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // create db.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ACCOUNT_NAME + " TEXT, " + SKU_ID_NAME
                    + " TEXT, " + CP_ORDER_ID_NAME + " TEXT, " + TOKEN_NAME + " TEXT, " + INSERT_TIME_NAME
                    + " INTEGER" + ", " + WALLET_PN_NAME + " TEXT" + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper only calls this with a higher version, so this guard only matters
            // for direct calls with an equal or lower version, which leave the schema unchanged.
            if (newVersion <= oldVersion) {
                return;
            }

            // The drop and recreate, or the column add, is committed only if
            // setTransactionSuccessful is reached.
            db.beginTransaction();

            // Versions 1 to 5 drop and recreate the table, so every stored record is lost. Version
            // 6 only adds the wallet column and falls through to 7, which does nothing, so its
            // rows are kept. A new version needs its own case after 7, and the fall-through from 6
            // has to stay.
            switch (oldVersion) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // drop old table.
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

                    // create db.
                    onCreate(db);

                    break;
                case 6:
                	db.execSQL("ALTER TABLE " + TABLE_NAME  + " ADD COLUMN " + WALLET_PN_NAME + " TEXT");
                case 7:
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public static class WrapperResult {
        public static final String NO_ERROR = "No error.";

        public boolean isSuccess;
        public String failedMsg;

        /**
         * On success, failedMsg holds NO_ERROR rather than null.
         */
        public WrapperResult(boolean isSuccess, String failedMsg) {
            this.isSuccess = isSuccess;
            this.failedMsg = failedMsg;
        }
    }


}
