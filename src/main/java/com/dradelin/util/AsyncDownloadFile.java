/*
 * The url, target path and notification id come from the constructor, and the execute arguments
 * are ignored.
 */
package com.dradelin.util;

import android.content.Context;
import android.os.AsyncTask;

import com.dradelin.http.SyncHttp;
import com.dradelin.service.DownloadFileService;

/**
 * Downloads one file to its save path; FileUtil.createFile shows the progress, resumes a file
 * already partly there and opens the installer for an .apk.
 */
public class AsyncDownloadFile extends AsyncTask<String, Integer, Boolean> {

	private Context context;
	private String url;
	private String savePath;
	private int notificationId;

	public AsyncDownloadFile(Context context, String url, String savePath, int notificationId) {
		this.context = context;
		this.url = url;
		this.savePath = savePath;
		this.notificationId = notificationId;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			SyncHttp.Entity entity = SyncHttp.httpGet(url, null);
			new FileUtil().createFile(context, entity.getContent(), savePath,
					entity.getContentLength(), notificationId, url);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, in the request or while writing, stops DownloadFileService.
			DownloadFileService.stopService(context);
			return false;
		}
	}
}
