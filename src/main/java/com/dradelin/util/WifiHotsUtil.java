/*
 * Turns a Wi-Fi hotspot on or off by calling WifiManager's hidden setWifiApEnabled through
 * reflection. It builds a WPA-PSK configuration whose password is the static preSharedKey.
 * setWifiSSID also copies the SSID and BSSID into an mWifiApProfile object when the configuration
 * carries one. Station Wi-Fi is switched opposite to the hotspot, and HotsHasStart records the
 * requested state.
 */
package com.dradelin.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WifiHotsUtil {
	private static final String TAG = "WifiHotsUtil";
	public static String prifixName = "idian_";
	public static String prifixModel = "_m_";
	public static String preSharedKey = "myconvey";
	public static boolean HotsHasStart = false;

	public static boolean setWifiApEnabled(Context context,
			String userName, WifiManager mWifimanager, boolean enabled) {
		boolean result = false;
		// Set before the attempt, so it reflects what was requested, not whether the call
		// succeeded.
		HotsHasStart = enabled;
		

		// if the hotspot is being turned on, turn WiFi off

		if (enabled) {
			// Station Wi-Fi is switched off before enabling the hotspot and back on when disabling
			// it.
			mWifimanager.setWifiEnabled(false);
		} else {
			mWifimanager.setWifiEnabled(true);
		}

		try {
			WifiConfiguration netConfig = new WifiConfiguration();

			String model = android.os.Build.MODEL;
			// SSID is the prefix, the user name, "_m_" and the device model concatenated.
			netConfig.SSID = prifixName + userName + prifixModel + model;
			netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

			netConfig.preSharedKey = preSharedKey;
			MyLog.error(TAG, "create ap SSID = " + netConfig.SSID);

			// Its boolean result is ignored; the reflective call below runs either way.
			setWifiSSID(netConfig);

			// Any reflection failure, from a missing method to an invocation error, is printed and
			// leaves result false.
			Method method = mWifimanager.getClass().getMethod(
					"setWifiApEnabled", WifiConfiguration.class, boolean.class);
			result = (Boolean) method.invoke(mWifimanager, netConfig, enabled);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * set wifi ssid
	 */
	private static boolean setWifiSSID(WifiConfiguration configuration) {
		boolean result = true;
		try {
			Field field = WifiConfiguration.class
					.getDeclaredField("mWifiApProfile");
			field.setAccessible(true);
			Object apProfile = field.get(configuration);
			field.setAccessible(false);
			// Only configurations that carry this profile object are changed; otherwise nothing is
			// written and true is returned.
			if (apProfile != null) {

				Field profileField = apProfile.getClass().getDeclaredField("SSID");
				profileField.setAccessible(true);
				profileField.set(apProfile, configuration.SSID);
				profileField.setAccessible(false);

				profileField = apProfile.getClass().getDeclaredField("BSSID");
				profileField.setAccessible(true);
				profileField.set(apProfile, configuration.BSSID);
				profileField.setAccessible(false);

				profileField = apProfile.getClass().getDeclaredField("dhcpEnable");
				profileField.setAccessible(true);
				// dhcpEnable is set to 1 on the profile alongside the copied SSID and BSSID.
				profileField.setInt(apProfile, 1);
				profileField.setAccessible(false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = false;
		}

		return result;
	}

}
