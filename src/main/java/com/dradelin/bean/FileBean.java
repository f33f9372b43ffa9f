/*
 * Holds only a public selection flag, which starts false.
 */
package com.dradelin.bean;

public class FileBean {
	public boolean isChecked = false;
}
