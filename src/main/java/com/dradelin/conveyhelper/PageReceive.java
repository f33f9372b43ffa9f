/*
 * Runs the receiving side of a transfer session: it scans for Wi‑Fi hotspots whose SSID starts
 * with "idian_", lets the user pick one in a dialog, joins it with a fixed key, and then shows the
 * incoming app's name, size and progress. Timer tasks and other callers do not touch views; they
 * post what codes through the static sendReceiveMsg to UiHandler, which runs on the thread that
 * created it in init. socketPort and SocketUtil.AP_STATE record whether a hotspot was joined.
 * Leaving runs exitLink, then exitingConvey, which restores the network recorded in init, and the
 * activity finishes only once that network is back.
 */
package com.dradelin.conveyhelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradelin.adapter.WifiHotspotAdapter;
import com.dradelin.bean.UserBean;
import com.dradelin.bean.WifiHotspotBean;
import com.dradelin.broadcast.ConnectionChangeReceiver;
import com.dradelin.constants.AppData;
import com.dradelin.db.manager.DBUserManager;
import com.dradelin.db.manager.UserManager;
import com.dradelin.util.DialogUtil;
import com.dradelin.util.FileUtil;
import com.dradelin.util.MobileDataUtil;
import com.dradelin.util.MyLog;
import com.dradelin.util.SocketUtil;
import com.dradelin.util.ToastUtil;
import com.dradelin.util.TrafficUtil;
import com.dradelin.util.UserUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 接收方，搜索wifi热点界面
 */
@SuppressLint("HandlerLeak")
public class PageReceive extends Activity implements View.OnClickListener{

	private static final String TAG = "PageReceive";
	/**
	 * What codes for UiHandler. They share one switch with the SocketUtil codes, so each value
	 * here must differ from those or the switch will not compile.
	 */
	private static final int REFURBISH_USERS_LIST = 2;
	public static final int REFURBISH_LINKED_APPS_LIST = 3;
	public static final int REFURBISH_RECEIVING_APP_INFO = 4;
	public static final int REFURBISH_RECEIVING_APP_PROGRESS = 5;
	public static final int REFURBISH_RECEIVING_APP_COMPLETED = 6;
	public static final int FAILE_TO_LINK_FRIEND = 8;
	private static final int SHOW_WAITTING_DIALOG = 9;
	private static final int EXIT_CONVEY = 10;
	private static final int SHOW_CONVEY_VIEW = 11;
	public static final int STORAGE_SPACE_NO_ENOUGH = 12;
	//热点状态
	public static final int WIFI_AP_STATE_DISABLING = 0;
	public static final int WIFI_AP_STATE_DISABLED = 1;
	public static final int WIFI_AP_STATE_ENABLING = 2;
	public static final int WIFI_AP_STATE_ENABLED = 3;
	public static final int WIFI_AP_STATE_FAILED = 4;
	private static final String EXIT_ACTION = "com.dradelin.convey.exit";
	//userList改变过以后的列表，to(已经连接用户列表)
	public static ArrayList userListChange = new ArrayList();
	static int progressPercent;
	/**
	 * Assigned in init; sendReceiveMsg and sendReceivingAppProgress dereference it, so they must
	 * not be called before init has run.
	 */
	private static UiHandler uiHandler = null;
	static int appSize = 0;
	static String appName = null;
	/**
	 * Value socketPort takes once connectAP has enabled the hotspot network; -1 means no hotspot
	 * was joined, and that choice decides how exitLink, exitingConvey and the Back key behave.
	 */
	private static final int clientSocket = 1;//客户端
	public static String userName = null;
	private static int socketPort = -1;//PageReceive中的端口
	/**
	 * Read in init before any hotspot is joined, so exitingConvey can re-enable it when the
	 * earlier network was Wi‑Fi.
	 */
	private static int connectNetId = 0;//连接接收方wifi之前的网络id

	LinearLayout llWaitting;
	private TextView tvWaitting;
	LinearLayout llReceiving;
	private Button btnReceiveExit = null;
	LinearLayout llReceivingProgress;
	TextView tvReceivingInfo = null;
	TextView tvReceivingSize = null;
	TextView tvReceivingProgress = null;
	
	//已经连接的用户列表
	private ArrayList linkedUserList = new ArrayList();
	private UserBean userBean = null;
	private String userIMEI = null;
	
	WifiManager wifiManager = null;
	private WifiInfo wifiInfo = null;
	private WifiReceiver wifiReceiver = null;
	
