/*
 * Reads and writes the user table (ip, IMEI, nickname and model columns), each operation a static
 * method over DBUserManager. Every method catches any exception, prints its stack trace and
 * returns a default value: an empty list or string, false, -1 or an empty bean. Read methods close
 * their Cursor in finally, which runs whether or not the query threw. The table has no unique
 * column, so an ip or nickname lookup may match several rows, and single-value getters keep the
 * last row read.
 */
package com.dradelin.db.manager;

import android.content.ContentValues;
import android.database.Cursor;

import com.dradelin.bean.UserBean;
import com.dradelin.db.table.UserTable;

import java.util.ArrayList;

/***
 * 用户表操作类
 */
public class UserManager {

	/**
	 * 查询所有的用户
	 * @return
	 */
	public static ArrayList queryUserAll() {
		// Stays null if query throws, which is why finally checks it before closing.
		Cursor cursor = null;
		ArrayList userList = new ArrayList();
		UserBean userBean;
		try {
			cursor = DBUserManager.query(UserTable.TABLE_NAME, null, null, null,
					null);
			// Each row becomes one bean with ip, imei and nickname filled. An exception inside the
			// loop ends it, and the beans added before it are still returned.
			while (cursor.moveToNext()) {
				userBean = new UserBean();
				userBean.ip = cursor.getString(cursor
						.getColumnIndex(UserTable.IP));
				userBean.imei = cursor.getString(cursor
						.getColumnIndex(UserTable.IMEI));
				userBean.nickname = cursor.getString(cursor
						.getColumnIndex(UserTable.NICKNAME));
				userList.add(userBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return userList;
	}

	/**
	 * 查找指定帐户名的IP地址
	 * @param nickName
	 * @return
	 */
	public static String getIpByUserNickName(String nickName) {
		Cursor cursor = null;
		// An empty string, not null, comes back both when no row matches and when the query fails,
		// so callers cannot tell the two apart by value.
		String ip = "";
		try {
			cursor = DBUserManager.query(UserTable.TABLE_NAME, null,
					 "nickname=?", new String[]{nickName}, null);
			// With several rows for one nickname, ip is overwritten on each pass, so the last row
			// wins: rows with ips A then B give B.
			while (cursor.moveToNext()) {
				ip = cursor
						.getString(cursor.getColumnIndex(UserTable.IP));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ip;
	}

	/**
	 * 查询指定IP地址的设备型号
	 * @param ip
	 * @return
	 */
	public static String getUserModelByIp(String ip) {
		Cursor cursor = null;
		String valuse = "";
		try {
			cursor = DBUserManager.query(UserTable.TABLE_NAME, null,
					UserTable.IP + "=?", new String[] { ip }, null);
			// Follows the same last-row rule and empty-string default as the nickname lookup.
			while (cursor.moveToNext()) {
				valuse = cursor.getString(cursor
						.getColumnIndex(UserTable.MODEL));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return valuse;
	}

	/**
	 * 查询指定IP地址的设备IMEI
	 * @param ip
	 * @return
	 */
	public static String getUserIMEI(String ip) {
		Cursor cursor = null;
		String valuse = "";
		try {
			cursor = DBUserManager.query(UserTable.TABLE_NAME, null,
					UserTable.IP + "=?", new String[] { ip }, null);
			while (cursor.moveToNext()) {
				valuse = cursor.getString(cursor.getColumnIndex(UserTable.IMEI));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return valuse;
	}

	/**
	 * 查找是否存在指定的IMEI
	 * @param imei
	 * @return
	 */
	public static boolean isHasIMEI(String imei) {
		boolean isHas = false;
		Cursor cursor = null;
		try {
			cursor = DBUserManager.query(
					UserTable.TABLE_NAME,
					null,
					UserTable.IMEI + "=?",
					new String[] { imei }, null);
			// getCount counts the matching rows, so one or many duplicates give true. A failed
			// query leaves isHas false, the same result as no match.
			if (cursor.getCount() > 0)
				isHas = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return isHas;
	}

	/**
	 * 查找是否存在指定的IP
	 * @param ip
	 * @return
	 */
	public static boolean isHasIp(String ip) {
		boolean isHas = false;
		Cursor cursor = null;
		try {
			cursor = DBUserManager.query(UserTable.TABLE_NAME, null,
					UserTable.IP + "=?", new String[] { ip }, null);
			if (cursor.getCount() > 0)
				isHas = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return isHas;
	}

	/**
	 * 判断指定帐户名是否存在
	 * @param nickName
	 * @return
	 */
	public static boolean isHasName(String nickName) {
		boolean isHas = false;
		Cursor cursor = null;
		try {
			// The nickname is bound through ? rather than joined into the SQL text, so quotes in a
			// name need no escaping.
			cursor = DBUserManager.query(UserTable.TABLE_NAME, null,
					UserTable.NICKNAME + "=?", new String[] { nickName }, null);
			if (cursor.getCount() > 0)
				isHas = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return isHas;
	}

	/**
	 * 插入用户
	 * @param userBean
	 */
	public static long inserUser(UserBean userBean) {
		long id = -1;
		// A null bean returns -1 without touching the database, the same value a failed insert
		// gives.
		if (userBean == null)
			return id;
		// The bean's imei field is passed as uid, which is stored under the IMEI column.
		id = inserUser(userBean.ip, userBean.imei, userBean.nickname,userBean.model);
		return id;
	}

	/**
	 * 插入一个用户信息
	 * @param ip
	 * @param uid
	 * @param nickname
	 * @param model
	 */
	public static long inserUser(String ip, String uid, String nickname,
			String model) {
		long id = -1;
		ContentValues values = new ContentValues();
		values.clear();
		values.put(UserTable.IP, ip);
		values.put(UserTable.IMEI, uid);
		values.put(UserTable.NICKNAME, nickname);
		values.put(UserTable.MODEL, model);
		try {
			// id stays -1 only if insert throws; otherwise whatever DBUserManager.insert returns
			// is passed on.
			id = DBUserManager.insert(UserTable.TABLE_NAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 更新用户信息
	 * @param ip
	 * @param uid
	 * @param nickname
	 */
	public static int updateUserByIp(String ip, String uid, String nickname, String model) {
		int id = -1;
		ContentValues values = new ContentValues();
		values.clear();
		values.put(UserTable.IP, ip);
		values.put(UserTable.IMEI, uid);
		values.put(UserTable.NICKNAME, nickname);
		values.put(UserTable.MODEL, model);
		try {
			// All four columns are rewritten on every row whose ip equals the argument, so this
			// can change a user's IMEI, nickname and model but never its ip. id is -1 only if
			// update throws.
			id = DBUserManager.update(UserTable.TABLE_NAME, values, UserTable.IP
					+ "=?", new String[] { ip });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 更新用户信息
	 * @param ip
	 * @param uid
	 * @param nickname
	 */
	public static int updateUserByNickName(String ip, String uid, String nickname, String model) {
		int id = -1;
		ContentValues values = new ContentValues();
		values.clear();
		values.put(UserTable.IP, ip);
		values.put(UserTable.IMEI, uid);
		values.put(UserTable.NICKNAME, nickname);
		values.put(UserTable.MODEL, model);
		try {
			// Rows are matched on the nickname argument, which is also the new value, so this
			// cannot rename a user; the row must already carry that nickname.
			id = DBUserManager.update(UserTable.TABLE_NAME, values,
					UserTable.NICKNAME + "=?", new String[] { nickname });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 更新用户信息
	 * @param ip
	 * @param uid
	 * @param nickname
	 */
	public static int updateUserByIMEI(String ip, String uid, String nickname, String model) {
		int id = -1;
		ContentValues values = new ContentValues();
		values.clear();
		values.put(UserTable.IP, ip);
		values.put(UserTable.IMEI, uid);
		values.put(UserTable.NICKNAME, nickname);
		values.put(UserTable.MODEL, model);
		try {
			// Rows are matched on uid, so the IMEI stays fixed here while ip, nickname and model
			// can change.
			id = DBUserManager.update(UserTable.TABLE_NAME, values,
					UserTable.IMEI + "=?", new String[] { uid });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 删除指定IP的用户
	 * @param ip
	 * @return
	 */
	public static boolean deleteUserByIP(String ip) {
		// true means no exception was thrown, not that a row was removed; an unknown ip also gives
		// true.
		boolean isSucess = true;
		try {
			DBUserManager.delete(UserTable.TABLE_NAME, UserTable.IP
					+ "=?", new String[] { ip });
		} catch (Exception e) {
			isSucess = false;
			e.printStackTrace();
		}
		return isSucess;
	}

	/**
	 * 删除指定帐户名的用户
	 * @param nickName
	 * @return
	 */
	public static boolean deleteUserByName(String nickName) {
		boolean isSucess = true;
		try {
			DBUserManager.delete(UserTable.TABLE_NAME, UserTable.NICKNAME
					+ "=?", new String[] { nickName });
		} catch (Exception e) {
			isSucess = false;
			e.printStackTrace();
		}
		return isSucess;
	}

	/**
	 * 获得所有用户的IP地址
	 * @return
	 */
	public static ArrayList getSocketIpList() {
		Cursor cursor = null;
		ArrayList socketIpList = new ArrayList();
		try {
			cursor = DBUserManager.query(UserTable.TABLE_NAME, null, null,
					null, null);
			// Adds one entry per row, so a repeated ip appears more than once and a row with no ip
			// adds null.
			while (cursor.moveToNext()) {
				socketIpList.add(cursor
						.getString(cursor.getColumnIndex(UserTable.IP)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return socketIpList;
	}

	/**
	 * 删除所有用户
	 * @return
	 */
	public static boolean deleteAllUser() {
		boolean isSucess = true;
		try {
			// With no where clause and no arguments, the delete is not limited to any ip or
			// nickname.
			DBUserManager.delete(UserTable.TABLE_NAME, null,
					null);
		} catch (Exception e) {
			isSucess = false;
			e.printStackTrace();
		}
		return isSucess;
	}

	/**
	 * 查询指定的IP地址的用户信息
	 * @param ip
	 * @return
	 */
	public static UserBean getUserByIp(String ip) {
		Cursor cursor = null;
		// Never returns null: with no match or a failed query an empty bean comes back, so callers
		// must check its fields. With duplicate ips the last row's values remain.
		UserBean userBean = new UserBean();
		try {
			cursor = DBUserManager.query(UserTable.TABLE_NAME, null,
					UserTable.IP+"=?", new String[]{ip}, null);
			while (cursor.moveToNext()) {
				userBean.ip = cursor.getString(cursor
						.getColumnIndex(UserTable.IP));
				userBean.imei = cursor.getString(cursor
						.getColumnIndex(UserTable.IMEI));
				userBean.nickname = cursor.getString(cursor
						.getColumnIndex(UserTable.NICKNAME));
				userBean.model = cursor.getString(cursor
						.getColumnIndex(UserTable.MODEL));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return userBean;
	}

}
