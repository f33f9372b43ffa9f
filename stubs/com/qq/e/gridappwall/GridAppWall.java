/*
 * Stand-in for the GDT (Tencent) grid app wall SDK, which no registry serves. There is no ad
 * server: showRelativeTo shows a small popup with a plain "更多游戏" label below the anchor view,
 * then tells the listener it is present; closing the popup tells the listener it was dismissed.
 */
package com.qq.e.gridappwall;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class GridAppWall {

	private final Activity activity;
	private final GridAppWallListener listener;
	private PopupWindow popup = null;

	/**
	 * The app and position ids are not used: there is no server to send them to.
	 */
	public GridAppWall(String appId, String posId, Activity activity, GridAppWallListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Shows the wall below the anchor; does nothing while it is already showing.
	 */
	public void showRelativeTo(View anchor) {
		// Unlike the GDT wall, which loads ads and can report onAdFailed, nothing is fetched here,
		// so onAdFailed is never called.
		if (isShowing()) {
			return;
		}
		TextView label = new TextView(activity);
		label.setText("更多游戏");
		label.setTextColor(Color.BLACK);
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		label.setPadding(pad, pad, pad, pad);

		popup = new PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup close it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popup = null;
				if (listener != null) {
					listener.onAdDismissed();
				}
			}
		});
		popup.showAsDropDown(anchor);
		if (listener != null) {
			listener.onAdPresent();
		}
	}

	public boolean isShowing() {
		return popup != null && popup.isShowing();
	}

	/**
	 * The popup while it is showing, otherwise null.
	 */
	public PopupWindow getPopupWindow() {
		return popup;
	}
}
