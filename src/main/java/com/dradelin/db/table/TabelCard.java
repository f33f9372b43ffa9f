/*
 * Holds the names of six card tables and the column keys used with them, so SQL and content values
 * share one spelling.
 */
package com.dradelin.db.table;

/***
 * 卡表
 */
public class TabelCard {
	
	/**
	 * left, used and total name column keys; this class builds no schema for them.
	 */
	public static final String KEY_LEFT = "left";
	public static final String KEY_USED  = "used";
	public static final String KEY_TOTAL = "total";
	public static final String CITY_CODE = "cityCode";
	public static final String NUMBER = "number";
	public static final String IS_DEFAULT = "isDefault";
	
	public static final String INSTRUCTIONS = "instructions";
	
	/***
	 * 移动卡余额表
	 */
	public static final String TABLE_MZONE = "t_mzone";
	
	/***
	 * 电信卡余额表
	 */ 
	public static final String TABLE_TELECOM = "t_telecom";
	
	/***
	 * 联通2G卡表
	 */ 
	public static final String TABLE_UNICOM_TWO = "t_unicom_two";
	
	/***
	 * 联通3G卡表
	 */ 
	public static final String TABLE_UNICOM_THREE = "t_unicom_three";
	
	/***
	 * GSM卡表
	 */ 
	public static final String TABLE_GSM = "t_gsm";

	/***
	 * EASY OWN卡表
	 */ 
	public static final String TABLE_EASYOWN = "t_easyown";

	
	/**
	 * Only static constants are used, so an instance carries no state.
	 */
	public TabelCard() {
	}
}
