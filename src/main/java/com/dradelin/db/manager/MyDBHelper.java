/*
 * Opens user.db at version 3 and keeps a tb_user table of four text columns; a version rise drops
 * the table and creates it again.
 */
package com.dradelin.db.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public  class MyDBHelper extends SQLiteOpenHelper {

	public static final String dataBaseName = "user.db";// 数据库名字
	/**
	 * Raising this number runs onUpgrade on existing databases, and onUpgrade deletes every row in
	 * tb_user.
	 */
	public static final int dataBaseVersion = 3;// 数据库版本

	public MyDBHelper(Context context) {
		super(context, dataBaseName, null, dataBaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table  if not exists tb_user (ip TEXT,drive_mac TEXT,nickname TEXT,model TEXT)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(" DROP TABLE IF EXISTS tb_user");
		String sql = "create table  if not exists tb_user (ip TEXT,drive_mac TEXT,nickname TEXT,model TEXT)";
		db.execSQL(sql);
	}

}
