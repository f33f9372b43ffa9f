/*
 * Stand-in for the Umeng update SDK, which no registry serves. There is no update server, so
 * every check answers "no update" (status 1, null response). The answer goes to the listener on
 * the calling thread: at once if a listener is set when update() is called, otherwise to the next
 * listener set. One answer per check.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener updateListener = null;
	private static int pendingChecks = 0;

	private UmengUpdateAgent() {
	}

	public static void update(Context context) {
		synchronized (UmengUpdateAgent.class) {
			pendingChecks++;
		}
		answerPendingChecks();
	}

	/**
	 * Never an update, so there is no popup to allow or forbid.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	/**
	 * No network is used, so the choice of network does not matter.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		synchronized (UmengUpdateAgent.class) {
			updateListener = listener;
		}
		answerPendingChecks();
	}

	/**
	 * Never reached through this stand-in, which reports no update; shows nothing.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	private static void answerPendingChecks() {
		UmengUpdateListener listener;
		int checks;
		synchronized (UmengUpdateAgent.class) {
			listener = updateListener;
			if (listener == null) {
				return;
			}
			checks = pendingChecks;
			pendingChecks = 0;
		}
		for (int i = 0; i < checks; i++) {
			listener.onUpdateReturned(NO_UPDATE, null);
		}
	}
}
