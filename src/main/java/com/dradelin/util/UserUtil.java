/*
 * Reads and writes user profile values in the private "user" preferences file, committing each
 * write synchronously before returning. Static helpers store and fetch the IMEI, IP and head-icon
 * strings through whatever context they are passed. Instance methods use the constructor's context
 * for name, head icon, autograph and gender, which getUserInfo returns together as a map. The
 * static head-icon string ("userHeadIcon") and the instance int ("headIcon") are separate keys, so
 * setting one does not change the other.
 */
package com.dradelin.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class UserUtil {

	/**
	 * Public shared map that this class never fills; its contents come only from callers.
	 */
	public static HashMap faceNameToDrawableId = new HashMap();
	private Context context;
	public UserUtil (Context context) {
		this.context = context;
	}

	public static void saveUserIMEI(Context context,String userIMEI){
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userImei", userIMEI);
		editor.commit();
	}
	
	public static void saveUserIP (Context context, String userIp) {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userIP", userIp);
		editor.commit();
	}

	public static void saveUserHeadIcon (Context context, String userHeadIcon) {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userHeadIcon", userHeadIcon);
		editor.commit();
	}

	public static String getUserHeadIcon (Context context) {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Returns the value saved by saveUserHeadIcon, or a fixed default string when none was
		// saved; it never reads the int stored by setUserBaseInfo.
		String headIcon = sp.getString("userHeadIcon", "2130837543");
		return headIcon;
	}

	public static String getUserIMEI (Context context) {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Falls back to a fixed built-in string when no IMEI has been saved.
		String userImei = sp.getString("userImei", "861656011582308");
		return userImei;
	}

	
	public static String getUserIP (Context context) {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Empty string when no address has been saved yet.
		String userIp = sp.getString("userIP", "");
		return userIp;
	}
	
	/**
	 * Queries SocketUtil for the current local address, saves it over any stored value and returns
	 * it, so later getUserIP calls return the refreshed value.
	 */
	public static String againGetUserIp (Context context) {
		String ip = SocketUtil.getLocalIpAddress();
		saveUserIP(context, ip);
		return ip;
	}
	
	public HashMap getUserInfo () {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		String name = sp.getString("name", null);
		String model = sp.getString("model", null);
		// The icon is stored as an int and turned into a String, so every value in the map is a
		// String; a fixed default int is used when unset.
		String headIcon = String.valueOf(sp.getInt("headIcon", 2130837543));
		String autograph = sp.getString("autograph", null);
		// Gender defaults to "男", while name, model and autograph come back null when unset; no
		// method in this class writes "model".
		String gender = sp.getString("gender", "男");
		HashMap userInfo = new HashMap();
		userInfo.put("name", name);
		userInfo.put("model", model);
		userInfo.put("headIcon", headIcon);
		userInfo.put("autograph", autograph);
		userInfo.put("gender", gender);
		return userInfo;
	}
	
	/**
	 * Writes only name and icon, leaving any stored autograph and gender untouched.
	 */
	public void setUserBaseInfo (String name, int headIcon) {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("name", name);
		editor.putInt("headIcon", headIcon);
		editor.commit();
	}
	
	public void setUserInfo (String name, int headIcon, String autograph, String gender) {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("name", name);
		editor.putInt("headIcon", headIcon);
		editor.putString("autograph", autograph);
		editor.putString("gender", gender);
		editor.commit();
	}
	
	/**
	 * Changes only autograph and gender, keeping the stored name and icon.
	 */
	public void setUserAutographAndGenderInfo (String autograph, String gender) {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("autograph", autograph);
		editor.putString("gender", gender);
		editor.commit();
	}
}