	List wifiList = null;
	/**
	 * Hotspot candidates parsed from scan results. The dialog's adapter is built over this same
	 * list object, so it is filled and cleared in place, each time followed by
	 * notifyDataSetChanged.
	 */
	ArrayList wifiHostpotList = new ArrayList();
	String adHotName;//热点名称
	String mobileModel = null;//手机型号,以"_m_"分隔,主要是因为有的手机型号midi有"_"
	/**
	 * SSID layout expected of a hotspot: prifixName, then the name, then prifixModel, then the
	 * model; WifiReceiver splits it this way.
	 */
	String prifixName = "idian_";
	String prifixModel = "_m_";
	/**
	 * The same key is used for every hotspot joined in connectAP.
	 */
	private String preSharedKey = "myconvey";//ap密码
	/**
	 * Id returned by addNetwork in connectAP; exitingConvey disables and removes this network
	 * again.
	 */
	private int apNetworkId = -1;
	
	String localIpAddress = null;
	ArrayList connectedIPs = null;
	
	MyDialog dialog = null;
	//网络状态变化
	private WifiConnectionReceiver wifiConnectionReceiver = null;
	ConnectionChangeReceiver connectionChangeReceiver = null;
	private ExitConveyReceiver exitConveyReceiver = null;
	
	/**
	 * One of "mobile", "wifi" or "unknown", set by getNetworkType; exitingConvey uses it to know
	 * what to restore, and WifiConnectionReceiver uses it to know what to wait for.
	 */
	String netType = null;//连接网络之前的状态
	String receiveMsg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
		this.setTheme(android.R.style.Theme_NoTitleBar);
		setContentView(R.layout.page_receive);
		MobclickAgent.onError(this);//错误反馈
		initViews();
	}

	/**
	 * 初始化View组件
	 */
    private void initViews() {
    	llWaitting = (LinearLayout) findViewById(R.id.ll_receive_waitting);
    	llReceiving = (LinearLayout) findViewById(R.id.ll_receive_receiving);
    	llReceivingProgress = (LinearLayout) findViewById(R.id.ll_receiving_progress);
    	tvWaitting = (TextView) findViewById(R.id.tv_waitting);
    	tvReceivingInfo = (TextView) findViewById(R.id.tv_appinfo);
    	tvReceivingProgress = (TextView) findViewById(R.id.tv_progress);
    	tvReceivingSize = (TextView) findViewById(R.id.tv_size);
    	btnReceiveExit = (Button) findViewById(R.id.btn_receive_exit);
    	initViewListeners();
    	// init needs the views found above, because searchHotAp makes llWaitting visible and sets
    	// tvWaitting.
    	init();
    }
    
    /**
     * 初始化View组件监听事件
     */
	private void initViewListeners() {
		btnReceiveExit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_receive_exit://退出
			// The stored IP is tried first, and the text "null" counts as missing, in which case
			// the second lookup is used. exitLink sends this address in its disconnect notice.
			localIpAddress = UserUtil.getUserIP(getApplicationContext());
			if(localIpAddress == null || localIpAddress.equals("null") || localIpAddress.length() == 0)
				localIpAddress = UserUtil.againGetUserIp(getApplicationContext());
			exitLink();
			break;
		}
	}
	
	/**
	 * 初始化变量
	 */
	private void init() {
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Connection info is read before anything here changes Wi‑Fi, so connectNetId holds the
		// network to return to.
		wifiInfo = wifiManager.getConnectionInfo();
		connectNetId = getNetworkId();
		//网络状态变化
		connectionChangeReceiver = new ConnectionChangeReceiver();
		registerReceiver(connectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    	localIpAddress = SocketUtil.getLocalIpAddress();
    	// Created on the thread running onCreate, so every posted message is handled on the UI
    	// thread.
    	uiHandler = new UiHandler(this);
    	userName = Build.MODEL;
    	userIMEI = SocketUtil.getIMEI(this);
    	// Must run before searchHotAp joins a hotspot; otherwise the hotspot's Wi‑Fi would be
    	// recorded as the earlier state.
    	getNetworkType();
    	//连接信息操作对象初始化
		DBUserManager.init(this.getApplicationContext());
		// Tables are created and emptied before any peer can be inserted, so users stored by an
		// earlier session do not reappear.
		DBUserManager.createUserTables();
		UserManager.deleteAllUser();
		registerExitReceiver();
    	searchHotAp();
    }
	
    private int getNetworkId() {
    	// Returns 0 when no connection info is available.
    	return wifiInfo == null ? 0 : wifiInfo.getNetworkId();
    }
    
    /**
     * 连接wifi前的网络类型
     */
    private void getNetworkType() {
    	// Mobile is tested first, so a device reporting both kinds of connection is recorded as
    	// "mobile".
    	if(TrafficUtil.isMobileConnected(this)) {
    		netType = "mobile";
    	} else if(TrafficUtil.isWifiConnected(this)) {
    		netType = "wifi";
    	} else {
    		netType = "unknown";
    	}
    }
    
	/**
	 * 接收已连接的用户列表, 刷新列表
	 */
	final void onLineFriendsChange(String ips) {
		// The whole user table is read on each accepted peer. Rows with this device's IP are
		// deleted from the table and skipped; rows with this device's IMEI, or with an IMEI
		// already in the list, are skipped. For example, rows with IMEIs A, B, B and this device's
		// own IMEI yield a list of A and B.
		linkedUserList = UserManager.queryUserAll();
		int size = linkedUserList.size();
		String myIP = UserUtil.getUserIP(PageReceive.this);
		if(myIP == null || myIP.length() == 0) {
			myIP = UserUtil.againGetUserIp(PageReceive.this);
		}
		userListChange.clear();
		for(int i = 0; i < size; i++) {
			userBean = (UserBean) linkedUserList.get(i);
			String ip = userBean.ip;
			// myIP can still be null here; equals then returns false and no row is treated as
			// self.
			if(ip.equals(myIP)) {//不显示自己
				UserManager.deleteUserByIP(ip);
				continue;
			}
			if(!userListChange.contains(userBean) && !userBean.imei.equals(userIMEI)){

				boolean isToAdd = true;
				// This loop compares IMEIs, so two different rows for one device are not both
				// added.
				for(UserBean u : (ArrayList<UserBean>)userListChange) {
					if(u.imei.equals(userBean.imei))
						isToAdd = false;
				}
				if(isToAdd)
					userListChange.add(userBean);
			}
		}
		int sizeNew = userListChange.size();
		MyLog.error(TAG, Build.MODEL + " userListChange.size() = "+size);
		
		// The views are switched here and again through SHOW_CONVEY_VIEW. Nothing switches them
		// back when the list is empty.
		if(sizeNew > 0){
			llWaitting.setVisibility(View.GONE);
			llReceiving.setVisibility(View.VISIBLE);
			sendReceiveMsg("", SHOW_CONVEY_VIEW);
			MyLog.error(TAG, Build.MODEL + " SHOW_CONVEY_VIEW ");
		}
	}
	
	/**
	 * 刷新已连接用户列表
	 */
	private void refurbishLinckedUsers(){
		sendReceiveMsg("", REFURBISH_USERS_LIST);
	}
	
	/**
	 * 清空已连接用户列表
	 */
	final void clearLinkedUsers(){
		userListChange.clear();
		refurbishLinckedUsers();
	}
	
	/**
	 * 停止接收，退出程序时调用
	 * 客户端角色
	 */
	final void exitLink() {
		// All steps share one try block, so if any step throws, the later steps are skipped and
		// only a stack trace is printed.
		try{
			//显示重新连接网络提示
			sendReceiveMsg("", SHOW_WAITTING_DIALOG);
			//停止接收时，先注销wifi网络变化监听
			unregisterReceiver(connectionChangeReceiver);
			connectionChangeReceiver = null;
			// As a client, every peer IP that SocketUtil knows is told this device is leaving, and
			// the local user data is cleared. Network restoration is posted 500 ms later as
			// C_C_DISCONNECT, which runs exitingConvey on the UI thread. Without a joined hotspot
			// there is nothing to restore, so EXIT_CONVEY finishes at once.
			if(socketPort == clientSocket){//接收方
				int size = SocketUtil.getSocketIpList().size();
				for(int i = 0; i < size; i++)//通知所链接的IP用户列表，删除自己
					SocketUtil.sendSocketMessage((String)SocketUtil.getSocketIpList().get(i), "c_disconnect:" + localIpAddress);
				//初始化数据
				UserManager.deleteAllUser();
				clearLinkedUsers();
				//启动定时器，重置网络状态
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						sendReceiveMsg("", SocketUtil.C_C_DISCONNECT);
						timer.cancel();
					}
				}, 500);
			}else{//未连接热点，没有网络要恢复，直接退出
				sendReceiveMsg("", EXIT_CONVEY);
			}
			// Marks the hotspot as left; onKeyDown reads this value.
			SocketUtil.AP_STATE = -1;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 退出时调用
	 */
	private void disconnectWifi(int netId) {
		wifiManager.disableNetwork(netId);
		wifiManager.disconnect();
	}
	
	/**
	 * 重置wifi网络状态
	 */
	final void exitingConvey() {
		//网络发生变化后，才能退出
		wifiConnectionReceiver = new WifiConnectionReceiver(this);
		registerReceiver(wifiConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		if(socketPort == clientSocket){
			// The hotspot network is enabled without disabling the others, then disabled,
			// disconnected and removed, and Wi‑Fi is switched off. If the earlier network was
			// Wi‑Fi, Wi‑Fi is switched on again below and connectNetId is enabled with the other
			// networks disabled.
			wifiManager.enableNetwork(apNetworkId, false);
			disconnectWifi(apNetworkId);
			wifiManager.removeNetwork(apNetworkId);//删除新添加的网络
			wifiManager.setWifiEnabled(false);//关闭wifi
		}
		if(netType.equals("wifi")){
			wifiManager.setWifiEnabled(true);//连接之前的网络
			wifiManager.enableNetwork(connectNetId, true);
		}else if(netType.equals("mobile")){
			MobileDataUtil.setMobileDataEnabled(this, true);
		}
		// Reset so that a second exit, or the Back key, treats the session as having no joined
		// hotspot.
		socketPort = -1;
	}
	
	/**
	 * 显示切换网络提示，在重置网络状态时使用
	 */
	final void showReconnectWifiDialog() {
		// Any failure while building or showing the dialog is printed and ignored, so the exit
		// sequence continues without the dialog.
		try{
			LayoutInflater factory = LayoutInflater.from(this);
			View inflate = factory.inflate(R.layout.head_list_dialog, null);
			inflate.setPadding(10, 5, 10, 5);
			TextView title = (TextView) inflate.findViewById(R.id.tv_head_list_title);
			title.setText("正在重新连接之前网络");
			title.setTextColor(getResources().getColor(R.color.cutline));
			DialogUtil.showReconnectWifiDialog(this, inflate);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 取消网络切换提示，在重置网络后调用
	 */
	final void dismissReconnectWifiDialog() {
		try{
			DialogUtil.dismissDialog();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取已连接的ip列表和本机ip地址
	 */
	private void getIpAddress() {
		// Connected IPs are read once on this thread. If the result is empty, background threads
		// re-read them into connectedIPs; the local IP is filled the same way. Those results
		// arrive asynchronously, so both fields may still be unset on return, and requestConncet
		// reads them again when they are.
		int time = 10;
    	connectedIPs = SocketUtil.getConnectedIP();
    	int size = connectedIPs.size();
    	while(size <= 0 && time > 0){
    		new Thread(new Runnable() {
				
				@Override
				public void run() {
					connectedIPs = SocketUtil.getConnectedIP();				
				}
			}).start();
    		time--;
    	}
    	
    	time = 10;
    	while(time > 0 && (localIpAddress == null || localIpAddress.equals(""))){
    		new Thread(new Runnable() {
				
				@Override
				public void run() {
					localIpAddress = SocketUtil.getLocalIpAddress();
				}
			}).start();
    		time--;
    	}
	}
	
	final void showTip(String msg) {
		ToastUtil.showTips(this, msg);
	}

	/**
	 * 连接wifi热点
	 */
	final void connectAP(WifiHotspotBean bean) {
		String apName = bean.ssid;
		// A missing or empty SSID is refused with a tip and nothing is configured.
		if(apName == null || apName.equals("")){
			showTip("该网络不是蓝鲸助手创建的wifi热点！");
			return;
		}
		WifiConfiguration wifiCong = new WifiConfiguration();
		// WifiConfiguration expects text SSIDs and keys wrapped in double quotes.
		wifiCong.SSID =  "\"" + apName + "\"";
		wifiCong.preSharedKey = "\"" + preSharedKey + "\"";
		// addNetwork returns -1 on failure; enabling -1 then returns false, which leads to the
		// failure tip.
		apNetworkId = wifiManager.addNetwork(wifiCong);
		
		// Passing true disables the other configured networks, so the device moves onto the
		// hotspot.
		boolean isEnabled = wifiManager.enableNetwork(apNetworkId, true);
		if(isEnabled){
			// socketPort and AP_STATE are set only after a successful enable, so a failed join
			// still exits through the no-hotspot path.
			socketPort = clientSocket;
			SocketUtil.AP_STATE = 1;
			showTip("已经向"+bean.model+"发出连接请求!");
			requestConncet();
		} else {
			showTip("wifi热点“"+apName+"”连接失败!");
		}
	}
	
	/**
	 * 连接热点后，保存已连接的用户信息和本机ip
	 */
	private void requestConncet() {
		UserUtil userUtil=new UserUtil(PageReceive.this);
		StringBuilder ips = new StringBuilder();
		// Falls back to a fresh read when the threads started by getIpAddress have not filled
		// connectedIPs yet. All user rows are then replaced by one row per connected IP, each
		// carrying this device's MAC address, name and model.
		if(connectedIPs == null || connectedIPs.size() <= 0){
			connectedIPs = SocketUtil.getConnectedIP();
		}
		UserManager.deleteAllUser();
		for(String ip : (ArrayList<String>)connectedIPs){
			UserManager.inserUser(ip, SocketUtil.getLocalMacAddress(this.getApplicationContext()), (String)userUtil.getUserInfo().get("name"), (String)userUtil.getUserInfo().get("model"));
			ips.append(ip);
			ips.append(",");
		}
		
		// When no local IP can be found, NO_IP_SELECTED shows a tip; otherwise the IP is saved so
		// that the exit paths can read it back through UserUtil.
		if(localIpAddress == null || localIpAddress.equals("")){
			localIpAddress = SocketUtil.getLocalIpAddress();
		}
		if(localIpAddress != null && !localIpAddress.equals("")){
			UserUtil.saveUserIP(getApplicationContext(), localIpAddress);
			ips.append(localIpAddress);
		}else{
			sendReceiveMsg("", SocketUtil.NO_IP_SELECTED);
		}
	}
	
    /**
     * 将消息内容放进消息队列
     * @param msgObj
     * @param what
     */
	public static void sendReceiveMsg(String msgObj, int what) {
		// Static so that receivers, timer threads and other classes can reach the UI thread. obj
		// carries a string payload, which is empty when the code needs none.
		Message msg = new Message();
		msg.obj = msgObj;
		msg.what = what;
		uiHandler.sendMessage(msg);
	}
	
	/**
	 * 将应用信息放入消息队列
	 * @param appName
	 * @param appProgress
	 * @param what
	 */
	public static void sendReceivingAppProgress(String appName, int appProgress, int what) {
		// obj holds the app name and arg1 a number: the size in bytes for
		// REFURBISH_RECEIVING_APP_INFO, or the percent for REFURBISH_RECEIVING_APP_PROGRESS.
		Message msg = new Message();
		msg.obj = appName;
		msg.arg1 = appProgress;
		msg.what = what;
		uiHandler.sendMessage(msg);
	}
	
	/**
	 * 消息队列
	 *
	 */
	static class UiHandler extends Handler{
		/**
		 * The handler keeps an explicit reference to the activity so that each case can reach its
		 * views and methods; the nested class is static, so it has no implicit outer instance.
		 */
		final PageReceive pageReceive;

		UiHandler(PageReceive pageReceive) {
			this.pageReceive = pageReceive;
		}
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_WAITTING_DIALOG://显示重新连接网络提示
				pageReceive.showReconnectWifiDialog();
				break;
			case SHOW_CONVEY_VIEW://切换到接收界面
				MyLog.error(TAG, Build.MODEL + " SHOW_CONVEY_VIEW ");
				pageReceive.llWaitting.setVisibility(View.GONE);
				pageReceive.llReceiving.setVisibility(View.VISIBLE);
				break;
			case REFURBISH_RECEIVING_APP_INFO:
				// The progress area is shown for each new app and hidden again at COMPLETED, where
				// the percent is reset to 0.
				pageReceive.llReceivingProgress.setVisibility(View.VISIBLE);
				//显示当前应用名称，应用大小
				appName = (String) msg.obj;
				appSize = msg.arg1;
				String strAppSize = FileUtil.formatFileSize(appSize);
				pageReceive.tvReceivingInfo.setText("正在接收 "+appName);
				pageReceive.tvReceivingSize.setText("总大小为 "+strAppSize);
				break;
			case REFURBISH_RECEIVING_APP_PROGRESS:
				//显示进度条更新
				
				progressPercent = msg.arg1;
				// For example, an arg1 of 45 shows ", 已接收 45% .".
				pageReceive.tvReceivingProgress.setText(", 已接收 " + progressPercent + "% .");
				break;
			case REFURBISH_RECEIVING_APP_COMPLETED:
				progressPercent = 0;
				pageReceive.llReceivingProgress.setVisibility(View.GONE);
				break;
			case FAILE_TO_LINK_FRIEND:
				pageReceive.showTip("连接失败!");
				break;
			case EXIT_CONVEY:
				// Last step of every exit path: the reconnect dialog is dismissed, the database is
				// closed (a failure is only printed), and the activity finishes.
				pageReceive.dismissReconnectWifiDialog();
				try{
					DBUserManager.closeDataBase();
				}catch(Exception e){
					e.printStackTrace();
				}
				pageReceive.finish();
				break;
			case STORAGE_SPACE_NO_ENOUGH:
				pageReceive.showTip("存储空间不足,请先清理");
				break;
			case SocketUtil.C_RESPONSE_ACCEPT:
				pageReceive.receiveMsg = (String) msg.obj;
				pageReceive.onLineFriendsChange(pageReceive.receiveMsg);
				MyLog.error(TAG, "---- C_RESPONSE_ACCEPT --> handler");
				break;
			case SocketUtil.C_REQUEST_REFUSE://被拒绝连接
				pageReceive.showTip("对方拒绝了连接申请.");
				// After connectAP, socketPort holds the client value, so exitLink notifies the
				// peers and restores the network.
				pageReceive.exitLink();//自己退出
				//resert data
				pageReceive.wifiHostpotList.clear();
				break;
			case SocketUtil.S_DISCONNECT://创建者断开了连接
				// obj is the creator's IP from s_disconnect.
				pageReceive.showTip("创建者" + UserManager.getUserModelByIp((String) msg.obj) + " 断开了连接");
				//删除所有用户
				UserManager.deleteAllUser();
				pageReceive.clearLinkedUsers();
				// Unlike exitLink, the peers are not notified here and restoration starts
				// immediately, without the 500 ms delay. The waiting-dialog message is queued, so
				// it is handled after this case has returned.
				sendReceiveMsg("", SHOW_WAITTING_DIALOG);
				pageReceive.exitingConvey();
				break;
			case SocketUtil.C_C_DISCONNECT://重置网络状态
				pageReceive.exitingConvey();
				break;
			case SocketUtil.NO_IP_SELECTED://没有连接上任何朋友
				pageReceive.showTip("没有连接上任何朋友.");
				break;
			}
		};
   };
   
   /**
    * Registered in init for EXIT_ACTION. On receipt it resolves the local IP the same way the exit
    * button does, then runs exitLink.
    */
   public static class ExitConveyReceiver extends BroadcastReceiver {
	   final PageReceive pageReceive;
	   
	   public ExitConveyReceiver(PageReceive pageReceive) {
		   this.pageReceive = pageReceive;
	   }

		@Override
		public void onReceive(Context context, Intent intent) {
			pageReceive.localIpAddress = UserUtil.getUserIP(pageReceive.getApplicationContext());
			if(pageReceive.localIpAddress == null || pageReceive.localIpAddress.equals("null") || pageReceive.localIpAddress.length() == 0)
				pageReceive.localIpAddress = UserUtil.againGetUserIp(pageReceive.getApplicationContext());
			pageReceive.exitLink();
		}
	   
   }
   
   /**
    * wifi扫描结果广播
    *
    */
   static class WifiReceiver extends BroadcastReceiver{
	   /**
	    * Registered once by searchHotAp for SCAN_RESULTS_AVAILABLE_ACTION. It relies on dialog
	    * being the MyDialog that searchHotAp shows before the scan starts, whose onCreate has
	    * already set the title view.
	    */
	   final PageReceive pageReceive;

	   WifiReceiver(PageReceive pageReceive) {
		   this.pageReceive = pageReceive;
	   }
	   
		//接受搜索结果，显示在列表中
		@SuppressLint("UseValueOf")
		@Override
		public void onReceive(Context context, Intent intent) {
			
			pageReceive.wifiList = pageReceive.wifiManager.getScanResults();
			pageReceive.wifiManager.getConfiguredNetworks();
			pageReceive.wifiHostpotList.clear();
			pageReceive.dialog.notifyDataSetChanged();
			int size = pageReceive.wifiList.size();
			for(int i = 0; i < size; i ++){
				ScanResult scanResult = (ScanResult) pageReceive.wifiList.get(i);
				// Example: for "idian_Tom_m_X1", begin is 6 and the first "_m_" is at 9, giving
				// name "Tom" and model "X1", the text after "idian_Tom_m_". Because the first
				// separator is used, "idian_a_m_b_m_c" gives name "a" and model "b_m_c".
				if(scanResult.SSID.startsWith(pageReceive.prifixName)){
					String name = scanResult.SSID;
					int begin = pageReceive.prifixName.length();
					int end = name.indexOf(pageReceive.prifixModel);
					// indexOf returns -1 when there is no separator, and it returns 5 for names
					// such as "idian_m_X"; both are below begin, so these SSIDs are skipped.
					if(end < begin){//不含型号分隔符的热点不匹配
						continue;
					}
					pageReceive.adHotName = scanResult.SSID.substring(begin, end);
					pageReceive.mobileModel = name.substring((pageReceive.prifixName + pageReceive.adHotName + pageReceive.prifixModel).length());
					WifiHotspotBean bean = new WifiHotspotBean();
					bean.ssid = name;
					bean.name = pageReceive.adHotName;
					bean.model = pageReceive.mobileModel;
					pageReceive.wifiHostpotList.add(bean);
				}
			}
			// Because the dialog is refreshed once after clearing and once after filling, a scan
			// with no matches ends with the "no matching hotspot" title. The dialog also becomes
			// cancelable by an outside touch at this point.
			pageReceive.dialog.notifyDataSetChanged();
			pageReceive.dialog.setCanceledOnTouchOutside(true);
		}
   }
   
   static class WifiConnectionReceiver extends BroadcastReceiver {
	   /**
	    * Registered by exitingConvey for connectivity changes. It posts the final exit once the
	    * connection type recorded in netType is connected again.
	    */
	   final PageReceive pageReceive;

	   WifiConnectionReceiver(PageReceive pageReceive) {
		   this.pageReceive = pageReceive;
	   }

		@Override
	  public void onReceive(Context context, Intent intent) { 
			boolean isSet = false;
		   // For "unknown" there is nothing to wait for, so any connectivity change counts as
		   // restored.
		   if(pageReceive.netType.equals("wifi")){
			   isSet = TrafficUtil.isWifiConnected(pageReceive);
		   }else if(pageReceive.netType.equals("mobile")){
			   isSet = TrafficUtil.isMobileConnected(pageReceive);
		   }else{
			   isSet = true;
		   }
		   if(isSet){
				sendMsg();
			}
		}
		
		/**
		 * 发送消息，退出程序
		 */
		private void sendMsg() {
			// The exit is posted one second later from the timer thread, through the handler, so
			// finish runs on the UI thread. Each matching broadcast schedules its own timer.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					sendReceiveMsg("", EXIT_CONVEY);
					timer.cancel();
				}
			}, 1000);
		}
	}
   
   /**
    * Hotspot picker shown by searchHotAp. It lists wifiHostpotList through WifiHotspotAdapter and
    * either joins the chosen hotspot, rescans, or finishes the activity.
    */
   @SuppressWarnings("deprecation")
   static class MyDialog extends AlertDialog{
	   final PageReceive pageReceive;
	   
	   private LinearLayout llHotApContent;
	   private TextView tvTitle = null;
	   private ListView lv_wifi_hotspot;
	   private Button btnResearch, btnExit;
	   private WifiHotspotAdapter wifiHotspotAdapter;
	   private Context context;
	   
	public MyDialog(PageReceive pageReceive, Context context) {
		super(context);
		this.pageReceive = pageReceive;
		this.context = context;
	}
	
	@Override
	public void dismiss() {
		// Every dismissal empties the shared hotspot list, so entries from an old scan never
		// appear in a new dialog. For this reason onItemClick reads its bean before it calls
		// dismiss.
		super.dismiss();
		pageReceive.wifiHostpotList.clear();
		wifiHotspotAdapter.notifyDataSetChanged();
	}
	
	public void notifyDataSetChanged() {
		// The title reflects the list at the moment of the call; the adapter is null until
		// onCreate has run.
		if(pageReceive.wifiHostpotList.size() > 0){
			tvTitle.setText("请选择wifi热点连接：");
		}else{
			tvTitle.setText("没有可匹配的wifi热点");
		}
		if(wifiHotspotAdapter != null)
			wifiHotspotAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pageReceive.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		setContentView(R.layout.page_hot_ap);
		
		llHotApContent = (LinearLayout) findViewById(R.id.ll_hot_ap_content);
		// The content is sized to the screen dimensions held in AppData.
		llHotApContent.setLayoutParams(new FrameLayout.LayoutParams(AppData.widthPixels, AppData.heightPixels));
		tvTitle = (TextView) findViewById(R.id.tv_ap_tile);
		tvTitle.setText("正在扫描wifi热点...");
		lv_wifi_hotspot = (ListView) findViewById(R.id.lv_wifi_hotspot);
		btnResearch = (Button) findViewById(R.id.btn_ap_reaearch);
		btnExit = (Button) findViewById(R.id.btn_ap_exit);
		
		wifiHotspotAdapter = new WifiHotspotAdapter(context, pageReceive.wifiHostpotList);
		lv_wifi_hotspot.setAdapter(wifiHotspotAdapter);
		lv_wifi_hotspot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// connectionChangeReceiver must be non-null here. It is registered in init and set
				// to null only by exitLink and onDestroy.
				pageReceive.connectionChangeReceiver.sendMsgStatus = 0;
				WifiHotspotBean bean = (WifiHotspotBean) pageReceive.wifiHostpotList.get(position);
				pageReceive.connectAP(bean);
				dismiss();
			}
		});
		btnResearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// searchHotAp builds and shows a new dialog. The scan receiver is not registered
				// twice, because it is kept in wifiReceiver.
				pageReceive.wifiHostpotList.clear();
				dismiss();
				pageReceive.searchHotAp();
			}
		});
		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				pageReceive.finish();
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isShowing()){
				// Back closes the picker and also finishes the activity; Back is consumed even
				// when the dialog is not showing.
				dismiss();
				pageReceive.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
   }
	/**
	 * 搜索热点
	 */
	final void searchHotAp() {
		// The scan receiver is registered only on the first call; every call creates a new dialog.
		if(wifiReceiver == null){
			wifiReceiver = new WifiReceiver(this);
			registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		}
		
		dialog = new MyDialog(this, PageReceive.this);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		// The socket server is started and the IPs are looked up before scanning, so both are in
		// place when a hotspot is picked.
		SocketUtil.startSocketServer(PageReceive.this);
		getIpAddress();
		llWaitting.setVisibility(View.VISIBLE);
        tvWaitting.setText("正在等待发送方连接......");
        
        // 开启WIFI信息搜索线程
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Wi‑Fi is switched on and the scan is started off the UI thread; the results
				// arrive in WifiReceiver.
				startScan();
			}
		}).start();
	}
	
	/**
	 * 开始扫描
	 */
	final void startScan() {
		wifiManager.setWifiEnabled(true);
		wifiManager.startScan();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Each receiver is unregistered in its own try, so a failure with one does not leave the
        // others registered. Fields already set to null by exitLink are skipped.
        try{
			if(wifiReceiver != null){
				unregisterReceiver(wifiReceiver);
				wifiReceiver = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(connectionChangeReceiver != null) {
				unregisterReceiver(connectionChangeReceiver);
				connectionChangeReceiver = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(wifiConnectionReceiver != null) {
				unregisterReceiver(wifiConnectionReceiver);
				wifiConnectionReceiver = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(exitConveyReceiver != null) {
				unregisterReceiver(exitConveyReceiver);
				exitConveyReceiver = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		System.gc();
	}
	
	/**
	 * 注册退出广播
	 */
	private void registerExitReceiver() {
		exitConveyReceiver = new ExitConveyReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(EXIT_ACTION);
		registerReceiver(exitConveyReceiver, intentFilter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听返回键
    		// Without a joined hotspot there is no network to restore, so Back just finishes.
    		if(socketPort == -1){
    			finish();
    		}else{
        			// With AP_STATE 1 or 0, Back closes the hotspot list if it is showing.
        			// Otherwise it leaves the session as the exit button does.
        			if(SocketUtil.AP_STATE == 1 || SocketUtil.AP_STATE == 0){
        				if(dialog != null && dialog.isShowing()){
        					dialog.dismiss();
        					dialog = null;
        					finish();
        				}else{
        					// Goes through the same path as the exit button: the local IP is
        					// resolved and exitLink runs.
        					onClick(btnReceiveExit);
        				}
        			}else{
        				// Any other AP_STATE, such as -1 after exitLink, finishes directly.
        				finish();
        			}
    		}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
