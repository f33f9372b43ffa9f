/*
 * Mutable picture entry with path, name, full path, size and unchecked flag.
 */
package com.dradelin.bean;

public class PictureBean {
	public boolean isChecked = false;
	public String path;
	public String name;
	public String fullPath;
	public long size;
}
