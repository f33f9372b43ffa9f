/*
 * Registers one SmsContent observer on the SMS provider when the service is created and removes it
 * when it is destroyed, so observation lasts exactly as long as the service.
 */
package com.dradelin.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

/**
 * Watches the SMS inbox while it runs, so SmsContent can read the operator's flow replies.
 */
public class SmsBroadcastService extends Service {

	private SmsContent smsContent = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		smsContent = new SmsContent(this, new Handler());
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(smsContent);
		super.onDestroy();
	}
}
