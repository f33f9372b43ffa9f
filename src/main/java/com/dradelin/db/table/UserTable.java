/*
 * Defines the user table name, its four columns, and the SQL to create or drop the table.
 */
package com.dradelin.db.table;

/***
 * 用户表
 */
public class UserTable {
	public static final String TABLE_NAME = "tb_user";
	public static final String IP = "ip";
	/**
	 * Code refers to this constant as IMEI, but the stored column name is drive_mac, and raw SQL
	 * must use that name.
	 */
	public static final String IMEI = "drive_mac";
	public static final String NICKNAME = "nickname";
	public static final String MODEL = "model";
	public static final String DROP_TABLE = " DROP TABLE IF EXISTS " + TABLE_NAME;
	/**
	 * Every column is TEXT with no key or unique constraint, so one ip or nickname may sit on
	 * several rows. "if not exists" turns a repeat create into a no-op.
	 */
	public static final String CREATE_TABLE = "create table  if not exists " + TABLE_NAME +" ("
			+ IP + " TEXT,"
			+ IMEI + " TEXT,"
			+ NICKNAME + " TEXT,"
			+ MODEL +" TEXT" 
			+ ")";
	

	public UserTable() {

	}
}
