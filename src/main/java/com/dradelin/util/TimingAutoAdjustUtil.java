/*
 * Sets and cancels a daily repeating broadcast alarm, identified by its action and request code.
 * The AlarmManager is fetched on first use and kept for later calls.
 */
package com.dradelin.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class TimingAutoAdjustUtil {
	private final String TAG = "TimingAutoAdjustUtil";
	private Context context = null;
	private AlarmManager alarmManager = null;
	
	public TimingAutoAdjustUtil(Context context) {
		this.context = context;
	}
	
	/**
	 * Targets today at hour:minute:00.000, or tomorrow if that moment has passed. Called at 15:00
	 * with hour 8, the first broadcast is at 08:00 the next day and then every 24 hours, waking
	 * the device.
	 */
	public void startAutoAdjustEveryDay(String action, int requestCode, int hour, int minute) {
		if (alarmManager == null) {
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		int intervalMillis = 24*60*60*1000;
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTimeInMillis(System.currentTimeMillis());
		Calendar calendarAlarmTime = Calendar.getInstance();
		calendarAlarmTime.setTimeInMillis(System.currentTimeMillis());
		calendarAlarmTime.set(Calendar.HOUR_OF_DAY, hour);
		calendarAlarmTime.set(Calendar.MINUTE, minute);
		calendarAlarmTime.set(Calendar.SECOND, 0);
		calendarAlarmTime.set(Calendar.MILLISECOND, 0);
		if (currentTime.getTimeInMillis() > calendarAlarmTime.getTimeInMillis()) {
			// Calendar is lenient by default, so moving past the last day of the year rolls into
			// January of the next year.
			calendarAlarmTime.set(Calendar.DAY_OF_YEAR, calendarAlarmTime.get(Calendar.DAY_OF_YEAR) + 1);
		}

		Intent intent = new Intent();
		intent.setAction(action);
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, 0);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarAlarmTime.getTimeInMillis(), intervalMillis, sender);
		MyLog.debug(TAG, "--startAutoAdjustEveryDay");
	}
	
	/**
	 * Cancels only an alarm set with the same action and request code, since the PendingIntent is
	 * rebuilt from those two values to match the one passed to setRepeating.
	 */
	public void stopAutoAdjustEveryDay(String action, int requestCode) {
		if (alarmManager == null) {
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		
		Intent intent = new Intent();
		intent.setAction(action);
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, 0);
		alarmManager.cancel(sender);
		MyLog.debug(TAG, "--stopAutoAdjustEveryDay");
	}
}
