/*
 * Handles JPush broadcasts in two steps: it first parses the custom JSON extra into what, url and
 * picUrl, then branches on the intent action. Registration and plain notification events are only
 * logged. A custom message of type 7 opens PagePush, and an opened notification launches
 * PageWebView for type 1 or MainActivity otherwise. The parsed fields carry the payload from the
 * parsing step to the action branches.
 */
package com.dradelin.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.dradelin.conveyhelper.MainActivity;
import com.dradelin.conveyhelper.PagePush;
import com.dradelin.conveyhelper.PageWebView;
import com.dradelin.util.MyLog;

import org.json.JSONObject;

public class JPushNotificationReceiver extends BroadcastReceiver {

	private static final String TAG = "JPushNotificationReceiver";
	private static final int WEB = 1;
	private static final int TYPE_PLUG_PAGE = 7;
	
	/**
	 * Starts at -1 and is changed only when a payload parses, so with no extra every branch falls
	 * to its default.
	 */
	private int what = -1;
	private String url = null;
	private String picUrl = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		// 没有附加数据时用空的Bundle
		Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		MyLog.debug(TAG, "onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));
		
		if (bundle != null) {
			String extratStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (extratStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(extratStr);
					// getInt throws when what is missing or not numeric; the catch below swallows
					// it, leaving the values already in the fields.
					what = jsonObj.getInt("what");
					switch (what) {
					case WEB:
						url = jsonObj.optString("url");
						break;
						
					// optString returns an empty string for an absent key, so for example
					// {"what":7,"url":"u"} sets url to "u" and picUrl to "".
					case TYPE_PLUG_PAGE:
						url = jsonObj.optString("url");
						picUrl = jsonObj.optString("picUrl");
						break;

					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			MyLog.debug(TAG,
					"接收Registration Id : "
							+ bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			MyLog.debug(TAG,
					"接收UnRegistration Id : "
							+ bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			MyLog.debug(TAG,
					"接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
			// Only type 7 reacts to a custom message; types 1 and -1 are just logged here.
			if (what == TYPE_PLUG_PAGE) {
				showPlug(context);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			MyLog.debug(TAG, "接收到推送下来的通知");
			
			MyLog.debug(TAG,
					"接收到推送下来的通知的ID: "
							+ bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			MyLog.debug(TAG, "用户点击打开了通知");
			
			Intent intentToOpen = new Intent(Intent.ACTION_MAIN);
			// 用于匹配应用程序入口
			intentToOpen.addCategory(Intent.CATEGORY_LAUNCHER);
			// when has a intent object outside the activity, must add this flag.
			intentToOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Only type 1 opens the web page with its url; type 7, other types and an unparsed -1
			// all open MainActivity.
			switch (what) {
			case WEB:
				intentToOpen.setClass(context, PageWebView.class);
				intentToOpen.putExtra("url", url);
				break;

			default:
				intentToOpen.setClass(context, MainActivity.class);
				break;
			}

			context.startActivity(intentToOpen);
		} else {
			MyLog.debug(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Each key goes on its own line prefixed by a newline, so an empty bundle yields an empty
		// string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, so it is read with getInt; getString would
			// give null for it, and does so for other non-String values too.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	private void showPlug(Context context) {
		Intent intent = new Intent();
		// The receiver context is not an activity, so starting PagePush needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("push_game_download_url", url);
		intent.putExtra("push_game_pic_url", picUrl);
		intent.setClass(context, PagePush.class);
		context.startActivity(intent);
	}
	

}
