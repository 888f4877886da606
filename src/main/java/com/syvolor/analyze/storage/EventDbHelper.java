/*
 * Opens the version 1 SQLite database "AnalyzeEvent.db" and creates tb_event, with one row per
 * event holding its uuid and JSON content. onUpgrade does nothing.
 */
package com.syvolor.analyze.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class EventDbHelper extends SQLiteOpenHelper {

    EventDbHelper(Context context) {
        this(context, (byte) 0);
    }

    private EventDbHelper(Context context, byte flag) {
        // The trailing null selects the default database error handler.
        super(context, "AnalyzeEvent.db", null, 1, null);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists tb_event(" + "_id integer primary key autoincrement," + "uuid text," + "content text" + ")");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
