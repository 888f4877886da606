/*
 * Keeps a set of package names in the careList table of the SQLite database that CareListDbHelper
 * opens. Each method opens its own connection, runs one query or statement, and closes it before
 * returning. addCare checks isCared first, so calling it for a name already present inserts no
 * second row.
 */
package com.lanvevex.paysdk.care;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvevex.paysdk.db.CareListDbHelper;

import java.util.ArrayList;
import java.util.List;

public final class CareListStore {

    private CareListDbHelper dbHelper;

    public CareListStore(Context context) {
        this.dbHelper = new CareListDbHelper(context);
    }

    /**
     * 处于关注列表？
     */
    public final boolean isCared(String pkgName) {
        // Stays false when the database isn't open or no row matches.
        boolean isCaredAlready = false;

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        if(db.isOpen()) {
            Cursor c = db.rawQuery("select * from careList where pkgName=?", new String[]{pkgName});
            if (c.moveToFirst()) {
                c.getString(c.getColumnIndex("pkgName"));
                isCaredAlready = true;
            }
            c.close();
            db.close();
        }
        return isCaredAlready;
    }

    /**
     * 添加关注对象
     */
    public final boolean addCare(String pkgName){
        // A name already present counts as success without an insert; isCared closes its
        // connection before this method opens a writable one.
        boolean success = this.isCared(pkgName);

        if(!success){
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            if(db.isOpen()) {
                db.execSQL("insert into careList(pkgName) values(?)", new Object[]{pkgName});
                db.close();
                success = true;
            }
        }
        return success;
    }

    /**
     * 移除关注对象
     */
    public final boolean removeCare(String pkgName){
        // Deleting a name that isn't stored still returns true, because only the open check
        // decides the result.
        boolean success = false;

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        if(db.isOpen()) {
            db.execSQL("delete from careList where pkgName=?", new Object[]{pkgName});
            db.close();
            success = true;
        }
        return success;
    }

    /**
     * 获取关注列表
     */
    public final List<String> getCaredPackages(){
        // Null when the database isn't open, and an empty list when the table has no rows.
        List<String> packages = null;

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        if(db.isOpen()) {
            packages = new ArrayList<String>();
            Cursor c = db.rawQuery("select * from careList", null);
            while (c.moveToNext()) {
                packages.add(c.getString(c.getColumnIndex("pkgName")));
            }
            c.close();
            db.close();
        }
        return packages;
    }
}
