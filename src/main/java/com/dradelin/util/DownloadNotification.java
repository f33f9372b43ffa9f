/*
 * Shows one download's progress in a notification with a custom layout. The constructor builds a
 * single Notification and its RemoteViews once. showNotification and updateNotification post that
 * same object, either under the constructor's id or under the id passed in. After
 * clearAllNotifications drops the manager, posting and clearing silently do nothing.
 */
package com.dradelin.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.dradelin.conveyhelper.R;

public class DownloadNotification {
	private Context context = null;
	private final String notificationService = Context.NOTIFICATION_SERVICE;
	private String fileName = null;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private int icon = 0;
	/**
	 * The only constructor overwrites this default.
	 */
	private int notificationId = 100000;

	public DownloadNotification(Context context,String fileName,int notificationId){
		this.context = context;
		this.fileName = fileName;
		this.notificationId = notificationId;
		notificationManager = (NotificationManager) this.context.getApplicationContext().getSystemService(notificationService);
		icon = R.drawable.notify_icon;
		notification = new Notification(icon,"开始下载："+fileName,System.currentTimeMillis());
		notification.contentView = new RemoteViews(context.getPackageName(),R.layout.notification_item);
		notification.contentView.setImageViewResource(R.id.notify_logo_img, icon);
		notification.contentView.setTextViewText(R.id.notify_title_txt, "正在下载 " + fileName);
		// The bar's maximum is 100, so callers pass percent as 0 to 100.
		notification.contentView.setProgressBar(R.id.download_pross_bar, 100, 0, false);
	}


	public void clearAllNotifications(){
		if(notificationManager != null){
			try{
				notificationManager.cancelAll();	
				// Nulling the manager turns every later post or clear on this instance into a
				// no-op.
				notificationManager = null;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	public void clearNotification(int id){
		if(notificationManager!=null){
			try{
				notificationManager.cancel(id);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Posting under an id that is already showing replaces that notification.
	 */
	public void createNotification(int id){
		if(notificationManager != null && notification != null){
			notificationManager.notify(id, notification);
		}
	}
	public void showNotification(){
		if(notificationManager != null && notification != null){
			notificationManager.notify(notificationId, notification);
		}
	}
	public void updateNotification(int percent,int id){
		// notification is set in the constructor, so only contentView is checked. For percent 37,
		// the text reads "37%" and the bar sits at 37 of 100 before reposting under id.
		if(notification.contentView != null){
			notification.contentView.setTextViewText(R.id.notify_title_txt, "正在下载 " + fileName);
			notification.contentView.setTextViewText(R.id.notify_percent_txt, percent + "%");
			notification.contentView.setProgressBar(R.id.download_pross_bar, 100, percent, false);
			createNotification(id);
		}
	}
}
