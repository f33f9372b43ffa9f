/*
 * Reads incoming SMS PDUs from the broadcast, joins their bodies into one text and logs it. The
 * text is stored through SmsTextUtil.saveInterceptContent only when it contains the keyword and
 * SmsTextUtil.getMsg extracts a non-empty message from it. Boot-completed broadcasts bypass
 * parsing.
 */
package com.dradelin.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.dradelin.util.SmsTextUtil;

public class SmsBroadcastReceiver extends BroadcastReceiver {
	
	private Context context = null;

	@SuppressWarnings("deprecation")
	private void getSmsContent(Intent intent) {
		try {
			Bundle bundle = intent.getExtras();
			// "pdus" holds one byte array per message part.
			Object[] smsData = (Object[]) bundle.get("pdus");
			SmsMessage[] sms = new SmsMessage[smsData.length];

			String sender = null;
			String body = "";

			// Parts are concatenated in order into one body, while sender ends up as the last
			// part's address.
			for (int i = 0; i < smsData.length; i++) {
				sms[i] = SmsMessage.createFromPdu((byte[]) smsData[i]);
				sender = sms[i].getOriginatingAddress();
				body += sms[i].getMessageBody();
			}
			
			if(body != null) {
				Log.e("smsReceiver", "------------来自:" + sender 
					+ ", 短信内容:" + body);
				String msg = SmsTextUtil.getMsg(body);
				// Both conditions are needed: the keyword must appear and getMsg must return
				// neither null nor an empty string.
				if(body.contains("流量") && msg != null && !msg.equals("")) {
					SmsTextUtil.saveInterceptContent(context, sender, body);
				}
			}

		} catch (Exception e) {
			// Missing extras or a broadcast without pdus raise an exception here, which is printed
			// and otherwise ignored.
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field because getSmsContent needs it for saveInterceptContent.
		this.context = context;
		// Any action other than boot completed is treated as an SMS delivery.
		if(!intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			getSmsContent(intent);
		}
	}
}
