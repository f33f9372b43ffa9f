/*
 * A thread wrapper that runs one SendFileSocket transfer, for a path and an optional send name, on
 * a new thread for each call to start. Each run builds its own SendFileSocket, so transfers don't
 * share progress state.
 */
package com.dradelin.convey;

import android.content.Context;

public class SendFileThread implements Runnable {

	private String socketIp;

	private String filePath;

	private String fileName;

	/**
	 * The two shorter constructors leave this at 0.
	 */
	private int fileType;
	
	private Context context;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param ip
	 *            需要发送的Ip地址
	 * @param path
	 *            文件在本机的绝对路径
	 */
	public SendFileThread(Context context, String ip, String path) {
		this.socketIp = ip;
		this.filePath = path;
		// A null name makes the sender use the file's own name.
		this.fileName = null;
		this.context = context;
	}

	/**
	 * 构造函数
	 * 
	 * @param ip
	 *            需要发送的Ip地址
	 * @param filePath
	 *            文件在本机的绝对路径
	 * @param fileName
	 *            发送时使用的文件名
	 */
	public SendFileThread(Context context, String ip, String filePath, String fileName) {
		this.socketIp = ip;
		this.filePath = filePath;
		this.fileName = fileName;
		this.context = context;
	}

	/**
	 * 构造函数
	 * 
	 * @param ip
	 *            需要发送的Ip地址
	 * @param path
	 *            文件在本机的绝对路径
	 * @param fileName
	 *            发送时使用的文件名
	 * @param type
	 *            文件类型
	 */
	public SendFileThread(Context context, String ip, String path, String fileName, int type) {
		this.socketIp = ip;
		this.filePath = path;
		this.fileName = fileName;
		this.fileType = type;
		this.context = context;
	}
	
	@Override
	public void run() {
		SendFileSocket sendfilesocket = new SendFileSocket();
		// A direct call to run does the transfer on the caller's thread. start runs it in the
		// background.
		sendfilesocket.sendFile(context, socketIp, filePath, fileName ,fileType);
	}

	/**
	 * 启动线程
	 */
	public void start() {
		new Thread(this).start();
	}

}
