/*
 * Stand-in for the GDT (Tencent) grid app wall SDK's callback, which no registry serves.
 */
package com.qq.e.gridappwall;

public interface GridAppWallListener {

	void onAdPresent();

	void onAdFailed(int errorCode);

	void onAdDismissed();
}
