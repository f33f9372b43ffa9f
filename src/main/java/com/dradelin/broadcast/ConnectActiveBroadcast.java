/*
 * Starts MonitorService through the application context on any broadcast it receives, unless the
 * monitor option in the FLOW_OPTION preferences is saved as false. A missing option reads as true,
 * so monitoring starts until the user turns it off.
 */
package com.dradelin.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dradelin.service.MonitorService;

public class ConnectActiveBroadcast extends BroadcastReceiver {

	private Context context = null;

	private void startFlowService() {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences("FLOW_OPTION", Activity.MODE_PRIVATE);
		Boolean isSelected = sp.getBoolean("monitor", true);
		if (!isSelected)
			return;
		Intent intentFlow = new Intent(context.getApplicationContext(),
				MonitorService.class);
		intentFlow.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// If the service is already running, Android delivers another start command to it rather
		// than creating a second instance.
		context.getApplicationContext().startService(intentFlow);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored first because startFlowService reads the context from this field rather than
		// taking a parameter.
		this.context = context;
		startFlowService();
	}
}
