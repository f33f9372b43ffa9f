/*
 * Reads the icon of an .apk file that need not be installed, through PackageManager's archive
 * parsing.
 */
package com.dradelin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class ApkFileUtil {

	/**
	 * The icon inside the .apk file at apkPath, or null when the file can't be read as a package.
	 */
	public static Drawable getApkDrawableIcon(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo appInfo = info.applicationInfo;
		// Archive info comes without a source path; pointing both paths at the file lets loadIcon
		// read the icon from that archive's resources.
		appInfo.sourceDir = apkPath;
		appInfo.publicSourceDir = apkPath;
		return appInfo.loadIcon(pm);
	}
}
