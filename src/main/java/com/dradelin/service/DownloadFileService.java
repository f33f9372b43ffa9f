/*
 * Downloads a file in the background and shows its progress in a notification. onHandleIntent runs
 * on the IntentService worker thread and blocks in waitFor until the download task ends. The
 * download tasks report back through the static sendMsg methods. These post to uiHandler, which
 * applies START, REFURBISH, FINISH and STOP codes to the service's DownloadNotification on the
 * main thread. The DownloadNotification and notificationId fields are shared between the two
 * threads. uiHandler only exists between onCreate and onDestroy.
 */
package com.dradelin.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dradelin.constants.AppData;
import com.dradelin.util.AsyncDownloadDBFile;
import com.dradelin.util.AsyncDownloadFile;
import com.dradelin.util.DownloadNotification;
import com.dradelin.util.ToastUtil;

/**
 *下载文件用到的服务
 */
public class DownloadFileService extends IntentService {// 继承IntentService类
	
	/**停止服务*/
	public static final int STOP_SERVICE  = 100;
	/**开始下载*/
	public static final int START_DOWNLOAD = 101;
	/**下载完成*/
	public static final int FINISH_DOWNLOAD = 102;
	/**刷新界面*/
	public static final int REFURBISH_DOWNLOAD = 103;
	/**清除所有通知*/
	public static final int CLEAR_DOWNLOAD_NOTIFICATION = 104;
	
	/**
	 * Static so the download tasks can reach it through sendMsg without holding the service. It is
	 * set in onCreate and cleared in onDestroy, so messages sent outside that time are dropped silently.
	 */
	private static UIHandler uiHandler = null;
	
	/**
	 * Static, so each intent overwrites them; url is set for every intent, but savePath and
	 * fileName only on the file branch.
	 */
	private static String url = null;//下载文件的网址
	private static String savePath = null;//下载文件保存路径
	
	private static String fileName = null;//下载文件的名字
	
	/**
	 * The system needs a public no-argument constructor; the string passed up names the worker
	 * thread.
	 */
	public DownloadFileService() {// 必须实现无参构造函数
		super("");
	}
	
	public static void sendMsg(int msgType) {
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(msgType);
		}
	}
	
	/**
	 * The progress goes in arg1, which the REFURBISH_DOWNLOAD case passes to updateNotification.
	 */
	public static void sendMsg(int msgType, int progressRate) {
		if (uiHandler != null) {
			Message msg = new Message();
			msg.what = msgType;
			msg.arg1 = progressRate;
			uiHandler.sendMessage(msg);
		}
	}
	
	final void showTip(String tip) {
		ToastUtil.showTips(getApplicationContext(), tip);
	}
	
	/**
	 * Posts STOP_SERVICE so the handler clears notifications and calls stopSelf, then also stops
	 * the service through the context; exceptions are only printed.
	 */
	public static void stopService(Context context) {
		try {
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(STOP_SERVICE);
			}
			context.stopService(new Intent(context, DownloadFileService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 

	@Override
	public void onCreate() {
		super.onCreate();
		// Built on the main thread, so handleMessage runs there while onHandleIntent keeps its
		// worker thread blocked.
		uiHandler = new UIHandler(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (downloadNotification != null) {
			downloadNotification.clearAllNotifications();
		}
		// 释放静态handler, 之后的消息不再作用于已销毁的服务
		uiHandler.removeCallbacksAndMessages(null);
		uiHandler = null;
		Log.e("DownloadService", "---- service destroy");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents are handled one at a time, so a second download waits until the first task's get
		// returns.
		url = intent.getStringExtra("url");// 获得参数
		if (url.equals(AppData.DATABASE_DOWNLOAD_URL)) {
			// This branch creates no DownloadNotification.
			waitFor(new AsyncDownloadDBFile().execute(AppData.DATABASE_DOWNLOAD_URL));
		} else {
			savePath = intent.getStringExtra("savePath");
			// The current notificationId is the default, so an intent without the extra reuses the
			// previous id.
			notificationId = intent.getIntExtra("notificationId", notificationId);
			// For "/sdcard/app/a.apk" this gives "a.apk"; without a "/", lastIndexOf returns -1
			// and the whole path is kept.
			fileName = savePath.substring(savePath.lastIndexOf("/") + 1, savePath.length());
			// 创建下载通知Notification
			downloadNotification = new DownloadNotification(this, fileName, notificationId);
			waitFor(new AsyncDownloadFile(DownloadFileService.this, url, savePath, notificationId).execute(url));// 执行AsyncTask任务
		}
	}

	/**
	 * Keeps onHandleIntent, and so the service and its notification, alive until the download ends.
	 */
	private static void waitFor(AsyncTask<String, Integer, Boolean> task) {
		try {
			task.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	DownloadNotification downloadNotification = null;
	int notificationId = 0;

	static class UIHandler extends Handler {
		final DownloadFileService service;
		
		UIHandler(DownloadFileService service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DownloadFileService.START_DOWNLOAD:
				service.showTip("开始下载");
				service.downloadNotification.createNotification(service.notificationId);
				break;
			case DownloadFileService.FINISH_DOWNLOAD:
				service.showTip("下载完成");
				service.downloadNotification.clearNotification(service.notificationId);
				break;
			case DownloadFileService.REFURBISH_DOWNLOAD:
				int progressRate = msg.arg1;
				service.downloadNotification.updateNotification(progressRate, service.notificationId);
				break;
			case DownloadFileService.STOP_SERVICE:
				try {
					if (service.downloadNotification != null) {
						// 0 is the field's initial value; a single notification is cleared only
						// for a non-zero id before all are cleared.
						if (service.notificationId != 0) {
							service.downloadNotification.clearNotification(service.notificationId);
						}
						service.downloadNotification.clearAllNotifications();
					}
					service.stopSelf();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DownloadFileService.CLEAR_DOWNLOAD_NOTIFICATION:
				service.downloadNotification.clearAllNotifications();
				break;
			}
		}
		
	}
}
