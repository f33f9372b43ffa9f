/*
 * Stand-in for the Umeng analytics SDK, which no registry serves. There is no analytics server:
 * the page and error reports are dropped, and online config only arrives when something (a test)
 * hands it to deliverOnlineConfig.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

public class MobclickAgent {

	private static UmengOnlineConfigureListener onlineConfigureListener = null;

	private MobclickAgent() {
	}

	public static void onError(Context context) {
	}

	/**
	 * Umeng times each session from onResume to onPause; here neither call records anything.
	 */
	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	/**
	 * There is no server to ask, so this fetches nothing.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	public static synchronized void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		onlineConfigureListener = listener;
	}

	/**
	 * Hands a config to the listener last set, on the calling thread; does nothing if none is set.
	 */
	public static void deliverOnlineConfig(JSONObject config) {
		UmengOnlineConfigureListener listener;
		synchronized (MobclickAgent.class) {
			listener = onlineConfigureListener;
		}
		if (listener != null) {
			listener.onDataReceived(config);
		}
	}
}
