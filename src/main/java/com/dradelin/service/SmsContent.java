/*
 * Watches the SMS inbox and saves newly arrived messages that report remaining data. The
 * constructor records the inbox row count as a baseline. Each onChange re-queries the inbox newest
 * first and inspects the top row only when the count has grown. The count is then set to the new
 * size, so deletions lower the baseline too.
 */
package com.dradelin.service;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.dradelin.util.MyLog;
import com.dradelin.util.SmsTextUtil;

public class SmsContent extends ContentObserver {
	private static final String TAG = "SmsContent";
	private Cursor cursor = null;
	private Context context = null;
	private int count = 0;

	public SmsContent(Context context, Handler handler) {
		super(handler);
		MyLog.error(TAG, "------ SmsContent");
		this.context = context;
		cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "_id", "address", "body", "read", "thread_id" }, null, null, "date desc");
		count = cursor.getCount();
		cursor.close();
		MyLog.error(TAG, "------- count = " + count);
	}

	private void readSmsInbox() {
		MyLog.error(TAG, "--------SmsContent  onChange");
		// 读取收件箱中的短信
		Cursor cursor = context.getContentResolver().query(
				Uri.parse("content://sms/inbox"),
				new String[] { "_id", "address", "body", "date" }, null, null, "date desc");
		if (cursor != null) {
			int size = cursor.getCount();
			MyLog.error(TAG, "----------- size = " + size);
			// Only the newest message is examined, even if several arrived since the last change.
			if (size > count) {
				cursor.moveToFirst();
				MyLog.error(TAG, "------ 1");
				if (cursor.isFirst()) {
					MyLog.error(TAG, "----- 2");
					int indexId = cursor.getColumnIndex("_id");
					int indexNumber = cursor.getColumnIndex("address");
					int indexBody = cursor.getColumnIndex("body");
					String id = cursor.getString(indexId);
					String phoneNumber = cursor.getString(indexNumber);
					String body = cursor.getString(indexBody);
					MyLog.error(TAG, "-------- id = " + id);
					MyLog.error(TAG, "-------- body = " + body);
					String msg = SmsTextUtil.getMsg(body);
					// 只保存剩余流量的短信内容
					if (body.contains("流量") && (msg != null && !msg.equals(""))) {
						SmsTextUtil.saveInterceptContent(context, phoneNumber, body);
						MyLog.error(TAG, "--------- 已经读");
						MyLog.error(TAG, "读到的短信为：\n id = " + id + "\n address = " + phoneNumber + "\n body = " + body);
					}
				}
			}
			// Updated even when nothing was saved, so the next change is compared against the
			// current size.
			count = size;
			cursor.close();
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		MyLog.error(TAG, "--------SmsContent  onChange");
		readSmsInbox();
	}

}
