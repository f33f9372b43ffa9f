/*
 * Runs the sending side of a device-to-device transfer inside three tabs (apps, photos, media). On
 * creation it records the network in use, turns off mobile data, turns on a Wi-Fi hotspot if it is
 * not already on, and starts a socket server that waits for peers. Connection requests, accepts,
 * disconnects and transfer progress reach the single UiHandler as Messages posted through the
 * static sendReceiveMsg and sendReceivingAppProgress; the handler updates views and drives the
 * connection flow. Exiting runs exitLink, then S_S_DISCONNECT 500 ms later, then exitingConvey,
 * which turns off the hotspot and restores the saved network. Once that network is back,
 * WifiConnectionReceiver posts EXIT_CONVEY, which closes the database and finishes. Static fields
 * such as uiHandler, socketPort and userListChange are shared with other classes, and uiHandler
 * must be set by init before any message is posted.
 */
package com.dradelin.conveyhelper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dradelin.bean.UserBean;
import com.dradelin.broadcast.ConnectionChangeReceiver;
import com.dradelin.constants.AppData;
import com.dradelin.convey.AsyncSendFile;
import com.dradelin.db.manager.DBUserManager;
import com.dradelin.db.manager.UserManager;
import com.dradelin.fragment.AppsFragment;
import com.dradelin.fragment.MediaFragment;
import com.dradelin.fragment.PhotosFragment;
import com.dradelin.util.DialogUtil;
import com.dradelin.util.FileUtil;
import com.dradelin.util.MobileDataUtil;
import com.dradelin.util.MyLog;
import com.dradelin.util.SocketUtil;
import com.dradelin.util.ToastUtil;
import com.dradelin.util.TrafficUtil;
import com.dradelin.util.UserUtil;
import com.dradelin.util.WifiHotsUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * UiHandler switches on message codes from this class and from SocketUtil together. The compiler
 * rejects duplicate case labels, so a new code must differ from every label already in that
 * switch.
 */
@SuppressLint("HandlerLeak")
public class PageSend extends TabActivity implements View.OnClickListener {
	private static final String TAG = "PageSend";
	
	// 重新刷新连接的用户列表
	private static final int REFURBISH_USERS_LIST = 2;
	// 重新刷新到达数据库中的连接用户
	public static final int REFURBISH_LINKED_APPS_LIST = 3;
	
	/**
	 * Codes that other classes post to report an outgoing transfer. For INFO, obj is the item name
	 * and arg1 the size passed to FileUtil.formatFileSize. For PROGRESS, arg1 is the percent
	 * shown.
	 */
	public static final int REFURBISH_SENDING_APP_INFO = 6;
	public static final int REFURBISH_SENDING_APP_PROGRESS = 7;
	public static final int REFURBISH_SENDING_APP_COMPLETED = 8;
	public static final int REFURBISH_RECEIVING_APP_COMPLETED = 9;
	/**
	 * Codes for internal flow. EXIT_CONVEY is the last step of exiting, SHOW_CONVEY_VIEW swaps the
	 * waiting layout for the sending layout, and SHOW_WAITTING_DIALOG opens the reconnect dialog.
	 */
	private static final int  EXIT_CONVEY = 12;
	private static final int SHOW_CONVEY_VIEW = 13;
	private static final int SHOW_WAITTING_DIALOG = 11;
	
	// 用于连接失败的提示
	public static final int FAILE_TO_LINK_FRIEND = 10;
	
	// WiFi热点的状态
	public static final int WIFI_AP_STATE_DISABLING = 10;
	/**
	 * Compared only with the integer returned by the reflective getWifiApState call, never used as
	 * handler codes.
	 */
	public static final int WIFI_AP_STATE_DISABLED = 11;
	public static final int WIFI_AP_STATE_ENABLING = 12;
	public static final int WIFI_AP_STATE_ENABLED = 13;
	public static final int WIFI_AP_STATE_FAILED = 14;
	
	/**
	 * Static so the radio listener can check it for null before the tabs exist.
	 */
	static TabHost tabHost = null;
	/**
	 * Selected tab index, 0 to 2. It is static, so it survives between instances until onDestroy
	 * resets it to 0.
	 */
	public static int mainTabId = 0;
	private static RadioGroup radioGroup = null;
	
