/*
 * Lets code outside a web page reuse the WebView download listener by calling onDownloadStart with
 * only the url, null for the other strings and a length of 0.
 */
package com.dradelin.util;

import android.content.Context;

import com.dradelin.callback.MyWebViewDownLoadListener;

public class AppUtil {

	/**
	 * Starts DownloadFileService for url, as a web page's download link does.
	 */
	public static void downLoad(String url, Context context) {
		new MyWebViewDownLoadListener(context).onDownloadStart(url, null, null, null, 0);
	}
}
