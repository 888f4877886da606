/*
 * Reads the state of a DownloadManager download by its id. Each call builds a Query filtered to
 * that id and reads the first row of the cursor. The cursor is closed in a finally block even if a
 * read throws. When the id has no row, callers get fixed default values instead of an exception.
 */
package com.syvolor.paysdk.download;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Method;

public final class DownloadStatusReader {
    private static boolean methodsLoaded = false;
    private static boolean methodsFailed = false;
    private static Method queryMethod = null;
    private static Method removeMethod = null;

    public static final Uri downloadsUri = Uri.parse("content://downloads/my_downloads");

    private DownloadManager downloadManager;

    /**
     * Every query dereferences the manager, so it must be non-null.
     */
    public DownloadStatusReader(DownloadManager manager) {
        this.downloadManager = manager;
    }

    /**
     * Returns the COLUMN_STATUS value, or -1 when no row matches the id.
     */
    public final int getStatus(final long downloadId) {
        return queryColumn(downloadId, DownloadManager.COLUMN_STATUS);
    }

    /**
     * Returns {bytes so far, total bytes, status}. For an unknown id, the defaults {-1, -1, 0}
     * come back unchanged.
     */
    public final int[] getProgress(final long downloadId) {
        // ResultSet[0] is current download progress,ResultSet[1] is total length,ResultSet[2] is
        // download status
        final int[] ResultSet = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the
                // column.
                ResultSet[0] =
                        cursor.getInt(cursor
                                .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                ResultSet[1] =
                        cursor.getInt(cursor
                                .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                ResultSet[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ResultSet;
    }

    /**
     * Shared single-column lookup. The result keeps -1 if the cursor is null or empty.
     */
    private int queryColumn(final long id, final String column) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = null;
        int result = -1;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst())
                result = cursor.getInt(cursor.getColumnIndex(column));
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

}
