/*
 * Mutable record of an application's name, package, version, icon, size, update time and source
 * directory, plus a selection flag starting false.
 */
package com.dradelin.bean;

import android.graphics.drawable.Drawable;

public class AppInfoBean {
	public boolean isChecked = false;
	public String appName;
	public String packageName;
	public String appVersionName;
	public int appVersionCode;
	public Drawable appIcon;
	public long appSize;
	public long appLastUpdateTime;
	public String appSourceDir;
}
