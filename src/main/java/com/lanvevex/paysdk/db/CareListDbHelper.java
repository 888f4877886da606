/*
 * Opens the pkgNameCareList.db database at schema version 1 and creates its careList table, an
 * autoincrement id plus a pkgName column, the first time it is opened.
 */
package com.lanvevex.paysdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class CareListDbHelper extends SQLiteOpenHelper {

    public CareListDbHelper(Context context) {
        super(context, "pkgNameCareList.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE careList (id integer primary key autoincrement, pkgName varchar(40))");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }
}
