/*
 * Background worker started by ConnectionChangeReceiver, branching once on SocketUtil.AP_STATE. In
 * state 0 it polls for this device's local address, saves it and starts the socket server. In
 * state 1 it polls for connected peers, starts the server, saves its address and sends them one
 * request message, then sets the receiver's sendMsgStatus. Any other state exits at once.
 */
package com.dradelin.broadcast;

import android.content.Context;
import android.os.Build;

import com.dradelin.conveyhelper.PageReceive;
import com.dradelin.util.MyLog;
import com.dradelin.util.SocketUtil;
import com.dradelin.util.UserUtil;

import java.util.ArrayList;

class MyThread implements Runnable {
	
	private static final String TAG = "ConnectionChangeReceiver";
	private Context context;
	final ConnectionChangeReceiver receiver;
	
	public MyThread(ConnectionChangeReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}
	
	public void start() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		// AP_STATE is read only once, so a state change while polling does not switch branches.
		switch (SocketUtil.AP_STATE) {
		case 0:
			// wait until the hotspot has a local address, then start the server
			while (true) {
				// Polls every 1.5 seconds with no limit; the loop ends only through the return,
				// and an interrupt is printed and the wait continues.
				String ip = SocketUtil.getLocalIpAddress();
				if (ip != null && ip.length() > 0) {
					UserUtil.saveUserIP(context, ip);
					SocketUtil.startSocketServer(context);
					MyLog.error(TAG, "---- open ap");
					return;
				}

				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		case 1:
			// wait for a connected peer, then announce this device once
			while (receiver.sendMsgStatus != 1) {
				// Polls every 3 seconds; if the flag is already 1 when the thread starts, nothing
				// is sent.
				ArrayList<String> ips = SocketUtil.getConnectedIP();
				if (ips.size() > 0) {
					SocketUtil.startSocketServer(context);
					String userIp = SocketUtil.getLocalIpAddress();
					UserUtil.saveUserIP(context, userIp);
					// Uses the Build.MODEL device model as the displayed name when
					// PageReceive.userName is null.
					String userName = (PageReceive.userName != null) ? PageReceive.userName
							: Build.MODEL;
					// The message is "request:" followed by ip, mac, name, model and head icon
					// joined by commas, e.g. "request:a,b,c,d,e".
					SocketUtil.sendSocketMessage(ips, "request:" + userIp + ","
							+ SocketUtil.getLocalMacAddress(context)
							+ "," + userName
							+ "," + Build.MODEL
							+ "," + UserUtil.getUserHeadIcon(context));
					MyLog.error(TAG, "---- connect ap, userName = " + userName);
					// Setting the flag stops this loop and any later thread sharing this receiver;
					// the break leaves the while, and the break after it leaves the switch.
					receiver.sendMsgStatus = 1;
					break;
				}

				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}
}
