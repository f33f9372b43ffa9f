/*
 * Thin pass-through to android.util.Log at debug and error level.
 */
package com.dradelin.util;

import android.util.Log;

public class MyLog {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
