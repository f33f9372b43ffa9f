/*
 * Static helpers for the peer-to-peer layer. Sends fan out by starting one SendMessageThread or
 * SendFileThread per address and return without waiting. The methods start and stop the receive
 * servers, and handle a connection answer by updating the user store in UserManager,
 * rebroadcasting the peer roster and posting a notice through PageSend. The peer list comes from
 * UserManager.getSocketIpList, and getConnectedIPMessage builds each roster from the stored user
 * records. The remaining methods read this device's IP, MAC and IMEI and the kernel ARP table.
 */
package com.dradelin.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.dradelin.bean.UserBean;
import com.dradelin.convey.ReceiveFileSocket;
import com.dradelin.convey.ReceiveFileThread;
import com.dradelin.convey.ReceiveMessageSocket;
import com.dradelin.convey.ReceiveMessageThread;
import com.dradelin.convey.SendFileThread;
import com.dradelin.convey.SendMessageThread;
import com.dradelin.conveyhelper.PageSend;
import com.dradelin.db.manager.UserManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class SocketUtil {
	private static final String TAG = "SocketUtil";
    /**
     * Result codes passed with notices to PageSend.sendReceiveMsg; within this class only
     * NO_IP_SELECTED, S_RESPONSE_ACCEPT and S_REQUEST_REFUSE are sent.
     */
    public static final int REQUEST_CONNECT = 999;
	public static final int S_RESPONSE_ACCEPT = 1000;
	public static final int C_RESPONSE_ACCEPT = 1001;
	public static final int S_REQUEST_REFUSE = 1002;
	public static final int C_REQUEST_REFUSE = 1003;
	public static final int S_DISCONNECT = 1004;
	public static final int C_DISCONNECT = 1005;
	public static final int S_S_DISCONNECT = 1006;
	public static final int C_C_DISCONNECT = 1007;
	public static final int NO_IP_SELECTED = 1008;
	
	/**
	 * Prefixes that open message bodies; here IP_DATA_MSG heads a roster and REFUSE_MSG heads a
	 * refusal followed by the refused address.
	 */
	public static final String IP_DATA_MSG = "ip_data:";
	public static final String REQUEST_MSG = "request:";
	public static final String REFUSE_MSG = "refuse:";
	public static final String S_DISCONNECT_MSG = "s_disconnect:";
	public static final String C_DISCONNECT_MSG = "c_disconnect:";
	
	public static int AP_STATE = -1;
	
	/**
	 * Cache for getLocalMacAddress, shared by every caller; it stays null or empty until a lookup
	 * returns a non-empty value.
	 */
	public static String mac = null;

	public static ArrayList getSocketIpList() {
		return UserManager.getSocketIpList();
	}
	
	
	/**
	 * Starts the thread and returns at once, so the caller gets no sign of whether the send
	 * succeeded.
	 */
	public static void sendSocketMessage(String ip, String message) {
		new SendMessageThread(ip, message).start();
	}
	
	public SocketUtil(Context context) {

	}
	
	public SocketUtil() {

	}
	
	/**
	 * A null or empty list only posts the NO_IP_SELECTED notice; otherwise each address gets its
	 * own thread, so sends overlap rather than run one after another.
	 */
	public static void sendSocketMessage(ArrayList ipList, String message) {
		if (ipList == null || ipList.size() == 0) {
			PageSend.sendReceiveMsg("没有连接上朋友!", NO_IP_SELECTED);
			return;
		}
		
		int size = ipList.size();

		for (int i = 0; i < size; i++) {
			sendSocketMessage((String)ipList.get(i), message);
		}
	}
	
	public static void sendSocketFile(Context context, String ip, String path, String fileName) {
		new SendFileThread(context, ip, path, fileName).start();
	}
	
	/**
	 * The roster is rebuilt for each recipient because getConnectedIPMessage leaves the recipient
	 * itself out, so every peer learns of all others plus this device.
	 */
	public static void sendSocketMessage(Context context, ArrayList ipList) {
		if (ipList == null || ipList.size() == 0) {
			PageSend.sendReceiveMsg("没有连接上朋友!", NO_IP_SELECTED);
			return;
		}
		
		int size = ipList.size();

		for (int i = 0; i < size; i++) {
			String contectMsg = SocketUtil.getConnectedIPMessage(context, ipList, (String)ipList.get(i));
			new SendMessageThread((String)ipList.get(i), IP_DATA_MSG + contectMsg).start();
		}	
	}

	/**
	 * Same empty-list guard; each address goes to the three-argument overload, whose
	 * SendFileThread is built without a file name.
	 */
	public static void sendSocketFile(Context context, ArrayList ipList, String path) {
		if (ipList == null || ipList.size() == 0) {
			PageSend.sendReceiveMsg("没有连接上朋友!", NO_IP_SELECTED);
			return;
		}
		
		int size = ipList.size();
		
		for (int i = 0; i < size; i++) {
			SocketUtil.sendSocketFile(context, (String)ipList.get(i), path);
		}
	}
	
	/**
	 * This follows the same empty-list rule as the message fan-out. Each address gets its own
	 * SendFileThread carrying the file name.
	 */
	public static void sendSocketFile(Context context, ArrayList ipList, String path, String fileName) {
		if (ipList == null || ipList.size() == 0) {
			PageSend.sendReceiveMsg("没有连接上朋友!", NO_IP_SELECTED);
			return;
		}

		int size = ipList.size();

		for (int i = 0; i < size; i++) {
			new SendFileThread(context, (String)ipList.get(i), path, fileName).start();
		}
	}
	
	public static void sendSocketFile(Context context, String ip, String path) {
		new SendFileThread(context, ip, path).start();
	}
	
	/**
	 * Each call starts a new message receiver and a new file receiver.
	 */
	public static void startSocketServer(Context context) {
		new ReceiveMessageThread(context).start();
		new ReceiveFileThread(context).start();
	}
	
	public static void stopSocketServer() {
		new ReceiveFileSocket().stopReceiveFileServer();
		new ReceiveMessageSocket().stopReceiveMessageServer();
	}
	
	/**
	 * The IMEI decides between inserting and updating the record, so a known device is not stored
	 * twice. The roster broadcast to every address from getSocketIpList comes next, and the
	 * S_RESPONSE_ACCEPT notice carrying the address is posted last.
	 */
	public static void agreeRequestConnected(Context context, String ipMsg, String imei, String nickname, String model) {
		
		if (!UserManager.isHasIMEI(imei)) {
			UserManager.inserUser(ipMsg, imei, nickname, model);
		}else {
			UserManager.updateUserByIMEI(ipMsg, imei, nickname, model);
		}
		// Must run after the store step, because getConnectedIPMessage reads the user record of
		// every listed address except the recipient.
		sendSocketMessage(context, getSocketIpList());
		
		MyLog.error(TAG, "---- Agree, ip = " + ipMsg);
		PageSend.sendReceiveMsg(ipMsg, S_RESPONSE_ACCEPT);
	}
	
	/**
	 * The refusal, REFUSE_MSG plus the peer's own address, is queued before the stored record for
	 * that address is deleted, and then S_REQUEST_REFUSE is posted.
	 */
	public static void refuseRequestConnected(String ipMsg) {
		
		
		sendSocketMessage(ipMsg, REFUSE_MSG + ipMsg);
		
		if (UserManager.isHasIp(ipMsg)) {
			UserManager.deleteUserByIP(ipMsg);
		}
		
		
		PageSend.sendReceiveMsg(ipMsg, S_REQUEST_REFUSE);
		MyLog.error(TAG, "---- agree, ip = " + ipMsg);
	}
	
	/**
	 * Entries have the form ip&imei&nickname&model and are joined by commas. sendTo is skipped, and
	 * this device is appended last with no trailing comma. For peers A and B sent to B, the result
	 * is "A&..&..&..,myIp&myImei&name&model". Every address in socketList other than sendTo needs
	 * a stored user record, because its fields are read directly.
	 */
	public static String getConnectedIPMessage(Context context, ArrayList socketList, String sendTo) {
		StringBuilder message = new StringBuilder();
	    
		for (int i = 0; i < socketList.size(); i++) {
			String ipMsg = ((String)socketList.get(i)).toString();
			if (ipMsg.equals(sendTo) || ipMsg == sendTo) {
				continue;
			}
			
			UserBean user = UserManager.getUserByIp(ipMsg);
	        message.append(ipMsg).append("&");
	        message.append(user.imei).append("&");
	        message.append(user.nickname).append("&");
	        message.append(user.model);
	        
	        message.append(",");
		}
		
		// A null or empty first lookup falls back to againGetUserIp.
		String myIp = UserUtil.getUserIP(context);
		if (myIp == null || myIp.length() == 0) {
			myIp = UserUtil.againGetUserIp(context);
		}
		// Without a user name set in PageSend, the device model is used as the nickname.
		String nickname = PageSend.userName != null ? PageSend.userName :  android.os.Build.MODEL;
		message.append(myIp).append("&").append(UserUtil.getUserIMEI(context)).append("&").append(nickname).append("&").append(android.os.Build.MODEL);
        
        return new String(message);
	}
	
	public static ArrayList getConnectedIP() {
		ArrayList ipList = new ArrayList();
		BufferedReader br = null;
		
		try {
			br = new BufferedReader(new FileReader("/proc/net/arp"));
			String temp;
			while ((temp = br.readLine()) != null) {
				String[] splitted = temp.split(" +");
	            if (splitted != null && splitted.length >= 4) {
	            	String ip = splitted[0];
	            	if (ip != null && ip.length() > 0  && ip.split("\\.").length == 4) {
						ipList.add(ip);
					}
	            }
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if (br != null) {
					br.close();
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return ipList;
	}
	
	private static int getIPAddress(WifiManager wifiManager) {
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		if (wifiinfo == null) {
			return 0;
		}else {
			return wifiinfo.getIpAddress();
		}
	}
	
	/**
	 * The int holds the address lowest byte first, so the bytes are read from low to high. For
	 * example, 0x0101A8C0 gives 192.168.1.1.
	 */
	public static String getLocalIPAddress(WifiManager wifiManager) {
		int ipAddress = getIPAddress(wifiManager);
		
		return new StringBuilder(String.valueOf((ipAddress & 0xFF))).append(".").append(String.valueOf((ipAddress >> 8) & 0xFF)).append(".")
		.append(String.valueOf((ipAddress >> 16) & 0xFF)).append(".").append(String.valueOf((ipAddress >> 24) & 0xFF)).toString();
				
	}
	
	/**
	 * The SDK field is a string and is parsed here. Level 14 and up takes the IPv4-only scan,
	 * while older levels take the first non-loopback address of any family.
	 */
	public static String getLocalIpAddress() {
		
		if (Integer.valueOf(android.os.Build.VERSION.SDK)  >= 14) {
			return getLocalIPAddressHighVersion();
		}
		return getLocalIpAddressLowVersion();
		
		
	}
	
	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order. It returns null
	 * if there is none or if any exception occurs.
	 */
	public static String getLocalIPAddressHighVersion() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddres = intf.getInetAddresses(); enumIpAddres.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddres.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * May return an IPv6 address, and only SocketException is caught.
	 */
	public static String getLocalIpAddressLowVersion() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddres = intf.getInetAddresses(); enumIpAddres.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddres.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		}catch (SocketException e) {
			e.printStackTrace();
			MyLog.error("WifiPreference IpAddress", e.toString());
		}
		
		return null;
	}
	
	/**
	 * Once non-empty, the cached value is returned without touching WifiManager; a null or empty
	 * result leaves the next call to query again.
	 */
	public static String getLocalMacAddress(Context context) {
		if (mac != null && mac.length() > 0) {
			return mac;
		}else {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();
			return mac;
		}
	}
	
	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	
}
