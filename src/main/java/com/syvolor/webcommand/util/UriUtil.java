package com.syvolor.webcommand.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the file path behind a content URI.
 */
public final class UriUtil {

    private UriUtil() {
    }

    /**
     * The "_data" column of the first row that uri with the selection gives, or null.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
