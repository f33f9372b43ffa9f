/*
 * Reads the saved city and operator codes, opens the SMS database if needed and looks up the
 * matching query row. It then either shows a not-supported tip, or saves the reply keywords and
 * sends the query SMS.
 */
package com.dradelin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.SmsManager;

import com.dradelin.bean.SmsBean;
import com.dradelin.db.manager.DBSmsManager;
import com.dradelin.db.manager.SmsInfoManager;

/**
 * Calibrates the flow left by SMS: sends the query of the chosen city and operator and stores the
 * keywords that SmsTextUtil looks for in the operator's reply.
 */
public class AdjustFlowrateUtil {

	private Context context = null;

	public AdjustFlowrateUtil(Context context) {
		this.context = context;
	}

	public void adjustFlowrate() {
		SharedPreferences spLog = context.getApplicationContext().getSharedPreferences("log", Context.MODE_PRIVATE);
		// Both codes default to 0 when they were never saved.
		int cityCode = spLog.getInt("cityCode", 0);
		int operatorCode = spLog.getInt("operatorCode", 0);
		// PageMonitor closes the database, and an alarm may come to a process that never opened it.
		if (DBSmsManager.getSQLiteDatabase() == null) {
			DBSmsManager.init(context.getApplicationContext());
		}
		SmsBean smsBean = SmsInfoManager.getSmsByCityCodeAndCardType(cityCode, operatorCode);
		// No row for this city and operator leaves the bean's number at 0.
		if (smsBean.number == 0) {
			ToastUtil.showTips(context, "暂不支持该地区运营商的流量查询");
			return;
		}
		// commit writes synchronously, so the keywords are on disk before the query leaves and a
		// fast reply can already be matched against them.
		spLog.edit().putInt("isDefault", smsBean.isDefault)
				.putString("keyLeft", smsBean.keyLeft)
				.putString("keyTotal", smsBean.keyTotal)
				.putString("keyUsed", smsBean.keyUsed)
				.commit();
		// No sent or delivery PendingIntents are given, so the tip below shows as soon as the
		// message is handed to SmsManager.
		SmsManager.getDefault().sendTextMessage(String.valueOf(smsBean.number), null,
				smsBean.instructions, null, null);
		ToastUtil.showTips(context, "流量查询短信已发送,请稍候");
	}
}
