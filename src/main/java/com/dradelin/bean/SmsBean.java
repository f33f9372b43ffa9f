/*
 * Mutable record of three key strings, a default marker starting 0, code, number and instructions.
 */
package com.dradelin.bean;

public class SmsBean {
	public String keyLeft;
	public String keyTotal;
	public String keyUsed;
	public int isDefault = 0;
	public int cityCode;
	public int number;
	public String instructions;
}
