/*
 * Keeps a floating overlay window showing the current network speed, or the month's traffic when
 * idle. onCreate reads preferences, sizes the overlay in init, shows it if configured and starts
 * mTasks. mTasks calls loop every delayMillis on the main-thread handler. Each loop first calls
 * setTraffic to read today's and this month's totals, broadcast them and check the remaining
 * mobile allowance. It then picks the icon and text. Other components send codes through sendMsg
 * to ServiceHandler to show or hide the window, stop the service, or set or cancel the daily
 * alarm.
 */
package com.dradelin.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.dradelin.constants.AppData;
import com.dradelin.constants.ConveyApplication;
import com.dradelin.conveyhelper.PageSetting;
import com.dradelin.conveyhelper.R;
import com.dradelin.customview.MyFloatView;
import com.dradelin.util.ConfigController;
import com.dradelin.util.FolderUtil;
import com.dradelin.util.LowFlowrateNotification;
import com.dradelin.util.MyLog;
import com.dradelin.util.Tool;
import com.dradelin.util.TrafficUtil;

import java.util.Calendar;

@SuppressLint("NewApi")
public class MonitorService extends Service {
	public static final int CLOSE_WINDOW = 1;
	public static final int SHOW_WINDOW = 2;
	public static final int STOP_SERVICE = 3;
	public static final int AUTO_ADJUST_FLOWRATE = 4;
	public static final int CANCEL_ADJUST_FLOWRATE = 5;
	public static final int AUTO_CLEAN_TRASH = 6;
	public static final int CANCEL_CLEAN_TRASH = 7;
	public static final int REFURBISH_LOW_FLOW = 100;

	/**
	 * Also the sampling period: getSpeed divides by delaySeconds = 3000 / 1000 = 3.
	 */
	public final static int delayMillis = 3000;
	/**
	 * 10 × 1024 × 1024 bytes, a fixed floor checked after the percentage bands.
	 */
	private final static int lowFlow = 10 * 1024 * 1024;
	private static long currentSpeed = 0;
	private static long monthFlowrate = 0;
	public static long todayMobile = 0;
	public static long todayWifi = 0;
	public static long monthGprs = 0;
	public static long monthWifi = 0;
	private static long totalData = 0;
	/**
	 * Start at -1, so the first time a band is reached the pre-increment gives 0 and a
	 * notification is shown. Later hits give 1, 2 and so on and stay silent. Static, so they
	 * outlive a service instance in the same process.
	 */
	private static int checkCountLow = -1, checkCountFive = -1, checkCountTen = -1, checkCountTwenty = -1;
	public static String netWorkType = "unknown";
	static ServiceHandler handler = null;
	public double leftFlow;
	private String speed = null;
	private SharedPreferences preferences = null;
	private TrafficUtil trafficUtil = null;
	private final IBinder myBinder = new MyBinder(this);
	private int delaySeconds = delayMillis / 1000;
	private int floatViewWidth = 0, floatViewHeight = 0;

	private int screenWidth = 480;// 480为默认像素宽度
	private float density = 1f;
	private float screenScale = 1f;// 相对480像素宽度的缩放比例

	private ConfigController cc = null;
	private AlarmManager alarmManager = null;
	/**
	 * The same code and action are used to set and cancel, so stopAutoAdjustEveryDay builds a
	 * PendingIntent matching the scheduled one.
	 */
	private final int ALARM_REQUEST_CODE_ADJUST = 519141;
	private boolean isAutoAdjust = false;// 定时校准
	int hour = 12, adjustMinute = 10;// 默认每天12点10分
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	private MyFloatView floatView = null;
	private boolean show = false;
	private SharedPreferences spLog = null;

