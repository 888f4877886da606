/*
 * Stores package names in a careList SQLite table reached through PkgNameCareListHelper, with
 * lookup, insert, delete, rename and a full listing. Each method opens its own database handle and
 * closes it before returning, so no connection state is kept between calls. add calls find first,
 * so a package name that is already stored is not inserted a second time.
 */
package com.syvolor.paysdk.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvolor.paysdk.database.PkgNameCareListHelper;

import java.util.ArrayList;
import java.util.List;

public class PkgNameCareListDao {
	/**
	 * Opened on demand; each method calls getReadableDatabase or getWritableDatabase again because
	 * every method closes the handle it used.
	 */
	private PkgNameCareListHelper helper;

	public PkgNameCareListDao(Context context) {
		helper = new PkgNameCareListHelper(context);
	}

	/**
	 * 查询关注列表是否有该包名的游戏
	 */
	public boolean find(String pkg){
		boolean gflag = false;
		SQLiteDatabase database = helper.getReadableDatabase();
		if(database.isOpen()){
			String sql = "select * from careList where pkgName=?";
			Cursor cursor = database.rawQuery(sql,new String[]{pkg});
			// One matching row is enough to report true; the column value read below does not
			// affect the result.
			if(cursor.moveToFirst()){
				int index = cursor.getColumnIndex("pkgName");
				cursor.getString(index);
				gflag = true;
			}
			cursor.close();
			database.close();
		}
		return gflag;
	}

	/**
	 * 向数据表中添加一条关注数据
	 */
	public  boolean add(String pkg){
		boolean flag = false;
		// Returns true both when the row is inserted and when the name already exists; false comes
		// only from a database that could not be opened.
		flag = find(pkg);
		if(!flag){
			SQLiteDatabase database = helper.getWritableDatabase();
			if(database.isOpen()){
				String sql = "insert into careList(pkgName) values(?)";
				Object[] params = new Object[]{pkg};
				database.execSQL(sql, params);
				database.close();
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 删除关注列表数据
	 */
	public boolean delete(String icon){
		boolean flag = false;
		SQLiteDatabase database = helper.getWritableDatabase();
		if(database.isOpen()){
			String sql = "delete from careList where pkgName=?";
			// Removes every row with this package name; true means the statement ran, not that a
			// row existed.
			database.execSQL(sql, new Object[]{icon});
			database.close();
			flag = true;
		}
		return flag;
	}

	/**
	 * 从数据库中更新关注对象数据
	 * @param beforeIcon 更新前的包名
	 * @param newIcon 更新后的包名
	 */
	public boolean update(String beforeIcon,String newIcon){
		boolean flag = false;
		SQLiteDatabase database = helper.getWritableDatabase();
		if(database.isOpen()){
			String sql = "update careList set pkgName=? where pkgName=?";
			// Bound as new name first and old name second, matching the SET placeholder before the
			// WHERE placeholder.
			database.execSQL(sql, new Object[]{newIcon,beforeIcon});
			database.close();
			flag = true;
		}
		return flag;
	}


	/**
	 * 返回所有关注的包名列表
	 */
	public List<String> getAllPkgNames(){
		SQLiteDatabase db = helper.getReadableDatabase();
		// Null only when the database cannot be opened; an empty table gives an empty list.
		if(!db.isOpen()){
			return null;
		}else{
			List<String> pkgNamesList = new ArrayList<String>();
			String sql = "select * from careList";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				int index = cursor.getColumnIndex("pkgName");
				String pkgName = cursor.getString(index);
				pkgNamesList.add(pkgName);
			}
			cursor.close();
			db.close();
			return pkgNamesList;
		}
	}
}
