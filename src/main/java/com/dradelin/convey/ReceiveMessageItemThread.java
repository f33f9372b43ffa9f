/*
 * Handles one text message on its own thread: it reads a single line, acts on its prefix, replies
 * with one line, then closes the socket. Peer-list, refusal and server-disconnect messages go to
 * PageReceive. Connection requests and client-disconnect messages go to PageSend. A peer-list
 * message also replaces the stored user list before the page is told.
 */
package com.dradelin.convey;

import android.content.Context;
import android.os.Build;

import com.dradelin.conveyhelper.PageReceive;
import com.dradelin.conveyhelper.PageSend;
import com.dradelin.db.manager.UserManager;
import com.dradelin.util.MyLog;
import com.dradelin.util.SocketUtil;
import com.dradelin.util.UserUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * 功能：消息接收线程
 * 
 * 
 */
public class ReceiveMessageItemThread implements Runnable {
	private static final String TAG = "ReceiveMessageItemThread";
	private Context context = null;
	private Socket socket = null;

	public ReceiveMessageItemThread(Context context, Socket socket) {
		this.context = context;
		this.socket = socket;
	}

	/**
	 * Each substring index is the length of its prefix: "ip_data:" and "request:" are 8, "refuse:"
	 * is 7, and both disconnect prefixes are 13. A line with any other prefix is ignored, but a
	 * reply is still sent.
	 */
	private static void AnalysisMessage(Context context, String message) {
		if (message == null || message.length() == 0) {
			return;
		}
		MyLog.error(TAG, "---- AnalysisMessage");
		if (message.startsWith("ip_data:")) {
			String content = message.substring(8);
			// The user table is updated before the page is told, so the page reads the new list.
			setSocketIpList(context, content);
			PageReceive.sendReceiveMsg(content, SocketUtil.C_RESPONSE_ACCEPT);
			MyLog.error(TAG, "---- C_RESPONSE_ACCEPT");
		} else if (message.startsWith("request:")) {
			String content = message.substring(8);
			MyLog.error(TAG, "\"" + content + "\"发来连接请求 : request:");
			PageSend.sendReceiveMsg(content, SocketUtil.REQUEST_CONNECT);
		} else if (message.startsWith("refuse:")) {
			String content = message.substring(7);
			PageReceive.sendReceiveMsg(content, SocketUtil.C_REQUEST_REFUSE);
			MyLog.error(TAG, "\"" + content + "\"的请求被拒绝了");
		}else if (message.startsWith("s_disconnect:")) {
			String content = message.substring(13);
			PageReceive.sendReceiveMsg(content, SocketUtil.S_DISCONNECT);
			
		}else if (message.startsWith("c_disconnect:")) {
			String content = message.substring(13);
			PageSend.sendReceiveMsg(content, SocketUtil.C_DISCONNECT);
		}
	}
	
	/**
	 * 接收消息
	 */
	private void receiveMessage() {
		try {
			MyLog.error(TAG, Build.MODEL + "开始接收信息");
			//建立输入流
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Only the first line is read, so each connection carries exactly one message.
			String in = bufferReader.readLine();
			AnalysisMessage(context, in);
			MyLog.error(TAG, Build.MODEL + "信息接收完毕   ：   " + in);
			PrintWriter pw = new PrintWriter(socket.getOutputStream(), true);
			// The reply echoes the message back. SendMessageSocket waits for this line before it
			// closes.
			String result = Build.MODEL + " said : message received !!! content is : " + in;
			pw.println(result);
			pw.close();
			bufferReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void setSocketIpList(Context context, String messageContent) {
		if (messageContent == null || messageContent.length() == 0) {
			return;
		}
		String userIp = UserUtil.getUserIP(context);
		String userIMEI = SocketUtil.getIMEI(context);
		if (userIp == null || userIp.length() == 0) {
			// A second lookup is tried when the first gives no IP, so this device can still be
			// spotted in the list.
			userIp = UserUtil.againGetUserIp(context);
		}
		String[] users = messageContent.split(",");
		// 更新记录
		UserManager.deleteAllUser();
		for (String user : users) {
			try {
				String[] fields = user.split("&");
				String ip = fields[0];
				String imei = fields[1];
				String nickname = fields[2];
				String model = fields[3];
				
				// This device's own entry is skipped, whether it matches by IP or by IMEI.
				if (ip.equals(userIp) || imei.equals(userIMEI)) {
					UserManager.deleteUserByIP(ip);
					continue;
				}
				UserManager.inserUser(ip, imei, nickname, model);
			} catch (Exception e) {
				continue;
			}
		}
	}
	
	
	/**
	 * 实现接口Runnable的run方法
	 */
	@Override
	public void run() {
		receiveMessage();
	}

	/**
	 * 启动线程
	 */
	public void start() {
		new Thread(this).start();
	}
}
