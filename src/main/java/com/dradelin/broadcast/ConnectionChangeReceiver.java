/*
 * On every broadcast it hands the work to a MyThread on a new background thread, passing itself so
 * the worker can read and set sendMsgStatus.
 */
package com.dradelin.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	
	private static final String TAG = "ConnectionChangeReceiver";
	/**
	 * Set to 1 by MyThread after it sends its announcement, which ends its polling loop.
	 */
	public int sendMsgStatus = 0;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			MyThread thread = new MyThread(this, context);
			thread.start();
		} catch (Exception e) {

		}
	}
}
