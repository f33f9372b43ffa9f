/*
 * Wraps a blocking ReceiveFileSocket.receiveFile call so start runs it on a fresh thread; each
 * call to start begins another receiver.
 */
package com.dradelin.convey;

import android.content.Context;

public class ReceiveFileThread implements Runnable {

	private Context context;

	public ReceiveFileThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		new ReceiveFileSocket().receiveFile(context);
	}

	/**
	 * 功能：启动文件接收服务端线程
	 */
	public void start() {
		new Thread(this).start();
	}
}