	/**
	 * Peers currently shown as connected. onLineFriendsChange rebuilds it from the user database,
	 * and it holds UserBean objects.
	 */
	public static ArrayList userListChange = new ArrayList();
	/**
	 * Replaced in init on every onCreate, so messages always go to the handler of the newest
	 * instance.
	 */
	private static UiHandler uiHandler = null;
	
	/**
	 * Name, size and percent of the item being sent, written only by UiHandler.
	 */
	static int appSize = 0;
	static String appName = null;
	static int progressPercent = 0;

	private Button btnSendExit = null;
	Button btnSendApp, btnSendPhoto,btnSendMedia;
	LinearLayout llWaitting, llSending , llSendingProgress;
	
	private TextView tvWaitting = null;
	TextView tvSendingApp = null;
	TextView tvSendingSize = null;
	TextView tvSendingProgress = null;
	
	/**
	 * Tab labels in tab order (apps, photos, media), so the tab index also indexes this list in
	 * setTextViewBg.
	 */
	private List tvList;
	private TextView tvApp,tvPhoto,tvMedia;
	
	private ArrayList linkedUserList = new ArrayList();;
	private UserBean userBean = null;
	
	private String userIMEI = null;
	public static String userName = null;
	
	private WifiManager wifiManager = null;
	private WifiInfo wifiInfo = null;
	
	private static final int serverSocket = 0;	//本机作为服务端时socketPort的取值
	static int socketPort = -1;				//0表示本机作为服务端，-1表示未作为服务端
	
	String localIpAddress = null;
	
	/**
	 * Wi-Fi network id read in init, before the hotspot is turned on, so that exitingConvey can
	 * reconnect to it.
	 */
	private static int connectNetId = 0;
	
	RequestLinkDialog requestLinkDialog = null;
	
	/**
	 * Each receiver field is null while that receiver is not registered, and release checks for
	 * null before unregistering.
	 */
	private WifiConnectionReceiver wifiConnectionReceiver = null;
	private ConnectionChangeReceiver connectionChangeReceiver = null;
	private ExitConveyReceiver exitConveyReceiver = null;
	private AsyncSendFile asyncSendFile = null;
	/**
	 * A broadcast with this action runs exitLink through ExitConveyReceiver. That receiver is
	 * registered only in createHotAp, when this device acts as the server.
	 */
	public static final String EXIT_ACTION = "com.dradelin.convey.exit";
	
	/**
	 * Set once in init to "mobile", "wifi" or "unknown". It picks which network exitingConvey
	 * restores and which connection WifiConnectionReceiver waits for.
	 */
	String netType = null;
	
	/**
	 * 清空并刷新当前连接的用户
	 */
	private void clearLinkedUsers(){
		userListChange.clear();
		refurbishLinckedUsers();
	}
	
	
	/**
	 * Makes this device the server. Steps: mark the server state, turn off mobile data, listen for
	 * EXIT_ACTION, turn on the hotspot, start the socket server, read the local IP again, then
	 * show the waiting tip.
	 */
	private void createHotAp(){
		// socketPort equal to serverSocket marks this device as the server. exitLink,
		// exitingConvey and the REQUEST_CONNECT handler check it.
		socketPort = serverSocket;
		SocketUtil.AP_STATE = 0;
		
		// Safe to turn off here, because init has already stored netType, which lets exitingConvey
		// turn mobile data back on.
		MobileDataUtil.setMobileDataEnabled(this, false);
		
		registerExitReceiver();
		
		// 如果热点已开启则不再设置热点
		if (!isWifiApEnabled()){
			// userName holds Build.MODEL, set in init.
			WifiHotsUtil.setWifiApEnabled(getApplicationContext(),userName, wifiManager, true);
		}
		
		SocketUtil.startSocketServer(this);
		
		// Replaces the address read in init with the one available after the hotspot change.
		localIpAddress = SocketUtil.getLocalIpAddress();
		
		llWaitting.setVisibility(View.VISIBLE);
		tvWaitting.setText("正在等待接收方连接......");
	}
	
