/*
 * Posts and removes one status-bar notification under the fixed id 2345, so each showNotification
 * call replaces the one shown before it. The manager, notification and tap intent are cached in
 * static fields and reused across calls. Tapping opens PageMonitor as a main launcher activity in
 * a new task. clearNotification is the only member that uses the instance context, and it cancels
 * the same id.
 */
package com.dradelin.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dradelin.conveyhelper.PageMonitor;

public class LowFlowrateNotification {
	public static final int lowFlowrateNotificationId = 2345;
	
	private static String serviceName = Context.NOTIFICATION_SERVICE; 
	
	private static int iconResId = 2130837548;
	
	private Context context = null;
	
	private static NotificationManager notificationManager = null;
	
	private static Notification notification = null;
	
	private static PendingIntent contentIntent = null;
	
	public LowFlowrateNotification(Context context){
		this.context = context;
	}
	
	public static void showNotification(Context context, String tickerText, String title, String content){
		if(notificationManager==null){
			notificationManager = (NotificationManager) context
					.getSystemService(serviceName);
		}
		long when = System.currentTimeMillis();
		if(notification==null){
			notification = new Notification();
			notification.tickerText = tickerText;
			notification.icon = iconResId;
			notification.when = when;
		}
		if(contentIntent==null){
			Intent notificationIntent = new Intent(context, PageMonitor.class);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			// The intent is built once, with request code 0 and no flags, and every later call
			// reuses it.
			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		}
		
		// Icon, ticker and time are read from the cached notification, which the first call fills
		// and each rebuild carries forward. So ticker text and time keep their first-call values,
		// while title and content change on every call.
		notification = new Notification.Builder(context).setSmallIcon(notification.icon)
				.setTicker(notification.tickerText).setWhen(notification.when)
				.setContentTitle(title).setContentText(content).setContentIntent(contentIntent).build();
		// Tapping dismisses the notification, and the default sound plays.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		
		if(notificationManager!=null)
			notificationManager.notify(lowFlowrateNotificationId, notification);
	}
	
	public void clearNotification(){
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(lowFlowrateNotificationId);
	}
}
