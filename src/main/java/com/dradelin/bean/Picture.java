/*
 * Mutable picture description holding a type constant (TOUXIANG by default), an id string, an
 * address, a name starting empty and a download address. Identity for equals and hashCode comes
 * only from picIDS, so two objects describing the same id collapse together in sets and map keys.
 */
package com.dradelin.bean;

import android.text.TextUtils;

import com.dradelin.util.Tool;

public class Picture {
	public static final int TOUXIANG = 1;
	public static final int COMMONPIC = 2;
	private int picSex = TOUXIANG;
	private String picIDS = null;
	private String picUrl = null;
	private String picName = "";
	private String downLoadUrl;
	public int getPicSex() {
		return picSex;
	}
	public void setPicSex(int picSex) {
		this.picSex = picSex;
	}
	public String getPicIDS() {
		return picIDS;
	}
	public void setPicIDS(String picIDS) {
		this.picIDS = picIDS;
	}
	/**
	 * Each read passes the stored value through Tool.getStandarUri, while the setter and toString
	 * keep the raw value.
	 */
	public String getPicUrl() {
		return Tool.getStandarUri(picUrl);
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getPicName() {
		return picName;
	}
	public void setPicName(String picName) {
		this.picName = picName;
	}
	public String getDownLoadUrl() {
		return downLoadUrl;
	}
	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}
	@Override
	public String toString() {
		return "Picture [picSex=" + picSex + ", picIDS=" + picIDS
				+ ", picUrl=" + picUrl + ", picName=" + picName
				+ ", downLoadUrl=" + downLoadUrl + "]";
	}
	/**
	 * Pictures with matching picIDS are equal, and TextUtils.equals treats two null ids as a
	 * match; when the ids differ, Object.equals applies, so only the same instance matches.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Picture && TextUtils.equals(((Picture) o).picIDS, picIDS) ? true : super.equals(o);
	}
	/**
	 * Hashes picIDS alone, with null giving 0, so it agrees with equals.
	 */
	@Override
	public int hashCode() {
		return picIDS == null ? 0 : picIDS.hashCode();
	}
}
