/*
 * Names the city table and its city code, province code and city name columns.
 */
package com.dradelin.db.table;

/***
 * 城市电话属于表
 */
public class TabelCity {
	
	public static final String TABLE_NAME = "t_city";
	public static final String CITY_CODE = "cityCode";
	public static final String PROVINCE_CODE = "provinceCode";
	public static final String CITY_NAME = "cityName";
	
	public TabelCity() {

	}
}
