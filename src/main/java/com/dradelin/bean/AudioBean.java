/*
 * Mutable audio entry holding name, full path and size, initially unchecked.
 */
package com.dradelin.bean;

public class AudioBean {
	public boolean isChecked = false;
	public String name;
	public String fullPath;
	public long size;
}
