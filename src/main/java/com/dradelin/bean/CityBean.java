/*
 * Mutable city record holding its name, its code and its province's code.
 */
package com.dradelin.bean;

public class CityBean {
	public String cityName = null;
	public int cityCode;
	public int provinceCode;
}
