/*
 * Two package helpers: the instance method asks PackageManager for an installed version, and the
 * static one starts the system installer for a file.
 */
package com.dradelin.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class ApkUtil {

	private Context context;

	public ApkUtil(Context context) {
		this.context = context;
	}

	/**
	 * The installed version code of the package, or -1 when it is not installed.
	 */
	public int getApkVersionCode(String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * Opens the package installer for the .apk file at apkPath.
	 */
	public static void installApkIntent(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Required when context is a service or the application, which can start activities only
		// in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The data is a file Uri with the package-archive MIME type that package installers
		// register for.
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
