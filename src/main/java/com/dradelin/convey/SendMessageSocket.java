/*
 * Sends one line of text to a peer's message port and waits for its one-line reply. The connection
 * is closed after each message. A socket timeout retries the same message through recursion. All
 * other IO errors are printed and dropped.
 */
package com.dradelin.convey;

import android.os.Build;

import com.dradelin.util.MyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class SendMessageSocket {
	// 定义发送消息的端口
	private static final int MESSAGE_SOCTEK_PORT = 64355;
	
	private static final String TAG = "SendMessageSocket";

	/**
	 * The retry counter is static, so all senders and threads share it. It goes back to 0 after a
	 * success or when the retries run out.
	 */
	private static int count = 0;

	public static void sendMessage(String ip, String message) {
		Socket socket = null;
		try {
			MyLog.error(TAG, "-----------------准备发送信息");
			// 创建一个流套接字并将其连接到指定主机上的指定端口号
			socket = new Socket(ip, MESSAGE_SOCTEK_PORT);
			MyLog.error(TAG, "------------------开始发送信息");
			// 取得输出流、并进行写
			OutputStream out = socket.getOutputStream();
			// 往服务器写内容
			PrintWriter pw = new PrintWriter(out, true);
			// The message must be a single line, because the receiver reads only up to the first
			// line break.
			pw.println(message);
			MyLog.error(TAG, "-------------------信息发送成功！");
			// 等待服务器回应: returned
			BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// This blocks until the receiver replies, so the call returns only after the message
			// has been handled.
			String returned = br.readLine();
			br.close();
			pw.close();
			out.close();
			MyLog.error(TAG, "-------------------" + Build.MODEL + " 收到回复 ： " + returned);
			count = 0;
		} catch (SocketTimeoutException e) {
			MyLog.error(TAG, "--------------------------------SocketTimeout");
			// count goes 0, 1, 2, 3 across the retries, so one message gets at most four tries
			// before the counter is cleared.
			if (count < 3) {
				count++;
				sendMessage(ip, message);
			} else {
				count = 0;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
