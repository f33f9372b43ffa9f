/*
 * Static access to user.db through a lazily created MyDBHelper, with count tracking how many
 * handles are in use. getSQLiteDatabase adds one per handle. The write methods release theirs in
 * finally through close, which subtracts one and closes the database once count reaches zero. The
 * query methods subtract right away but leave the database open so the cursor can be read, and
 * close it only on failure. Write errors are rethrown to the caller, while query errors are
 * printed and return null.
 */
package com.dradelin.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 对数据库的封装
 */
public class DBUserManager {

	/**
	 * init sets this, and getSQLiteDatabase uses it to rebuild the helper after clear or
	 * closeDataBase has set it to null.
	 */
	private static Context mContext = null;
	private static MyDBHelper helper = null;
	public static int count = 0;

	/**
	 * 重置计数并释放helper
	 */
	public static void clear() {
		count = 0;
		helper = null;
	}

	public static void close(SQLiteDatabase db) {
		// Decrement first: with count 2, this gives 1 and the database stays open for the other
		// holder; with count 1, it gives 0 and the database closes.
		if (--count <= 0) {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 数据库关闭操作
	 */
	public static void closeDataBase() {
		// -数据库引用是否为空
		SQLiteDatabase database = getSQLiteDatabase();
		// This cancels the increment from the getSQLiteDatabase call above, so fetching the handle
		// to close it leaves count unchanged.
		count--;
		if (database != null) {
			// -数据库是否打开
			if (database.isOpen()) {
				// -关闭数据库
				database.close();
			}
		}
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}

	/**
	 * This uses the same statement as MyDBHelper.onCreate; IF NOT EXISTS makes it a no-op when the
	 * table is present, and the catch stops errors rethrown by executeSql from going further.
	 */
	public static void createUserTables() {
		// 用户表
		String table_user = "create table  if not exists tb_user (ip TEXT,drive_mac TEXT,nickname TEXT,model TEXT)";
		try {
			executeSql(table_user);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据where条件删除数据库中的记录，并返回受影响的行数
	 * 
	 * @param table
	 * @param whereStr
	 * @param whereArgs
	 * @return
	 */
	public static int delete(String table, String whereStr, String[] whereArgs) {
		SQLiteDatabase database = null;
		int ret = -1;
		try {
			database = DBUserManager.getSQLiteDatabase();
			ret = database.delete(table, whereStr, whereArgs);
		} catch (Exception e) {
			// The exception is rethrown after finally has returned the handle, so count stays
			// balanced on failure too.
			throw e;
		} finally {
			DBUserManager.close(database);
		}

		return ret;
	}

	/**
	 * 根据传入的sql语句操作数据库
	 * 
	 * @param sql
	 * @return
	 */
	public static int executeSql(String sql) {
		SQLiteDatabase database = null;
		try {
			database = DBUserManager.getSQLiteDatabase();
			database.execSQL(sql);
		} catch (Exception e) {
			throw e;
		} finally {
			DBUserManager.close(database);
		}

		// This returns 0 only on success; failures reach the caller as exceptions, not as -1.
		return 0;
	}

	/**
	 * 获取本地数据库
	 * 
	 * @return
	 */
	public static SQLiteDatabase getSQLiteDatabase() {
		// This counts the handle before opening it. If getWritableDatabase throws, callers still
		// hold null and their close(null) undoes the increment.
		count++;
		return helper != null ? helper.getWritableDatabase()
				: (helper = new MyDBHelper(mContext)).getWritableDatabase();
	}

	/**
	 * 初始化操作
	 * 
	 * @param ctx
	 */
	public static void init(Context ctx) {
		mContext = ctx;
		helper = new MyDBHelper(ctx);
	}

	/**
	 * 操作数据库向指定表中插入
	 * 
	 * @param table
	 * @param nullColumnHack
	 * @param values
	 * @return
	 */
	public static long insert(String table, String nullColumnHack,
			ContentValues values) {
		SQLiteDatabase database = null;
		long ret = -1;
		try {
			database = DBUserManager.getSQLiteDatabase();
			ret = database.insert(table, nullColumnHack, values);
		} catch (Exception e) {
			throw e;
		} finally {
			DBUserManager.close(database);
		}

		return ret;
	}

	/**
	 * 根据传入的sql语句查询数据库中的记录
	 * 
	 * @param sql
	 * @return
	 */
	public static Cursor query(String sql) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = DBUserManager.getSQLiteDatabase();
			cursor = database.rawQuery(sql, null);
			// The database stays open for the returned cursor, while count goes back to its value
			// before the call.
			count--;
		} catch (Exception e) {
			e.printStackTrace();
			// rawQuery failed before the decrement above, so close both removes the increment and
			// closes the database when count reaches zero.
			DBUserManager.close(database);
		}
		return cursor;
	}

	public static Cursor query(String table, String[] columns, String where,
			String[] whereArgs, String sort) {
		SQLiteDatabase database = null;
		Cursor ret = null;
		try {
			database = DBUserManager.getSQLiteDatabase();
			ret = database.query(table, columns, where, whereArgs, null, null,
					sort, null);
			count--;
		} catch (Exception e) {
			e.printStackTrace();
			DBUserManager.close(database);
		}
		return ret;
	}

	/**
	 * 更新数据库
	 * 
	 * @param table
	 * @param values
	 * @param whereStr
	 * @param whereArgs
	 * @return
	 */
	public static int update(String table, ContentValues values, String whereStr,
			String[] whereArgs) {
		SQLiteDatabase database = null;
		int ret = -1;
		try {
			database = DBUserManager.getSQLiteDatabase();
			ret = database.update(table, values, whereStr, whereArgs);
		} catch (Exception e) {
			throw e;
		} finally {
			DBUserManager.close(database);
		}

		return ret;
	}
}
