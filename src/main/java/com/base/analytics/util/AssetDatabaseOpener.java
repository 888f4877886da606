/*
 * Opens an SQLite database that ships prebuilt in the app's assets. On first use, either open
 * method copies the asset of the same name to the app's database path. Later calls find the file
 * already there and open it directly, in read-write or read-only mode. Both methods are
 * synchronized on the instance, so two threads using one opener cannot copy the file at the same
 * time.
 */
package com.base.analytics.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import com.base.analytics.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class AssetDatabaseOpener {
    private String databaseName;
    private Context context;

    public AssetDatabaseOpener(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    private void copyFromAssets(File dbFile) throws IOException {
        AssetManager assetManager = context.getAssets();
        // Throws IOException when no asset has this name. The finally block closes the stream
        // whether or not the copy succeeds.
        InputStream is = assetManager.open(databaseName);
        try {
            FileUtils.copyToFile(is, dbFile);
        } finally {
            is.close();
        }
    }

    public synchronized SQLiteDatabase openWritable() {
        File dbFile = context.getDatabasePath(databaseName);
        if (dbFile != null && !dbFile.exists()) {
            try {
                copyFromAssets(dbFile);
            } catch (IOException e) {
                // A failed copy is rethrown unchecked, so callers get a RuntimeException instead
                // of an attempt to open a file that was never created.
                throw new RuntimeException("Error creating source database", e);
            }
        }
        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        return sqLiteDatabase;
    }

    public synchronized SQLiteDatabase openReadOnly() {
        File dbFile = context.getDatabasePath(databaseName);
        if (dbFile != null && !dbFile.exists()) {
            try {
                copyFromAssets(dbFile);
            } catch (IOException e) {
                throw new RuntimeException("Error creating source database", e);
            }
        }
        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        return sqLiteDatabase;
    }

    public String getDatabaseName() {
        return databaseName;
    }
}
