/*
 * Handles WebView download requests. It takes a file name from the URL and picks a save folder on
 * external storage or in app storage. When free space covers the reported length, it starts
 * DownloadFileService with the URL, target path and a notification id. Each call overwrites the
 * instance fields, so they hold only the latest request.
 */
package com.dradelin.callback;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.dradelin.constants.AppData;
import com.dradelin.service.DownloadFileService;
import com.dradelin.util.FileUtil;

public class MyWebViewDownLoadListener implements DownloadListener {

	private Context mContext = null;
	private String savePath = null;
	private String fileName = null;
	private long availableSize = 0;
	private int notificationId = 0;

	private static final String TAG = "MyWebViewDownLoadListener";

	public MyWebViewDownLoadListener(Context context) {
		mContext = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {

		try {
			Intent intent = new Intent(mContext, DownloadFileService.class);

			// The name is the last part of the path, without the query string and the ending "/"
			String path = url.replaceFirst("/*(\\?.*)?$", "");
			fileName = path.substring(path.lastIndexOf("/"), path.length());
			// Both branches set savePath and availableSize from the same storage, so the space
			// check below measures the place the file will be written.
			if (FileUtil.isSdRun()) {
				savePath = AppData.sdCardDir + fileName;
				availableSize = FileUtil.getSDCardAvailableSize();
			} else {
				savePath = mContext.getFilesDir().toString() + fileName;
				availableSize = FileUtil.getRomAvailableSize();
			}
			// Equal sizes pass; when space is short only a toast is shown and no service is
			// started.
			if (availableSize >= contentLength) {

				String ms = String.valueOf(System.currentTimeMillis());
				int len = ms.length();
				// Uses the last five digits of the current millisecond time, so the id lies in
				// 0..99999; a time ending in 12345 gives 12345.
				notificationId = Integer.parseInt(ms.substring((len - 5), len));

				Log.e(TAG, "---- start down");
				// The service receives the URL, target path and notification id under the extra
				// keys "url", "savePath" and "notificationId".
				intent.putExtra("url", url);
				intent.putExtra("savePath", savePath);
				intent.putExtra("notificationId", notificationId);
				mContext.startService(intent);
			} else {
				Toast.makeText(mContext, "存储空间不足.", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			// Any exception ends the request here without starting the service, for example
			// substring failing on a path that contains no "/".
			e.printStackTrace();
		}
	}
}
