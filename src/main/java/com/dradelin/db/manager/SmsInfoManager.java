/*
 * Picks a table from the card type, then reads the row for a city code from the DBSmsManager
 * database into one SmsBean.
 */
package com.dradelin.db.manager;

import android.database.Cursor;

import com.dradelin.bean.SmsBean;

public class SmsInfoManager {

	public static SmsBean getSmsByCityCodeAndCardType(int cityCode, int cardType) {
		Cursor c = null;

		// 根据卡类型选择查询的表
		String table = null;
		// Codes not listed, such as 40000, fall to the default and read t_mzone, the same table as
		// 20000.
		switch (cardType) {
		case 10000:
			table = "t_gsm";
			break;
		case 20000:
			table = "t_mzone";
			break;
		case 30000:
			table = "t_easyown";
			break;
		case 50000:
			table = "t_unicom_two";
			break;
		case 60000:
			table = "t_telecom";
			break;
		case 70000:
			table = "t_unicom_three";
			break;
		default:
			table = "t_mzone";
			break;
		}

		// The bean is created before the query, so the method never returns null; when no row
		// matches or the query fails, its fields keep their initial values.
		SmsBean smsBean = new SmsBean();
		String[] selectionArgs = new String[] { cityCode + "" };

		try {
			c = DBSmsManager.query(table, null, "cityCode=?", selectionArgs, null);
			// Each row overwrites the bean, so when a city has several rows, the last one read
			// wins.
			while (c.moveToNext()) {
				smsBean.cityCode = c.getInt(c.getColumnIndex("cityCode"));
				smsBean.number = c.getInt(c.getColumnIndex("number"));
				smsBean.instructions = c.getString(c.getColumnIndex("instructions"));
				smsBean.isDefault = c.getInt(c.getColumnIndex("isDefault"));
				smsBean.keyLeft = c.getString(c.getColumnIndex("left"));
				smsBean.keyTotal = c.getString(c.getColumnIndex("total"));
				smsBean.keyUsed = c.getString(c.getColumnIndex("used"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return smsBean;
	}
}
