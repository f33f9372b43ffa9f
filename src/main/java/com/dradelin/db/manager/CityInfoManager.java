/*
 * Reads every t_city row with a given province code from the DBSmsManager database and appends it
 * to the caller's list as a CityBean.
 */
package com.dradelin.db.manager;

import android.database.Cursor;

import com.dradelin.bean.CityBean;

import java.util.ArrayList;

public class CityInfoManager {

	/**
	 * Rows are appended, so existing entries stay. If DBSmsManager was never opened, query returns
	 * null, moveToNext throws, and the trace is printed, leaving the list unchanged.
	 */
	public static void getCitiesByProvinceCode(int provinceCode,
			ArrayList cityBeans) {
		Cursor c = null;
		String[] selectionArgs = new String[] { provinceCode + "" };

		try {
			c = DBSmsManager.query("t_city", null, "provinceCode=?", selectionArgs, null);
			while (c.moveToNext()) {
				CityBean cityBean = new CityBean();
				cityBean.provinceCode = c.getInt(c.getColumnIndex("provinceCode"));
				cityBean.cityCode = c.getInt(c.getColumnIndex("cityCode"));
				cityBean.cityName = c.getString(c.getColumnIndex("cityName"));
				cityBeans.add(cityBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c!=null)
			c.close();
		}

	}

}
