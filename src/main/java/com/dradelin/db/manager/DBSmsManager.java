package com.dradelin.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 对数据库的封装
 */
public class DBSmsManager {
	/**
	 * "/data" + "/data" + "/" gives "/data/data/"; sms.db itself is found by getDatabasePath.
	 */
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/";

	private static String dbPath = null;

	private static SQLiteDatabase database = null;

	private static Context mContext = null;

	/**
	 * query lowers this counter, and close lowers it again and closes the database at zero or
	 * below.
	 */
	public static int count = 0;

	/**
	 * 重置计数
	 */
	public static void clear() {
		count = 0;
	}

	public static void close(SQLiteDatabase db) {
		// The database is closed only once the decremented count is zero or below.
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
		if (database != null) {
			// -数据库是否打开
			if (database.isOpen()) {
				// -关闭数据库
				database.close();
				// After closing, getSQLiteDatabase returns null until init runs again.
				database = null;
			}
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
		// -1 is returned when delete throws, including when database is still null.
		int count = -1;
		try {
			count = getSQLiteDatabase().delete(table, whereStr, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 根据传入的sql语句操作数据库
	 * 
	 * @param sql
	 * @return
	 */
	public static int executeSql(String sql) {
		int ret = 0;
		try {
			// This local shadows the static field. A null database makes execSQL throw, which is
			// caught and reported as -1.
			SQLiteDatabase database = getSQLiteDatabase();
			database.execSQL(sql);
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 获取本地数据库
	 * 
	 * @return
	 */
	public static SQLiteDatabase getSQLiteDatabase() {
		return database != null ? database : null;
	}

	/**
	 * sms.db in the app's data folder, taken from the Context.
	 */
	public static String getDatabasePath(Context ctx) {
		return ctx.getApplicationInfo().dataDir + "/sms.db";
	}

	/**
	 * 初始化操作
	 * 
	 * @param ctx
	 */
	public static void init(Context ctx) {
		mContext = ctx;
		dbPath = getDatabasePath(ctx);
		// The copy from the raw resource happens only if the file does not exist yet. An existing
		// file is never overwritten.
		openDatabase(dbPath);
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
		long ret = -1;
		try {
			ret = getSQLiteDatabase().insert(table, nullColumnHack, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 打开数据库，如果数据库文件不存在则先从raw资源中拷贝
	 */
	private static void openDatabase(String dbPath) {
		// -根据数据库的路径和数据库的名称打开数据库
		try {
			File f = new File(dbPath);
			// -判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库
			if (!f.exists()) {
				// -导入raw资源中的数据库文件
				// Both streams are closed when the copy ends or fails.
				try (InputStream is = mContext.getResources().openRawResource(
						2130968576); // 欲导入的数据库
						FileOutputStream fos = new FileOutputStream(dbPath)) {
					byte[] buffer = new byte[1024];
					int count = 0;
					// read returns -1 at end of stream, which stops the copy.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				}
			}
			// If copying throws, this is skipped and database keeps its previous value, which is
			// null on first init.
			database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
			// A partial copy is removed, so the next init copies the file again.
			new File(dbPath).delete();
		}
	}

	/**
	 * 根据传入的sql语句查询数据库中的记录
	 * 
	 * @param sql
	 * @return
	 */
	public static Cursor query(String sql) {
		Cursor cursor = null;
		try {
			cursor = getSQLiteDatabase().rawQuery(sql, null);
			// Only successful queries lower count. Nothing in this class raises it.
			count--;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public static Cursor query(String table, String[] columns, String where,
			String[] whereArgs, String sort) {
		Cursor ret = null;
		try {
			ret = getSQLiteDatabase().query(table, columns, where, whereArgs,
					null, null, sort, null);
			count--;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 更新数据库
	 * 
	 * @param table
	 * @param values
	 * @param str
	 * @param whereArgs
	 * @return
	 */
	public static int update(String table, ContentValues values, String str,
			String[] whereArgs) {
		int ret = -1;
		try {
			ret = getSQLiteDatabase().update(table, values, str, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
