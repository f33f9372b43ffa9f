/*
 * Mutable peer record with imei, ip, nickname and model, unselected by default.
 */
package com.dradelin.bean;

public class UserBean {
	public boolean isSelected = false;
	public String imei;
	public String ip;
	public String nickname;
	public String model;
}
