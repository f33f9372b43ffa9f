/*
 * Handles scheduled alarm broadcasts: only the daily adjust action triggers work, by building an
 * AdjustFlowrateUtil from the receiving context and calling adjustFlowrate. Any other action is
 * only logged.
 */
package com.dradelin.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradelin.util.AdjustFlowrateUtil;
import com.dradelin.util.MyLog;

public class AlarmReceiver extends BroadcastReceiver{
	
	private AdjustFlowrateUtil adjustFlowrateUtil = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.error("AlarmReceiver", "-------------------- alarm");
		if(intent.getAction().equals("com.dradelin.auto.adjust.everyday")) {
			MyLog.error("AlarmReceiver", "-------------------- alarm adjust");
			// A new helper is built for each matching broadcast, so the field holds only the
			// latest one.
			adjustFlowrateUtil = new AdjustFlowrateUtil(context);
			adjustFlowrateUtil.adjustFlowrate();
		}
	}
}
