package com.syvolor.analyze.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvolor.analyze.comman.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores pending events in tb_event of EventDbHelper: one row per event, its uuid and its JSON
 * content. Send counts are not stored, so loaded events start unsent.
 */
public final class EventDao {
    private final EventDbHelper helper;

    public EventDao(Context context) {
        helper = new EventDbHelper(context);
    }

    public final List<Event> loadAll() {
        List<Event> events = new ArrayList<Event>();
        Cursor cursor = helper.getReadableDatabase().query("tb_event", new String[]{"content"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                events.add(new Event(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    public final void insert(Event event) {
        ContentValues values = new ContentValues();
        values.put("uuid", event.getUuid());
        values.put("content", event.getData().toString());
        helper.getWritableDatabase().insert("tb_event", null, values);
    }

    public final void delete(Event event) {
        helper.getWritableDatabase().delete("tb_event", "uuid = ?", new String[]{event.getUuid()});
    }

    public final void deleteAll(List<Event> events) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Event event : events) {
                db.delete("tb_event", "uuid = ?", new String[]{event.getUuid()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
