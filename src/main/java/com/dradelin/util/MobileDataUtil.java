/*
 * Switches mobile data through hidden platform methods reached by reflection. setMobileDataEnabled
 * reads the ConnectivityManager's private mService field and calls its
 * setMobileDataEnabled(boolean) with the requested state. setMobileEnabled toggles instead: it
 * obtains the ITelephony object, disables data when the data state is connected and enables it
 * otherwise. Both methods print and ignore any failure, such as a missing field or method or a
 * refused call, so the caller gets no sign of success.
 */
package com.dradelin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MobileDataUtil {
	public static void setMobileDataEnabled(Context context,
			boolean isEnabled) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class cmClass = Class.forName(connectivityManager.getClass()
					.getName());
			Field field = cmClass.getDeclaredField("mService");
			field.setAccessible(true);
			Object object = field.get(connectivityManager);
			cmClass = Class.forName(object.getClass().getName());
			Method method = cmClass.getDeclaredMethod("setMobileDataEnabled",
					Boolean.TYPE);
			method.setAccessible(true);
			method.invoke(object, isEnabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setMobileEnabled(Context context){
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int state = telephonyManager.getDataState();
		try {
			// Only DATA_CONNECTED counts as on, so connecting or suspended states lead to
			// enabling.
			final boolean isClose = state == TelephonyManager.DATA_CONNECTED;
			Method getITelephony = Class.forName(
					telephonyManager.getClass().getName()).getDeclaredMethod(
					"getITelephony");
			getITelephony.setAccessible(true);
			Object iTelephony = getITelephony.invoke(telephonyManager);
			Class iTelephonyClass = Class.forName(iTelephony.getClass().getName());
			Method enableable = null;
			if (isClose) {
				enableable = iTelephonyClass.getDeclaredMethod("disableDataConnectivity");
			} else {
				enableable = iTelephonyClass.getDeclaredMethod("enableDataConnectivity");
			}
			enableable.setAccessible(true);
			enableable.invoke(iTelephony);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
