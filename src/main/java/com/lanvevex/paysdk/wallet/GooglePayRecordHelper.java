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
 * This class uses the same database file, table, version and schema as
 * GooglePayLocalRecordManager, so any schema change has to be made in both places.
 */
public final class GooglePayRecordHelper {

  public static DbResult insert(Context context, GooglePayInfo payInfo) {
    if (dbHelper == null) {
      dbHelper = new RecordDbHelper(context);
    }

    DbResult result = null;
    try {
      // open the db
      SQLiteDatabase db = dbHelper.getWritableDatabase();

      // prepare the data that insert to db
      ContentValues values = new ContentValues();
      values.put("account", getAccountEmail(context));
      // The getters do not match the column names: skuid comes from getExt2, cporderid from
      // getGooglePayOrderId2, and token from getSku. delete2 matches skuid against getExt2, so the
      // two must stay in step.
      values.put("skuid", payInfo.getExt2());
      values.put("cporderid", payInfo.getGooglePayOrderId2());
      values.put("token", payInfo.getSku());
      // Stored in seconds. getNotHandled sorts newest first on this column.
      values.put("inserttime", System.currentTimeMillis() / 1000);
      // A null or empty value is stored as "". Rows that came through the upgrade keep null.
      if (TextUtils.isEmpty(payInfo.getPayItemType2())) {
        values.put("gamiwalletpn", "");
      } else {
        values.put("gamiwalletpn", payInfo.getPayItemType2());
      }

      // insert to db
      long id = db.insert(RecordDbHelper.TABLE_NAME, null, values);

      if (id != -1) {
        result = new DbResult(true, "No error.");
      } else {
        result = new DbResult(false, "An error occurs when inserting to the db.");
      }
    } catch (Exception ex) {
      // Any exception in the block, including from the account lookup or the getters, is reported
      // with this message.
      result = new DbResult(false, "An error occurs when opening the db.");
    }

    // close the db
    dbHelper.close();

    return result;
  }

  /** Delete the local record from the db. */
  public static DbResult delete2(Context context, GooglePayInfo payInfo) {
    if (dbHelper == null) {
      dbHelper = new RecordDbHelper(context);
    }

    DbResult result = null;

    try {
      // open db
      SQLiteDatabase db = dbHelper.getWritableDatabase();

      // execute the delete query
      int affectedRowNumber =
          db.delete(
              RecordDbHelper.TABLE_NAME,
              RecordDbHelper.ACCOUNT_NAME + " = ? AND " + RecordDbHelper.SKU_ID_NAME + " = ?",
              new String[] {getAccountEmail(context), payInfo.getExt2()});

      // Every row for this account and SKU is removed. Zero rows deleted is reported as a failure.
      if (affectedRowNumber != 0) {
        result = new DbResult(true, "No error.");
      } else {
        result =
            new DbResult(false, "No row has been affected in deleting local record.");
      }
    } catch (Exception ex) {
      result = new DbResult(false, "An error occurs when opening the db.");
    }

    // close the db
    dbHelper.close();

    return result;
  }

  public static ArrayList<GooglePayInfo> getNotHandled(Context context) {
    if (dbHelper == null) {
      dbHelper = new RecordDbHelper(context);
    }
    // This stays null when nothing matches the current account.
    ArrayList<GooglePayInfo> result = null;

    // get all data which has same email account between current account, and has not been handled.
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor c =
        db.query(
            RecordDbHelper.TABLE_NAME,
            null,
            RecordDbHelper.ACCOUNT_NAME + " = ?",
            new String[] {getAccountEmail(context)},
            null,
            null,
            RecordDbHelper.INSERT_TIME_NAME + " " + "desc");

    // check if there is data should be handled in unhandled items
    if (c.getCount() > 0) {
      result = new ArrayList<GooglePayInfo>();
      int skuIdIndex = c.getColumnIndex("skuid");
      int cpOrderIdIndex = c.getColumnIndex("cporderid");
      int tokenIdIndex = c.getColumnIndex("token");
      int WalletPNIndex = c.getColumnIndex("gamiwalletpn");

      while (c.moveToNext()) {
        // The arguments are read in the same column order that insert writes them.
        GooglePayInfo payInfo =
            new GooglePayInfo(
                c.getString(skuIdIndex),
                c.getString(cpOrderIdIndex),
                c.getString(tokenIdIndex),
                c.getString(WalletPNIndex));
        result.add(payInfo);
      }

      // close cursor
      c.close();

      // close db
      dbHelper.close();
    } else {
      // nothing to handle, release the cursor and the db
      c.close();
      dbHelper.close();
    }

    return result;
  }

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
   * Created lazily with the first caller's context and shared by all methods. It is closed after
   * each call.
   */
  private static RecordDbHelper dbHelper = null;

  /** The database helper class for the pay database. */
  private static final class RecordDbHelper extends SQLiteOpenHelper {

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

    private static final String WALLET_PN_NAME = "gamiwalletpn";

    /**
     * Constructor
     *
     * @param context The application current context.
     * @param name The database name.
     */
    private RecordDbHelper(Context context, String name) {
      super(context, name, null, DATABASE_VERSION);
    }

    /**
     * Constructor
     *
     * @param context The application current content.
     */
    public RecordDbHelper(Context context) {
      this(context, DATABASE_NAME);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
      // create db.
      db.execSQL(
          "CREATE TABLE IF NOT EXISTS "
              + TABLE_NAME
              + " ("
              + ACCOUNT_NAME
              + " TEXT, "
              + SKU_ID_NAME
              + " TEXT, "
              + CP_ORDER_ID_NAME
              + " TEXT, "
              + TOKEN_NAME
              + " TEXT, "
              + INSERT_TIME_NAME
              + " INTEGER"
              + ", "
              + WALLET_PN_NAME
              + " TEXT"
              + ")");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      if (newVersion <= oldVersion) {
        return;
      }

      db.beginTransaction();

      // Same upgrade path as the other helper. Versions 1 to 5 lose their rows, and 6 falls
      // through to 7 after adding the wallet column.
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
          db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + WALLET_PN_NAME + " TEXT");
        case 7:
      }

      db.setTransactionSuccessful();
      db.endTransaction();
    }
  }

  public static final class DbResult {

    public boolean isSuccess;
    public String failedMsg;

    /**
     * On success, failedMsg holds "No error." rather than null.
     */
    public DbResult(boolean isSuccess, String failedMsg) {
      this.isSuccess = isSuccess;
      this.failedMsg = failedMsg;
    }
  }
}
