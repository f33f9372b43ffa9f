/*
 * Forwards flow-update broadcasts to one optional FlowUpdateReceive listener. Callers set the
 * listener, then call registerReceiver to subscribe this instance to ACTION_FLOW_UPDATE, and later
 * unregisterReceiver on the same context. Broadcasts with another action, or arriving while no
 * listener is set, are dropped.
 */
package com.dradelin.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dradelin.callback.FlowUpdateReceive;

public class FlowUpdateBroadcastReceiver extends BroadcastReceiver {

	private IntentFilter mIntentFilter = null;

	public static final String ACTION_FLOW_UPDATE = "com.idian.flow.update";

	private FlowUpdateReceive listener = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action check guards against other actions reaching this receiver when it is also
		// declared elsewhere.
		if(intent.getAction().equals(ACTION_FLOW_UPDATE)) {
			if(listener != null) {
				listener.onFlowUpdate(intent);
			}
		}
	}

	public FlowUpdateReceive getListener() {
		return listener;
	}

	public void setListener(FlowUpdateReceive listener) {
		this.listener = listener;
	}

	public void registerReceiver(Context context) {
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ACTION_FLOW_UPDATE);
		// Priority 1000 places this receiver early among receivers of an ordered broadcast for
		// this action.
		mIntentFilter.setPriority(1000);
		context.registerReceiver(this, mIntentFilter);
	}
	
	/**
	 * Must follow registerReceiver on the same context, or Android throws
	 * IllegalArgumentException.
	 */
	public void unregisterReceiver(Context context) {
		context.unregisterReceiver(this);
	}

}
