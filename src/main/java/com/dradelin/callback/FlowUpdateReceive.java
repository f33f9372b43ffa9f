/*
 * Callback interface that passes an Intent to whatever implements onFlowUpdate.
 */
package com.dradelin.callback;

import android.content.Intent;

public interface FlowUpdateReceive {
	
	public void onFlowUpdate(Intent intent);
}
