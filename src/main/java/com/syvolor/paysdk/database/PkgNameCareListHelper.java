/*
 * SQLite helper for the version-1 database pkgNameCareList.db, whose single careList table holds
 * package names keyed by an autoincrement id.
 */
package com.syvolor.paysdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PkgNameCareListHelper extends SQLiteOpenHelper {

    public PkgNameCareListHelper(Context context) {
        super(context, "pkgNameCareList.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite does not enforce the varchar(40) length declared for pkgName.
        db.execSQL("CREATE TABLE careList (id integer primary key autoincrement, pkgName varchar(40))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
