/*
 * Stand-in for the JPush client SDK's custom notification builder, which no registry serves. It
 * only holds the layout, the view ids and the drawables the app gives it.
 */
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

	/**
	 * Never read here; in JPush these set the notification's status bar and layout icons.
	 */
	public int statusBarDrawable;
	public int layoutIconDrawable;

	private final int layout;
	private final int iconId;
	private final int titleId;
	private final int textId;

	public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
		this.layout = layout;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}

	public int getLayout() {
		return layout;
	}

	public int getIconId() {
		return iconId;
	}

	public int getTitleId() {
		return titleId;
	}

	public int getTextId() {
		return textId;
	}
}
