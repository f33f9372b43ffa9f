/*
 * Robolectric tests of the traffic monitor: MonitorService, PageMonitor, the float window, the
 * low-flow notice and the boot and connectivity receivers. Helpers fake the device: net sets which
 * of mobile and Wi-Fi are connected, traffic sets the TrafficStats counters with all bytes counted
 * as received, and the main looper is advanced in time so the service's periodic readings run.
 * Settings go through the application's ConfigController, and several tests read or reset static
 * state of MonitorService, TrafficUtil, LowFlowrateNotification and AppData directly.
 */
package com.dradelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradelin.broadcast.FlowUpdateBroadcastReceiver;
import com.dradelin.constants.AppData;
import com.dradelin.constants.ConveyApplication;
import com.dradelin.conveyhelper.MainActivity;
import com.dradelin.conveyhelper.PageFlowratePackageSetting;
import com.dradelin.conveyhelper.PageMonitor;
import com.dradelin.conveyhelper.PageSetting;
import com.dradelin.conveyhelper.R;
import com.dradelin.customview.MyFloatView;
import com.dradelin.service.MonitorService;
import com.dradelin.util.ConfigController;
import com.dradelin.util.LowFlowrateNotification;
import com.dradelin.util.TrafficUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
	/**
	 * Counter values are in bytes, so 30 * MB means 30 MiB.
	 */
	private static final int MB = 1024 * 1024;
	private Application app;
	private ConfigController cc;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		cc = ((ConveyApplication) app).getConfigController();
	}

	/**
	 * The home screen starts MonitorService and opens PageMonitor; the traffic counted
	 * meanwhile shows there within 3 s and goes out in the flow-update broadcast; its buttons.
	 */
	@Test
	public void monitorPageShowsCountedTraffic() throws Exception {
		// A 100 MB package whose month settles on the 5th.
		cc.setDataAmount(100L * MB);
		cc.setSettleDay(5);
		net(true, false);
		traffic(0, 0);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity asked for MonitorService; Robolectric only records that request, so the
		// service is built from that intent and started by hand.
		Robolectric.buildService(MonitorService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		home.findViewById(R.id.btn_monitor).performClick();
		PageMonitor page = Robolectric.buildActivity(PageMonitor.class, shadowOf(app).getNextStartedActivity()).setup().get();
		Intent[] update = new Intent[1];
		FlowUpdateBroadcastReceiver receiver = new FlowUpdateBroadcastReceiver();
		receiver.setListener(intent -> update[0] = intent);
		receiver.registerReceiver(app);
		// Runs pending main-thread work while the counters are still at zero.
		shadowOf(Looper.getMainLooper()).idle();
		// 30 MB mobile out of 42 MB in total leaves 12 MB for Wi-Fi.
		traffic(30 * MB, 42 * MB);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

		// Expected: today and month both at 30 MB mobile and 12 MB Wi-Fi, 100 - 30 = 70 MB left,
		// and 30 of 100 shown as 30%.
		assertEquals("30.0M 12.0M 30.0M 12.0M 70.0M 已用30%", text(page, R.id.data_today_gprs, R.id.data_today_wifi,
				R.id.data_month_gprs, R.id.data_month_wifi, R.id.left_data, R.id.data_used_percent));
		LocalDate today = LocalDate.now();
		LocalDate settle = today.withDayOfMonth(5);
		// Once the settle day is reached it counts as next month's, so on the 5th itself the wait
		// is a full month.
		if (!today.isBefore(settle)) {
			settle = settle.plusMonths(1);
		}
		assertEquals(ChronoUnit.DAYS.between(today, settle) + "天", text(page, R.id.left_day));
		SeekBar bar = page.findViewById(R.id.seekbar_used);
		assertEquals(30, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("剩余流量充足，请放心使用", text(page, R.id.data_alert));
		assertTrue(text(page, R.id.netWork_type).contains("3G/GPRS"));
		// The broadcast carries bytes: the 70 MB left and the 12 MB of Wi-Fi.
		assertEquals(70L * MB, update[0].getLongExtra("flow_month_rest", 0));
		assertEquals(12L * MB, update[0].getLongExtra("flow_month_wifi", 0));

		page.findViewById(R.id.btn_setting).performClick();
		assertEquals(PageSetting.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.btn_share).performClick();
		// Share is expected to lead back to MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** PageMonitor without a package: left, days and percent hidden; the status opens the package page. */
	@Test
	public void monitorPageWithoutPackageHidesLeft() {
		// No data amount is set here, so there is no package to measure against.
		PageMonitor page = Robolectric.buildActivity(PageMonitor.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] { R.id.left_data, R.id.left_day, R.id.seekbar_used, R.id.data_used_percent }) {
			assertEquals(View.GONE, page.findViewById(id).getVisibility());
		}
		page.findViewById(R.id.data_alert).performClick();
		assertEquals(PageFlowratePackageSetting.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Low-flow bands: one notice on entering each band, none while staying in it; it opens PageMonitor. */
	@Test
	public void lowFlowNoticeOncePerBand() throws Exception {
		// The band counters and the notice's manager live in statics: start them as a new process does.
		for (String band : new String[] { "checkCountLow", "checkCountFive", "checkCountTen", "checkCountTwenty" }) {
			ReflectionHelpers.setStaticField(MonitorService.class, band, -1);
		}
		ReflectionHelpers.setStaticField(LowFlowrateNotification.class, "notificationManager", null);
		ReflectionHelpers.setStaticField(LowFlowrateNotification.class, "contentIntent", null);
		cc.setDataAmount(100L * MB);
		net(true, false);
		traffic(0, 0);
		startMonitor();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each pair is MB used of the 100 MB package and notices expected: 50 left gives none, 15
		// left enters the 20% band, 14 stays in it, 8 enters the 10% band and 4 the 5% band.
		int[][] usedAndNotified = { { 50, 0 }, { 85, 1 }, { 86, 0 }, { 92, 1 }, { 96, 1 } };
		for (int[] step : usedAndNotified) {
			// Clearing before each step makes size() count only this step's notice.
			nm.cancelAll();
			// Mobile and total are kept equal, so all use is mobile and Wi-Fi stays at 0.
			traffic(step[0] * MB, step[0] * MB);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals("used " + step[0] + " MB", step[1], shadowOf(nm).size());
		}
		Notification notice = shadowOf(nm).getNotification(LowFlowrateNotification.lowFlowrateNotificationId);
		// Fires the notice's PendingIntent as a tap would.
		notice.contentIntent.send();
		assertEquals(PageMonitor.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The 10% band held for one reading only: staying under 5% raises no notice either.
		nm.cancelAll();
		// 3 MB left is still under 5%.
		traffic(97 * MB, 97 * MB);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, shadowOf(nm).size());
	}

	/** After a reboot, counters that restart below the stored ones count from 0 into today's total and speed. */
	@Test
	public void countersRestartedByRebootAddToToday() {
		traffic(10 * MB, 10 * MB);
		// Sent bytes raise the mobile count to 11 MB for the TrafficUtil built next.
		ShadowTrafficStats.setMobileTxBytes(MB);
		TrafficUtil util = new TrafficUtil(app);
		// Mobile falls to 2 MB, below the 11 MB read before, as after a reboot; the whole 2 MB is
		// then expected as today's new traffic and as the speed.
		traffic(2 * MB, 2 * MB);
		assertEquals(2L * MB, util.getAllGprsTraffic()[3]);
		assertEquals(2L * MB, TrafficUtil.gprsSpeedData);
	}

	/** On a device without a mobile radio, PageMonitor shows the Wi-Fi network. */
	@Test
	public void monitorPageOnWifiOnlyDevice() {
		net(false, true);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No mobile NetworkInfo at all, as on a device without a radio.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		PageMonitor page = Robolectric.buildActivity(PageMonitor.class).setup().get();
		assertTrue(text(page, R.id.netWork_type).contains("WIFI"));
	}

	/**
	 * The float window is added, shows the speed or the month total, keeps a dragged place,
	 * opens PageMonitor on a long press; PageSetting's switch hides and shows it.
	 */
	@Test
	public void floatWindowShowsSpeedAndMoves() {
		net(false, true);
		traffic(0, 0);
		startMonitor();
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl windows = Shadow.extract(wm);
		// MonitorService is expected to add exactly one view, the float window.
		assertEquals(1, windows.getViews().size());
		MyFloatView floatView = (MyFloatView) windows.getViews().get(0);
		TextView speed = floatView.findViewById(R.id.tv_float_speed);
		// 9 KB of Wi-Fi within one 3 s reading gives 9 / 3 = 3.0K/s.
		traffic(0, 9 * 1024);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("3.0K/s", speed.getText().toString());
		ImageView icon = floatView.findViewById(R.id.iv_float_icon);
		assertEquals(R.drawable.float_window_wifi, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The next reading is expected to show the month total, 9 KB, in place of the speed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("9.0KB", speed.getText().toString());

		// Position before the drag, as saved in ConfigController.
		int x = cc.getX(), y = cc.getY();
		floatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		floatView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 140, 0));
		// The drag ends 30 px right of and 50 px below the press at (100, 100); the window must
		// move by that much, and the new x must persist into a fresh ConfigController.
		floatView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 130, 150, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(x + 30, ((WindowManager.LayoutParams) floatView.getLayoutParams()).x);
		assertEquals(y + 50, ((WindowManager.LayoutParams) floatView.getLayoutParams()).y);
		assertEquals(x + 30, new ConfigController(app).getX());

		floatView.performLongClick();
		assertEquals(PageMonitor.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		PageSetting setting = Robolectric.buildActivity(PageSetting.class).setup().get();
		// The first click turns the switch off and removes the window; the second adds the same
		// view back.
		setting.findViewById(R.id.ivShowFloatView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(windows.getViews().contains(floatView));
		setting.findViewById(R.id.ivShowFloatView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(windows.getViews().contains(floatView));
	}

	/**
	 * Boot and connectivity broadcasts start MonitorService unless "monitor" is off. The receiver
	 * the manifest names for each action is found through the package manager and handed the broadcast.
	 */
	@Test
	public void bootAndConnectivityStartMonitor() throws Exception {
		// Each action must resolve to exactly one manifest receiver, which deliver checks.
		String[] actions = { Intent.ACTION_BOOT_COMPLETED, ConnectivityManager.CONNECTIVITY_ACTION };
		for (String action : actions) {
			deliver(action);
			assertEquals(action, MonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		}
		// With monitoring off, the same broadcasts start nothing.
		cc.setOnMonitor(false);
		for (String action : actions) {
			deliver(action);
			assertNull(action, shadowOf(app).getNextStartedService());
		}
	}

	/** After boot, the float window gets the size that the home screen measured in an earlier process. */
	@Test
	public void floatWindowAfterBootHasTheHomeScreenSize() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		WindowManager.LayoutParams params = ((ConveyApplication) app).getMywmParams();
		// A first service run with the measured screen; params is the application's shared object,
		// so it keeps the size this run set.
		Robolectric.buildService(MonitorService.class).create().startCommand(0, 1).destroy();
		int width = params.width, height = params.height;
		// A new process: the screen is not measured until the home screen runs.
		AppData.widthPixels = 0;
		AppData.density = 1.5f;
		shadowOf(app).clearStartedServices();
		deliver(Intent.ACTION_BOOT_COMPLETED);
		// Runs the start that the boot broadcast requested; the same params object must end with
		// the earlier size although the screen is unmeasured.
		Robolectric.buildService(MonitorService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(width > 0 && height > 0);
		assertEquals(width, params.width);
		assertEquals(height, params.height);
	}

	private void deliver(String action) throws Exception {
		Intent intent = new Intent(action);
		// Resolves the receiver the manifest declares for the action, so the intent filter is
		// tested too.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(action, 1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
	}

	/** The month: a new day folds the day's traffic into the month; on the settle day it restarts from 0. */
	@Test
	public void monthRestartsOnSettleDay() {
		// Index 2 of getCurrentTime is used as today's day of month.
		int today = TrafficUtil.getCurrentTime()[2];
		// A settle day that is never today: the next day, the 1st on the 28th, and the 2nd to 4th
		// on the 29th to 31st.
		cc.setSettleDay(today % 28 + 1);
		SharedPreferences setting = app.getSharedPreferences("traffic_setting", Context.MODE_PRIVATE);
		// A long-past stored year makes the stored day count as an earlier one; the month bases
		// are 50 MB mobile and 20 MB Wi-Fi.
		setting.edit().putInt("year", 2000).putInt("wifi_year", 2000).putLong("month_gprs_base", 50L * MB)
				.putLong("month_wifi_base", 20L * MB).commit();
		// 2 MB mobile and 1 MB Wi-Fi already stored in total_traffic.
		app.getSharedPreferences("total_traffic", Context.MODE_PRIVATE).edit().putLong("gprs_rev", 2L * MB)
				.putLong("wifi_rev", MB).commit();
		net(true, false);
		traffic(0, 0);
		startMonitor();
		traffic(3 * MB, 3 * MB);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// 55 = 50 base + 2 stored + 3 counted; Wi-Fi is 21 = 20 + 1, because 3 MB total minus 3 MB
		// mobile leaves nothing new.
		assertEquals(55L * MB, setting.getLong("month_gprs_all", 0));
		assertEquals(21L * MB, setting.getLong("month_wifi_all", 0));
		assertEquals(55L * MB, MonitorService.monthGprs);

		// Ages the day again and moves the settle day to today, so the next reading restarts the
		// month.
		setting.edit().putInt("year", 2000).putInt("wifi_year", 2000).commit();
		cc.setSettleDay(today);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, setting.getLong("month_gprs_all", -1));
		assertEquals(0, setting.getLong("month_wifi_all", -1));
		traffic(4 * MB, 4 * MB);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Only the 1 MB counted after the restart, from 3 MB to 4 MB, is in both the month and
		// today.
		assertEquals(1L * MB, MonitorService.monthGprs);
		assertEquals(1L * MB, MonitorService.todayMobile);
	}

	private void startMonitor() {
		// Builds and starts the service directly, without a start request from MainActivity.
		Robolectric.buildService(MonitorService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void net(boolean mobile, boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
	}

	private static NetworkInfo info(int type, boolean connected) {
		// A NetworkInfo whose state and detailed state agree, always marked available.
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** Device counters: mobile bytes and all bytes (Wi-Fi is their difference), all received. */
	private static void traffic(int mobile, int total) {
		// Sent counters are zeroed so each received value is the whole count.
		ShadowTrafficStats.setMobileRxBytes(mobile);
		ShadowTrafficStats.setMobileTxBytes(0);
		ShadowTrafficStats.setTotalRxBytes(total);
		ShadowTrafficStats.setTotalTxBytes(0);
	}

	private static String text(Activity page, int... ids) {
		StringBuilder shown = new StringBuilder();
		for (int id : ids) {
			// Texts are joined with single spaces into one string for a single comparison.
			shown.append(shown.length() > 0 ? " " : "").append(((TextView) page.findViewById(id)).getText());
		}
		return shown.toString();
	}
}
