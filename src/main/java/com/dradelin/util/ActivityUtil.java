/*
 * Starts the given activity class from any context with a bare explicit intent and no extras.
 */
package com.dradelin.util;

import android.content.Context;
import android.content.Intent;

public class ActivityUtil {

	public static void gotoActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		context.startActivity(intent);
	}
}
