/*
 * Mutable province record of a name, null until set, and code.
 */
package com.dradelin.bean;

public class ProvinceBean {
	public String provinceName = null;
	public int provinceCode;
}
