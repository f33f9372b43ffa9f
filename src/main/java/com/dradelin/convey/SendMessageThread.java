/*
 * Sends one message through SendMessageSocket on a new thread, so the caller isn't blocked by the
 * connect or by the wait for the reply.
 */
package com.dradelin.convey;

public class SendMessageThread implements Runnable {
	private String socketIp;  // ip地址

	private String message;   // 消息
	
	/**
	 * 构造函数
	 * 
	 * @param ip
	 *            需要发送的IP地址
	 * @param msg
	 *            将要发送的消息
	 */
	public SendMessageThread(String ip, String msg) {
		this.socketIp = ip;
		this.message = msg;
	}

	/**
	 * 功能：实现接口Runnable的run方法
	 */
	@Override
	public void run() {
		SendMessageSocket.sendMessage(socketIp, message);
	}

	/**
	 * 功能：启动线程
	 */
	public void start() {
		new Thread(this).start();
	}

}
