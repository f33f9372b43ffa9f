/*
 * Listens for file transfers and hands each accepted connection to its own ReceiveFileItemThread,
 * so several senders can be received at once. receiveFile blocks its caller forever, until the
 * server socket is closed or fails.
 */
package com.dradelin.convey;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dradelin.constants.AppData;
import com.dradelin.util.FileUtil;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 功能：接收文件 ,此处先启动文件接收服务端
 * 
 *
 */
public class ReceiveFileSocket {
	/**
	 * This must match the port in SendFileSocket.
	 */
	private static final int SOCTEK_PORT = 64444;

	public static final int buffsize = 1024;

	private ServerSocket server = null;
	private String RECEIVE_FILE_PATH = AppData.sdCardDir;

	@SuppressLint("SdCardPath")
	public void receiveFile(Context context) {
		try {
			// 创建一个位于端口SOCTEK_PORT上的新服务端
			RECEIVE_FILE_PATH = FileUtil.getReceiveFilePath(context);
			server = new ServerSocket(SOCTEK_PORT);
			while (true) {
				// The directory is checked on every pass, so it is recreated if it was removed
				// between transfers.
				String receivePath = RECEIVE_FILE_PATH;
				File _file = new File(receivePath);
				// 如果保存路径不存在，则创建这个路径
				if (!_file.exists()) {
					_file.mkdir();
				}

				// 调用accept()方法开始监听，等待客户端的连接
				Socket socket = server.accept();

				// Each transfer gets a new thread, so accept is called again right away.
				new ReceiveFileItemThread(context, socket, receivePath).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Closing the server makes the blocked accept throw. That ends the loop in receiveFile through
	 * its catch.
	 */
	public void stopReceiveFileServer(){
		if(server != null){
			try {
				server.close();
				server = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
