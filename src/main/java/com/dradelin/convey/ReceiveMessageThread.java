/*
 * Wraps the blocking static ReceiveMessageSocket.receiveMessage call so start runs it on a fresh
 * thread, passing the stored context along.
 */
package com.dradelin.convey;

import android.content.Context;

public class ReceiveMessageThread implements Runnable {

	private Context context;

	public ReceiveMessageThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		ReceiveMessageSocket.receiveMessage(context);
	}

	/**
	 * 功能：启动消息接收服务端线程
	 */
	public void start() {
		new Thread(this).start();
	}
}
