/*
 * Shows the given text as a long-duration toast.
 */
package com.dradelin.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	
	public static void showTips(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
}
