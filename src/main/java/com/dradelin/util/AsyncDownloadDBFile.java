/*
 * Takes the url as the first execute argument, fetches it without a range and streams it to
 * AppData.CURRENT_APP_PATH through the static FileUtil.createFile; the result is true only when no
 * exception occurs.
 */
package com.dradelin.util;

import android.os.AsyncTask;

import com.dradelin.constants.AppData;
import com.dradelin.db.manager.DBSmsManager;
import com.dradelin.http.SyncHttp;

import java.io.InputStream;

/**
 * Downloads a new SMS database and writes it over sms.db, the database closed first.
 */
public class AsyncDownloadDBFile extends AsyncTask<String, Integer, Boolean> {

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			InputStream is = SyncHttp.httpGet(params[0], null).getContent();
			// Closed only after the request succeeded, so a failed fetch leaves the open database
			// untouched; it must be closed before its file is overwritten.
			DBSmsManager.closeDataBase();
			FileUtil.createFile(is, AppData.CURRENT_APP_PATH);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