	/**
	 * 隐藏连接提示框
	 */
	final void dismissReconnectWifiDialog(){
		// Exceptions are caught so that a dialog already gone cannot stop EXIT_CONVEY from closing
		// the database and finishing.
		try {
			DialogUtil.dismissDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 退出连接
	 */
	final void exitLink(){
		// The reconnect dialog is queued first. As the server, the device then tells every socket
		// peer "s_disconnect:<ip>" and clears the peer list. Other devices only drop the
		// connectivity receiver and reset AP_STATE.
		sendReceiveMsg("", SHOW_WAITTING_DIALOG);
		try {
			unregisterReceiver(connectionChangeReceiver);
			connectionChangeReceiver = null;
			
			if (socketPort == serverSocket){
				unRegisterExitReceiver();
				
				MyLog.error(TAG, "socketServer disconnect : ip = " +localIpAddress);
				
				// 发送断开连接信息
				if (SocketUtil.getSocketIpList().size() > 0){
					SocketUtil.sendSocketMessage(SocketUtil.getSocketIpList(), "s_disconnect:"+localIpAddress);
				}
				
				clearLinkedUsers();
				
				// The timer thread cannot touch views, so it posts S_S_DISCONNECT after 500 ms and
				// UiHandler runs exitingConvey on the UI thread. The task cancels its own timer so
				// the thread ends.
				Timer timer = new Timer();
				timer.schedule( new TimerTask() {
					@Override
					public void run() {
						sendReceiveMsg("", SocketUtil.S_S_DISCONNECT);
						timer.cancel();
					}
				}, 500) ;
			}
			SocketUtil.AP_STATE = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 when no connection info was read, otherwise the id reported by WifiInfo.
	 */
	private int getNetworkId(){
		int netConneId = 0;
		if (wifiInfo != null){
			netConneId = wifiInfo.getNetworkId();
		} 
		return netConneId;
	}
	
	/**
	 * Mobile is tested first, so a device with both mobile and Wi-Fi connected is recorded as
	 * "mobile".
	 */
	private void getNetworkType() {
		if (TrafficUtil.isMobileConnected(this)) {
			netType = "mobile";
		} else if (TrafficUtil.isWifiConnected(this)) {
			netType = "wifi";
		}else {
			netType = "unknown";
		}
	}
	
	/**
	 * 获取热点的当前状态
	 */
	private int getWifiApState() {  
	    // If the reflective call fails, the state stays FAILED, so isWifiApEnabled returns false and
	    // createHotAp tries to enable the hotspot.
	    int state = WIFI_AP_STATE_FAILED;
	    try {
	        Method method = wifiManager.getClass().getMethod("getWifiApState");
	        state = (Integer) method.invoke(wifiManager);
	    } catch (Exception e) {  
	        e.printStackTrace();
	    }  
	    return state;
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		// Connection info is read before createHotAp changes Wi-Fi, so connectNetId refers to the
		// network the user was on.
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		connectNetId = getNetworkId();
		
		connectionChangeReceiver = new ConnectionChangeReceiver();
		IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionChangeReceiver, mFilter);
		
		localIpAddress = SocketUtil.getLocalIpAddress();
		// sendReceiveMsg and sendReceivingAppProgress dereference this static field, so any
		// message posted before this line would throw NullPointerException. The handler is created
		// on the UI thread without a looper argument, so it runs on the main looper.
		uiHandler = new UiHandler(this);
		
		userName = Build.MODEL;
		userIMEI = SocketUtil.getIMEI(this);
		asyncSendFile = new AsyncSendFile(this);
		// Must run before createHotAp turns off mobile data, or a mobile connection would no
		// longer be detected.
		getNetworkType();
		
		DBUserManager.init(getApplicationContext());
		DBUserManager.createUserTables();
		
		// Removes users stored in an earlier session, so the peer list starts empty.
		UserManager.deleteAllUser();
		createHotAp();
	}
	
	/**
	 * Tabs are added in the order apps, photos, media, which matches indexes 0, 1, 2 used by the
	 * radio listener and tvList.
	 */
	private void initTabhost(){
		tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("apps")
                .setIndicator("应用")
                .setContent(new Intent(this, PageApps.class)));
        tabHost.addTab(tabHost.newTabSpec("photos")
                .setIndicator("照片")
                .setContent(new Intent(this, PagePhotos.class)));
        tabHost.addTab(tabHost.newTabSpec("medias")
                .setIndicator("影音")
                .setContent(new Intent(this, PageMedias.class)));
        
        // Reopens the tab saved in the static mainTabId.
        tabHost.setCurrentTab(mainTabId);
        
        radioGroup = (RadioGroup) findViewById(R.id.main_radio);
        radioGroup.setOnCheckedChangeListener(oChangeListener);
        
        tvApp = (TextView)findViewById(R.id.tv_mainTab_app);
        tvPhoto = (TextView)findViewById(R.id.tv_mainTab_photo);
        tvMedia = (TextView)findViewById(R.id.tv_mainTab_media);
        
        tvList = new ArrayList();
        tvList.add(tvApp);
        tvList.add(tvPhoto);
        tvList.add(tvMedia);
        
        setTextViewBg(mainTabId);
	}
	
	private void initViewListeners(){
		btnSendExit.setOnClickListener(this);
		btnSendApp.setOnClickListener(this);
		btnSendPhoto.setOnClickListener(this);
		btnSendMedia.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initViews(){
		// Order matters: views are bound first, because createHotAp, reached through init, writes
		// to llWaitting and tvWaitting.
		llWaitting = (LinearLayout)findViewById(R.id.linearLayout_send_waitting);
		llSending = (LinearLayout)findViewById(R.id.linearLayout_sending);
		llSendingProgress = (LinearLayout)findViewById(R.id.linearLayout_sending_progress);
		
		tvWaitting = (TextView)findViewById(R.id.tv_sending_tips);
		tvSendingApp = (TextView)findViewById(R.id.tv_sending_app);
		tvSendingSize = (TextView)findViewById(R.id.tv_app_size);
		tvSendingProgress = (TextView)findViewById(R.id.tv_sending_progress);
		
		btnSendExit = (Button) findViewById(R.id.btn_sendExit);
		btnSendApp = (Button) findViewById(R.id.btn_sendApp);
		btnSendPhoto = (Button) findViewById(R.id.btn_sendPhoto);
		btnSendMedia = (Button) findViewById(R.id.btn_sendMedia);
		
		initViewListeners();
		initTabhost();
		init();
	}
	
	/**
	 * 热点是否开启
	 */
	private boolean isWifiApEnabled(){
		// ENABLING counts as on, so createHotAp does not try to turn on a hotspot that is still
		// starting.
		boolean isWifiEn;
		int wifiApState = getWifiApState();
		if ((WIFI_AP_STATE_ENABLING == wifiApState)
				|| (WIFI_AP_STATE_ENABLED == wifiApState)) {
			isWifiEn = true;
		} else {
			isWifiEn = false;
		}
		return isWifiEn;
	}
	
	String receiveMsg = null;
	
	/**
	 * Rebuilds userListChange from every user in the database. Entries with this device's IP are
	 * deleted from the database. Entries with this device's IMEI, an equal bean, or an IMEI
	 * already in the list are skipped. Example: A(ip .2, imei X), B(ip .3, imei X) and self (ip
	 * .1) give [A], and self's row is deleted. The sending layout is shown only when the result is
	 * not empty; an empty result leaves the layouts as they are.
	 */
	final void onLineFriendsChange(String receiveMsg){
		linkedUserList = UserManager.queryUserAll();
		int sizeLinked = linkedUserList.size();
		
		String selfIp = UserUtil.getUserIP(this);
		// Falls back to againGetUserIp when the first lookup gives null or an empty string.
		if (selfIp == null || selfIp.length() == 0){
			selfIp = UserUtil.againGetUserIp(this);
		}
		
		userListChange.clear();
		for(int i=0; i < sizeLinked; i++){
			userBean = (UserBean) linkedUserList.get(i);
			String ip = userBean.ip;
			if (!ip.equals(selfIp)){
				if (!userListChange.contains(userBean) && !userBean.imei.equals(userIMEI)){
					boolean isAdd = true;
					final int size = userListChange.size();
					for (int j = 0; j < size; j++) {
						if (((UserBean)(userListChange.get(j))).imei.equals(userBean.imei)) {
							isAdd = false;
						}
					}
					if (isAdd) {
						userListChange.add(userBean);
					}
				}
			}else {
				UserManager.deleteUserByIP(ip);
			}
		}
		
		int sizeNew = userListChange.size();
		MyLog.error(TAG, Build.MODEL + " userListChange.size() = " + sizeLinked);
		if (sizeNew > 0){
			llWaitting.setVisibility(View.GONE);
			llSending.setVisibility(View.VISIBLE);
			sendReceiveMsg("", SHOW_CONVEY_VIEW);
			
			MyLog.error(TAG, Build.MODEL + " SHOW_CONVEY_VIEW ");
		}
	}
	
	private void refurbishLinckedUsers(){
		sendReceiveMsg("", REFURBISH_USERS_LIST);
	}
	
	/**
	 * 注册退出传送的广播
	 */
	private void registerExitReceiver(){
		exitConveyReceiver = new ExitConveyReceiver(this);
		IntentFilter wifiFilter = new IntentFilter(EXIT_ACTION);
		registerReceiver(exitConveyReceiver, wifiFilter);
	}
	
	/**
	 * 注销之前注册的广播
	 */
	private void release(){
		// Each receiver is unregistered in its own try block, so a failure with one does not skip
		// the others.
		try {
			if (null != connectionChangeReceiver){
				unregisterReceiver(connectionChangeReceiver);
				connectionChangeReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (null != wifiConnectionReceiver){
				unregisterReceiver(wifiConnectionReceiver);
				wifiConnectionReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (null != exitConveyReceiver){
				unregisterReceiver(exitConveyReceiver);
				exitConveyReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}
	
	/**
	 * Callable from any thread. The Message is queued on the main looper, and obj is always a
	 * String.
	 */
	public static void sendReceiveMsg(String msg, int what){
		Message message = new Message();
		message.obj = msg;
		message.what = what;
		uiHandler.sendMessage(message);
	}
	
	/**
	 * Same as sendReceiveMsg, but it also carries an integer in arg1, for example a percent.
	 */
	public static void sendReceivingAppProgress(String appName, int appProgress, int what){
		Message message = new Message();
		message.obj = appName;
		message.arg1 = appProgress;
		message.what = what;
		uiHandler.sendMessage(message);
	}
	
	/**
	 * 关闭热点并恢复之前的网络
	 */
	final void exitingConvey(){
		// The receiver is registered before the network is switched back, so it sees the
		// connectivity change that follows.
		wifiConnectionReceiver = new WifiConnectionReceiver(this);
		IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(wifiConnectionReceiver, mFilter);
		
		if (socketPort == serverSocket){
			// Only the server turned on the hotspot, so only the server turns it off here.
			WifiHotsUtil.setWifiApEnabled(this, userName, wifiManager, false);
			socketPort = -1;
		} 
		
		// 恢复之前的网络连接
		if (netType.equals("wifi")){
			wifiManager.setWifiEnabled(true);
			wifiManager.enableNetwork(connectNetId, true);
		}else if(netType.equals("mobile")) {
			MobileDataUtil.setMobileDataEnabled(this, true);
		}
		
		socketPort = -1;
	}

   /**
    * Highlights one label and resets the rest. For example, index 1 selects the photo label in
    * topText_ing and sets apps and media to topText_normal.
    */
   final void setTextViewBg(int index){
	   for (int i=0; i<tvList.size();i++) {
		   if (index == i) {
			   ((TextView)(tvList.get(i))).setSelected(true);
			   ((TextView)(tvList.get(i))).setTextColor(this.getResources().getColor(R.color.topText_ing));
		   }else {
			   ((TextView)(tvList.get(i))).setSelected(false);
			   ((TextView)(tvList.get(i))).setTextColor(this.getResources().getColor(R.color.topText_normal));
		   }
	   }
	
   }
    
    
   /**
    * 显示重新连接网络的提示框
    */
    final void showReconnectWifiDialog(){
		// Exceptions are caught so that a failure while inflating or showing the dialog does not
		// stop exitLink.
		try {
			View v = LayoutInflater.from(this).inflate(R.layout.reconnect_wifi, null);
			v.setPadding(10, 5, 10, 5);
			TextView tv = (TextView)v.findViewById(R.id.tv_reconnect);
			tv.setText("正在重新连接之前网络");
			tv.setTextColor(getResources().getColor(R.color.blue));
			DialogUtil.showReconnectWifiDialog(this, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	final void showTip(String str){
		ToastUtil.showTips(this, str);
	}
	
	/**
	 * Leaves the field set. release later unregisters it again inside its own try block.
	 */
	private void unRegisterExitReceiver(){
		if (null != exitConveyReceiver){
			unregisterReceiver(exitConveyReceiver);
		}
	}
	
	/**
	 * Maps each radio id to a tab index. It keeps mainTabId, the current tab, the label highlight
	 * and the single visible send button in step. A checkedId of -1 (nothing checked) is ignored.
	 */
	private RadioGroup.OnCheckedChangeListener oChangeListener = new RadioGroup.OnCheckedChangeListener() {		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (tabHost == null) return;
			if (group == null) return;
			if (checkedId == -1) return;
			switch (checkedId) {
			case R.id.rb_app:
				mainTabId = 0;
				tabHost.setCurrentTab(0);
				setTextViewBg(0);
				btnSendApp.setVisibility(View.VISIBLE);
				btnSendPhoto.setVisibility(View.GONE);
				btnSendMedia.setVisibility(View.GONE);
				break;
			case R.id.rb_photo:
				mainTabId = 1;
				tabHost.setCurrentTab(1);
				setTextViewBg(1);
				btnSendApp.setVisibility(View.GONE);
				btnSendPhoto.setVisibility(View.VISIBLE);
				btnSendMedia.setVisibility(View.GONE);
				break;
			case R.id.rb_media:
				mainTabId = 2;
				tabHost.setCurrentTab(2);
				setTextViewBg(2);
				btnSendApp.setVisibility(View.GONE);
				btnSendPhoto.setVisibility(View.GONE);
				btnSendMedia.setVisibility(View.VISIBLE);
				break;
				
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The exit button refreshes the local IP, falling back to againGetUserIp when the value is
		// null, the text "null" or empty, because exitLink sends that IP in the disconnect
		// message.
		switch (v.getId()) {
		case R.id.btn_sendExit:
			localIpAddress = UserUtil.getUserIP(getApplicationContext());
			if (localIpAddress == null || localIpAddress.equals("null") || localIpAddress.length() == 0 ){
				localIpAddress = UserUtil.againGetUserIp(getApplicationContext());
			}
			exitLink();
			break;
		case R.id.btn_sendApp:
			// Each send button sends the checked list of its own fragment.
			sendCheckedFiles(AppsFragment.getCheckedFiles());
			break;
		case R.id.btn_sendPhoto:
			sendCheckedFiles(PhotosFragment.getCheckedFiles());
			break;
		case R.id.btn_sendMedia:
			sendCheckedFiles(MediaFragment.getCheckedFiles());
			break;

		default:
			break;
		}
	}
	
	/**
	 * 把勾选的文件 {路径, 名称, 类型} 逐个发送给每个已连接的用户
	 */
	private void sendCheckedFiles(ArrayList<String[]> files){
		// Sends every file to every socket peer, grouped by peer. For example, 2 peers and 3 files
		// give 6 sendFile calls. With no peers nothing is sent. file[2] must be a decimal integer,
		// or parseInt throws.
		ArrayList ipList = SocketUtil.getSocketIpList();
		for (int i = 0; i < ipList.size(); i++) {
			for (String[] file : files) {
				asyncSendFile.sendFile((String) ipList.get(i), file[0], file[1], Integer.parseInt(file[2]));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView, so the layout is inflated without a title bar.
		this.setTheme(android.R.style.Theme_NoTitleBar);
		setContentView(R.layout.page_send);
		
		// 添加友盟统计代码
		try {
			MobclickAgent.onError(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the static tab index so the next instance opens on the apps tab.
		mainTabId = 0;
		release();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so it never finishes the activity directly. Back takes the exit
		// button's path, and the activity only closes later through EXIT_CONVEY.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			onClick(btnSendExit);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		try {
			// Analytics calls are wrapped so a failure there cannot stop the lifecycle.
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
    	// 友盟统计
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the activity that created it. All view updates and the connection flow run here, on
	 * the main thread.
	 */
	static class UiHandler extends Handler {
		final PageSend pageSend;
		
		UiHandler(PageSend activity) {
			super();
			this.pageSend = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PageSend.REFURBISH_SENDING_APP_COMPLETED:
				// Resets the percent and hides the progress row once a send finishes.
				PageSend.progressPercent = 0;
				pageSend.llSendingProgress.setVisibility(android.view.View.GONE);
				break;
			case PageSend.REFURBISH_SENDING_APP_INFO:
				// Shows the progress row and fills the name and formatted size. The percent text
				// arrives separately through PROGRESS.
				pageSend.llSendingProgress.setVisibility(android.view.View.VISIBLE);
				PageSend.appName = (String) msg.obj;
				PageSend.appSize = msg.arg1;
				String strAppSize = FileUtil.formatFileSize(PageSend.appSize);
				pageSend.tvSendingApp.setText("正在发送 "+PageSend.appName);
				pageSend.tvSendingSize.setText("总大小为 "+strAppSize);
				break;
				
			case PageSend.REFURBISH_SENDING_APP_PROGRESS:
				PageSend.progressPercent = msg.arg1;
				pageSend.tvSendingProgress.setText(
						", 已发送 " +PageSend.progressPercent
						+ "% ."
						);
				break;
				
			case PageSend.FAILE_TO_LINK_FRIEND:
				pageSend.showTip("连接失败!");
				break;
				
			case SocketUtil.S_RESPONSE_ACCEPT:
			// An accept and a refusal are handled the same way: the peer list is rebuilt from the
			// database.
			case SocketUtil.S_REQUEST_REFUSE:
				pageSend.receiveMsg = (String) msg.obj;
				pageSend.onLineFriendsChange(pageSend.receiveMsg);
				break;
				
			case SocketUtil.REQUEST_CONNECT:
				String receiveMsg = (String) msg.obj;
				MyLog.error("PageSend", "---- UiHandler 接收到请求 receiveMsg = " + receiveMsg);
				// A request is shown only if obj has more than 10 characters and at least 4
				// comma-separated fields, and only while this device is the server. Other requests
				// are dropped without a reply.
				if (receiveMsg != null && receiveMsg.length() > 10 && receiveMsg.split(",").length >= 4){
					if(PageSend.socketPort == PageSend.serverSocket) {
						MyLog.error("PageSend", "---- show dialog");
						pageSend.requestLinkDialog = new RequestLinkDialog(pageSend, pageSend, receiveMsg);
						pageSend.requestLinkDialog .show();
						pageSend.requestLinkDialog.setCanceledOnTouchOutside(false);
					}
				}
				break;
				
			case SocketUtil.C_DISCONNECT:
				// obj is the IP of the peer that sent c_disconnect.
				pageSend.showTip(UserManager.getUserModelByIp((String) msg.obj)+" 断开了连接");
				// Runs after the model name has been read for the tip, then the peer list is
				// rebuilt without this IP.
				UserManager.deleteUserByIP((String) msg.obj);
				pageSend.onLineFriendsChange("");
				break;
				
			case SocketUtil.S_S_DISCONNECT:
				// Second step of exiting, posted by exitLink's timer.
				pageSend.exitingConvey();
				break;
				
			case PageSend.SHOW_CONVEY_VIEW:
				MyLog.error(PageSend.TAG, Build.MODEL + " SHOW_CONVEY_VIEW ");
				pageSend.llSending.setVisibility(View.VISIBLE);
				pageSend.llWaitting.setVisibility(View.GONE);
				break;
				
			case PageSend.SHOW_WAITTING_DIALOG:
				pageSend.showReconnectWifiDialog();
				break;
				
			case PageSend.EXIT_CONVEY:
				// Final step: dismiss the reconnect dialog, close the user database, and finish
				// the activity.
				pageSend.dismissReconnectWifiDialog();
				try {
					DBUserManager.closeDataBase();
				} catch (Exception e) {
					e.printStackTrace();
				}
				MyLog.error("PageSend", "---finish()");
				pageSend.finish();
				break;
			case SocketUtil.NO_IP_SELECTED:
				pageSend.showTip("没有连接上任何朋友.");
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Asks the user whether to accept a peer's connection request and shows the peer's model.
	 */
	static class RequestLinkDialog extends AlertDialog {
		private LinearLayout llContent;
		private TextView tvModel;
		private Button btn_refuse;
		private Button btn_agree;
		final PageSend pageSend;

		String ip = null;
		String imei = null;
		String nickname = null;
		String model = null;

		public RequestLinkDialog(PageSend pageSend, Context context, String msg) {
			super(context);
			this.pageSend = pageSend;
			// Expects "ip,imei,nickname,model". The REQUEST_CONNECT handler checks there are at
			// least four fields before building this.
			String[] petitionerInfo = msg.split(",");
			// Fields are taken by position, so a different field order in the request would put
			// values into the wrong fields.
			ip = petitionerInfo[0];
			imei = petitionerInfo[1];
			nickname = petitionerInfo[2];
			model = petitionerInfo[3];
		}

		@Override
		public void dismiss() {
			super.dismiss();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// This sets the theme of the hosting activity, not of the dialog.
			pageSend.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			this.setContentView(R.layout.request_link);
			llContent = (LinearLayout) findViewById(R.id.request_content);
			// Content width is the screen width minus 40 pixels. For example, 720 gives 680.
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
					AppData.widthPixels - 40, LinearLayout.LayoutParams.WRAP_CONTENT);
			llContent.setLayoutParams(contentParams);

			tvModel = (TextView) findViewById(R.id.tv_model);
			btn_refuse = (Button) findViewById(R.id.btn_refuse);
			btn_agree = (Button) findViewById(R.id.btn_agree);
			tvModel.setText("手机型号: " + model);

			btn_refuse.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(android.view.View v) {
					// The peer is told about the refusal first; then the dialog closes and the
					// peer's stored row is deleted.
					SocketUtil.refuseRequestConnected(ip);
					dismiss();
					// 删除请求连接的用户
					UserManager.deleteUserByIP(ip);
					MyLog.error(PageSend.TAG, "---- refuse, ip = " + ip);
				}
			});

			btn_agree.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(android.view.View v) {
					// Passes the parsed ip, imei, nickname and model to SocketUtil, then closes
					// the dialog.
					SocketUtil.agreeRequestConnected(pageSend,ip, imei, nickname, model);
					MyLog.error(PageSend.TAG, "---- agree, ip = " + ip);
					dismiss();
				}
			});
		}

	}

	/**
	 * Treats an EXIT_ACTION broadcast the same as the exit button: it refreshes the local IP with
	 * the same fallback, then runs exitLink.
	 */
	public static class ExitConveyReceiver extends BroadcastReceiver {
		final PageSend pageSend;

		public ExitConveyReceiver(PageSend activity) {
			super();
			this.pageSend = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			pageSend.localIpAddress = UserUtil.getUserIP(pageSend.getApplicationContext());
			if(pageSend.localIpAddress == null||pageSend.localIpAddress.equals("null")||pageSend.localIpAddress.length()==0){
				pageSend.localIpAddress = UserUtil.againGetUserIp(pageSend.getApplicationContext());
			}

			pageSend.exitLink();
		}
	}

	/**
	 * Registered by exitingConvey. It waits for the network recorded in netType to reconnect, then
	 * starts the final exit.
	 */
	static class WifiConnectionReceiver extends BroadcastReceiver {
		final PageSend pageSend;

		WifiConnectionReceiver(PageSend activity) {
			super();
			this.pageSend = activity;
		}

		private void sendMsg(){
			// Posts EXIT_CONVEY from the timer thread after 1000 ms. The task cancels its own
			// timer so the thread ends.
			Timer timer = new Timer();
			timer.schedule( new TimerTask() {
				
				@Override
				public void run() {
					PageSend.sendReceiveMsg("", PageSend.EXIT_CONVEY);
					timer.cancel();
				}
			}, 1000) ;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Exits only once the saved type of connection is up again. With netType "unknown",
			// any connectivity broadcast starts the exit.
			if (pageSend.netType.equals("wifi")) {
				if (TrafficUtil.isWifiConnected(pageSend)) {
					sendMsg();
				}
			} else if (pageSend.netType.equals("mobile")) {
				if (TrafficUtil.isMobileConnected(pageSend)) {
					sendMsg();
				}
			} else {
				sendMsg();
			}
		}
	}

}