	/**
	 * Builds today's hour:minute with seconds zeroed, moves it to tomorrow if that moment has
	 * passed, then repeats every 24 h. Example: at 13:00 with 12:10 set, the first alarm fires at
	 * 12:10 the next day. A matching PendingIntent replaces any earlier alarm.
	 */
	final void autoAdjustEveryDay(String action, int alarmRequestCode, int hour, int minute) {
		if (alarmManager == null)
			alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTimeInMillis(System.currentTimeMillis());
		Calendar calendarAlarmTime = Calendar.getInstance();
		calendarAlarmTime.setTimeInMillis(System.currentTimeMillis());
		calendarAlarmTime.set(Calendar.HOUR_OF_DAY, hour);
		calendarAlarmTime.set(Calendar.MINUTE, minute);
		calendarAlarmTime.set(Calendar.SECOND, 0);
		calendarAlarmTime.set(Calendar.MILLISECOND, 0);
		if (currentTime.getTimeInMillis() > calendarAlarmTime.getTimeInMillis())
			calendarAlarmTime.set(Calendar.DAY_OF_YEAR, calendarAlarmTime.get(Calendar.DAY_OF_YEAR) + 1);
		Intent intent = new Intent();
		intent.setAction(action);
		PendingIntent sender = PendingIntent.getBroadcast(this, alarmRequestCode, intent, 0);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarAlarmTime.getTimeInMillis(), 1000 * 60 * 60 * 24, sender);// 设置重复提醒//间隔--毫秒ms24*60*60*1000
		MyLog.debug("Alarm Setting", "---hour = " + calendarAlarmTime.get(Calendar.HOUR_OF_DAY));
		MyLog.debug("Alarm Setting", "---minute = " + calendarAlarmTime.get(Calendar.MINUTE));
	}

	/**
	 * Bands are tested in order: 5%, 10% and 20% of totalData, then the fixed floor. Only the
	 * first matching band's counter moves. Example: with a 1000 MB plan and 40 MB left, the 5%
	 * band is hit. A value above every bound leaves moved at 1, so no notification is shown.
	 */
	private void checkFLow(long data) {
		int moved = 1;
		if (data < 5 * totalData / 100) {
			moved = ++checkCountFive;
			// Wraps to 1, not 0, before the int overflows, so a band never notifies twice.
			if (checkCountFive > 2147483600) {
				checkCountFive = 1;
			}
		} else if (data < 10 * totalData / 100) {
			moved = ++checkCountTen;
			if (checkCountTen > 2147483600) {
				checkCountTen = 1;
			}
		} else if (data < 20 * totalData / 100) {
			moved = ++checkCountTwenty;
			if (checkCountTwenty > 2147483600) {
				checkCountTwenty = 1;
			}
		} else if (data < lowFlow) {
			moved = ++checkCountLow;
			if (checkCountLow > 2147483600) {
				checkCountLow = 1;
			}
		}
		if (moved == 0) {
			showFlowNotification(data);
		}
	}

	/**
	 * Clears the flag before removeView and swallows its failure, so show ends false even if the
	 * view was already gone.
	 */
	final void closeFloat() {
		if (show) {
			show = false;
			try {
				wm.removeView(floatView);
			} catch (Exception e) {
			}
		}
	}

	public static final Handler getHandler() {
		return handler;
	}

	/**
	 * Example: 30000 bytes over the 3 s period gives 10000 bytes per second before formatting;
	 * with no network connected the text is "0B/s".
	 */
	private String getSpeed(long speed) {
		String speedStr = "";
		if (!isWifiConnected() && !isMobileConnected()) {
			speedStr = "0B/s";
		}
		if (isWifiConnected()) {
			if (speed <= 0) {
				speedStr = "0B/s";
			} else {
				speedStr = FolderUtil.formatSize(speed / delaySeconds, 1) + "/s";
			}
		} else if (isMobileConnected()) {
			if (speed <= 0) {
				speedStr = "0B/s";
			} else {
				speedStr = FolderUtil.formatSize(speed / delaySeconds, 1) + "/s";
			}
		}
		return speedStr;
	}

	/**
	 * Reads cc, so onCreate must assign it before calling init.
	 */
	private void init() {
		if (wm == null)
			wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		spLog = getApplicationContext().getSharedPreferences("log",
				Context.MODE_PRIVATE);
		isAutoAdjust = spLog.getBoolean("isAutoAdjust", false);
		density = spLog.getFloat("screenDensity", AppData.density);
		screenWidth = spLog.getInt("screenWidth", AppData.widthPixels);
		screenScale = screenWidth / 480f;
		if (floatView == null)
			floatView = new MyFloatView(getApplicationContext());
		floatView.setFloatViewTextSize(6f+screenScale*density);
		wmParams = ((ConveyApplication) getApplicationContext()).getMywmParams();

		// Example: a 720 px screen gives screenScale 1.5, so the width is (int)(90 × 1.5) = 135
		// and the height is (int)(135 × 0.354…) = 47.
		floatViewWidth = (int) (90f * screenScale);
		floatViewHeight = (int) (floatViewWidth * 0.354166666667f);
		floatView.setFloatViewLayoutParams(floatViewWidth, floatViewHeight);
		floatView.setFloatImageViewLayoutParams((int) (floatViewHeight - 12f * 2 * screenScale / density),
				(int) (2f * screenScale / density));

		// Overlay settings: drawn above other apps, never takes focus, and lets touches outside it
		// pass to the windows below.
		wmParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.x = cc.getX();
		wmParams.y = cc.getY();
		wmParams.width = floatViewWidth;
		wmParams.height = floatViewHeight;
		// Shows the unknown state until the first loop tick.
		updateFlow(R.drawable.float_window_unknow, "unknown");

		// Reapplies the saved auto-adjust choice on each creation, either scheduling or cancelling
		// the daily alarm.
		if (isAutoAdjust) {
			autoAdjustEveryDay(PageSetting.action_every_day, ALARM_REQUEST_CODE_ADJUST, hour, adjustMinute);// 周期性运行
		} else {
			stopAutoAdjustEveryDay(PageSetting.action_every_day, ALARM_REQUEST_CODE_ADJUST);
		}
	}

	private boolean isMobileConnected() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Type 0 is ConnectivityManager.TYPE_MOBILE; a null info counts as not connected.
		NetworkInfo mobileInfo = conMan.getNetworkInfo(0);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState(); // mobile 3G Data
															// Network
		if (mobile == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isWifiConnected() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifi == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Wi-Fi is checked first, so when both networks are up, the Wi-Fi speed and Wi-Fi month total
	 * are used. Exceptions are caught so mTasks still reposts itself.
	 */
	final void loop() {
		try {
			setTraffic();// 设置流量信息
			int resourceId;
			if (isWifiConnected()) {
				resourceId = R.drawable.float_window_wifi;
				netWorkType = "WIFI";
				currentSpeed = TrafficUtil.wifiSpeedData;
				monthFlowrate = monthWifi;
				speed = getSpeed(currentSpeed);
			} else if (isMobileConnected()) {
				resourceId = R.drawable.float_window_3g;
				netWorkType = "3G/GPRS";
				currentSpeed = TrafficUtil.gprsSpeedData;
				monthFlowrate = monthGprs;
				speed = getSpeed(currentSpeed);
			} else {
				resourceId = R.drawable.float_window_unknow;
				netWorkType = "unknow";
				speed = "0B/s";
				currentSpeed = 0;
				// With no network, the month total falls back to mobile data.
				monthFlowrate = monthGprs;
			}

			// 网速为0时显示格式化后的本月流量，否则显示网速
			if (currentSpeed == 0) {
				updateFlow(resourceId, FolderUtil.formatFileSize(monthFlowrate, 1));
			} else {
				updateFlow(resourceId, speed);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendMsg(int msgType) {
		if (handler != null) {
			handler.sendEmptyMessage(msgType);
		}
	}

	private void setTraffic() {
		if (trafficUtil == null) {
			trafficUtil = new TrafficUtil(getApplication());
		}
		// gprs[2]、wifi[2]分别为今天通过2G/3G和wifi上网的总流量
		long[] gprs = trafficUtil.getAllGprsTraffic();
		long[] wifi = trafficUtil.getAllWifiTraffic();
		todayMobile = gprs[2];
		todayWifi = wifi[2];

		monthGprs = preferences.getLong("month_gprs_all", 0);
		monthWifi = preferences.getLong("month_wifi_all", 0);
		// Only mobile traffic counts against the plan; for example, a 500 MB plan minus 120 MB
		// used leaves 380. The check is skipped when the plan amount is zero or negative.
		long leftFlow = cc.getDataAmount() - monthGprs;
		PageSetting.sendMsg(leftFlow);// 通知设置页面剩余流量
		if (cc.getDataAmount() > 0) {
			checkFLow(leftFlow);
		}
		Intent i = new Intent();
		i.setAction("com.idian.flow.update");
		i.putExtra("flow_today_mobile", todayMobile);
		i.putExtra("flow_today_wifi", todayWifi);
		i.putExtra("flow_month_gprs", monthGprs);
		i.putExtra("flow_month_wifi", monthWifi);
		i.putExtra("flow_month_rest", leftFlow);
		// Ordered broadcast with no required permission, carrying the five totals as extras.
		sendOrderedBroadcast(i, null);
	}

	/**
	 * The show flag keeps addView from being called twice for the same view.
	 */
	final void showFloat() {
		if (!show) {
			show = true;
			wm.addView(floatView, wmParams);
		}
	}

	private void showFlowNotification(long leftFlow) {
		LowFlowrateNotification.showNotification(getApplicationContext(), "流量助手提醒您流量过低", "流量提醒", "您的流量剩余" + Tool.toSmartString(leftFlow));
	}

	final void stopAutoAdjustEveryDay(String action, int alarmRequestCode) {
		if (alarmManager == null)
			alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setAction(action);
		PendingIntent sender = PendingIntent.getBroadcast(this, alarmRequestCode, intent, 0);
		alarmManager.cancel(sender);
		MyLog.debug("Alarm cancel", "---alarmRequestCode = " + alarmRequestCode);
	}

	/**
	 * Reposts itself after each loop, giving one tick per delayMillis until onDestroy removes it.
	 */
	Runnable mTasks = new Runnable() {
		@Override
		public void run() {
			loop();
			handler.postDelayed(mTasks, delayMillis);
		}

	};

	final void stopService() {
		if (wm != null) {
			closeFloat();
		}
		stopSelf();
	}

	/**
	 * Icon and text change even while hidden; the layout is only pushed while the view is
	 * attached, since updateViewLayout needs an added view.
	 */
	private void updateFlow(int resourceId, String text) {
		floatView.setFloatViewIcon(resourceId);
		floatView.setFloatViewSpeed(text);

		if (show) {
			wmParams.x = cc.getX();
			wmParams.y = cc.getY();
			wmParams.width = floatViewWidth;
			wmParams.height = floatViewHeight;
			wm.updateViewLayout(floatView, wmParams);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		handler.postDelayed(mTasks, delayMillis);
		return myBinder;
	}

	@Override
	public void onCreate() {
		MyLog.debug("onCreate", "Service onCreate");
		super.onCreate();
		trafficUtil = new TrafficUtil(getApplication());
		preferences = getSharedPreferences("traffic_setting", MODE_PRIVATE);
		cc = ((ConveyApplication) getApplication()).getConfigController();
		handler = new ServiceHandler(this);
		init();
		if (cc.isShowFloat()) {
			showFloat();
		}
		// Zero delay, so the first reading appears right after creation.
		handler.postDelayed(mTasks, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(mTasks);
		if (floatView != null)
			floatView.setVisibility(View.GONE);
		closeFloat();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (floatView != null)
			floatView.setVisibility(View.VISIBLE);
		MyLog.debug("onStart", "Service onStart");

		// The plan total used by checkFLow's percentage bands is refreshed on every start command.
		totalData = cc.getDataAmount();// 套餐总流量
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	public static class MyBinder extends Binder {

		final MonitorService service;

		public MyBinder(MonitorService service) {
			this.service = service;
		}

		public MonitorService getService() {
			return service;
		}
	}

	@SuppressLint("HandlerLeak")
	static class ServiceHandler extends Handler {
		final MonitorService service;

		ServiceHandler(MonitorService service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MonitorService.CLOSE_WINDOW:
				service.closeFloat();
				break;
			case MonitorService.SHOW_WINDOW:
				service.showFloat();
				break;
			case MonitorService.STOP_SERVICE:
				service.stopService();
				break;
			case MonitorService.AUTO_ADJUST_FLOWRATE:
				service.autoAdjustEveryDay(PageSetting.action_every_day, service.ALARM_REQUEST_CODE_ADJUST, service.hour,
						service.adjustMinute);
				break;
			case MonitorService.CANCEL_ADJUST_FLOWRATE:
				service.stopAutoAdjustEveryDay(PageSetting.action_every_day, service.ALARM_REQUEST_CODE_ADJUST);
				break;
			}
		}
	}
}
