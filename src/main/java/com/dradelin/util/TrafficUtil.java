/*
 * Tracks mobile and Wi-Fi byte counts across calls by saving the last system counter readings in
 * the "total_traffic" preferences and adding each new delta to running send and receive totals.
 * The constructor snapshots the current counters into static fields, which act as the baseline
 * only until a reading has been stored, and seeds the per-network day stamps in "traffic_setting".
 * getAllGprsTraffic and getAllWifiTraffic each read the counters, update the totals and then
 * compare today's date with the stored stamp. On a new day they fold the day's total into a
 * monthly base, or reset it on the day stored under "sd" in "DATA_AMOUNT_TAG", and zero the period
 * totals. Both methods share the instance's editors and fill reused result arrays, so each call
 * overwrites the array returned by the previous one.
 */
package com.dradelin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.text.format.Time;

@SuppressLint("NewApi")
public class TrafficUtil {

	/**
	 * Counter snapshot from the most recent construction; being static it is shared by all
	 * instances, and it is read only as the default when no "be_*" or "bewi_*" reading is stored
	 * yet.
	 */
	private static long mobileBeTxBytes = 0;
	private static long mobileBeRxBytes = 0;
	/**
	 * Wi-Fi bytes are derived as total minus mobile, the same way getAllWifiTraffic measures them,
	 * so the baseline and later readings are comparable.
	 */
	private static long wifiBeTxBytes = 0;
	private static long wifiBeRxBytes = 0;

	public static String speed = null;
	/**
	 * Bytes sent plus received since the previous reading, set as a side effect of each get call,
	 * so other code can read the per-call delta after calling it.
	 */
	public static long gprsSpeedData = 0;
	public static long wifiSpeedData = 0;

	/**
	 * Reused result buffers: index 0 is send, 1 is receive and 2 is their sum; gprs also holds
	 * today's total at index 3.
	 */
	private long gprs[] = new long[4];// 全局变量用于get get内赋值，返回结果
	private long wifi[] = new long[3];

	private SharedPreferences spTotal = null;
	private SharedPreferences spSetting = null;
	private SharedPreferences.Editor editorTotal = null;
	private SharedPreferences.Editor editorSetting = null;
	private SharedPreferences spSettleday = null;

	public TrafficUtil(Context context) {

		mobileBeTxBytes = TrafficStats.getMobileTxBytes();
		mobileBeRxBytes = TrafficStats.getMobileRxBytes();

		wifiBeTxBytes = TrafficStats.getTotalTxBytes() - mobileBeTxBytes;
		wifiBeRxBytes = TrafficStats.getTotalRxBytes() - mobileBeRxBytes;

		spTotal = context.getApplicationContext().getSharedPreferences(
				"total_traffic", Context.MODE_PRIVATE);
		spSetting = context.getApplicationContext().getSharedPreferences(
				"traffic_setting", Context.MODE_PRIVATE);
		editorTotal = spTotal.edit();
		editorSetting = spSetting.edit();

		// 存储年月日
		int year = spSetting.getInt("year", 0);
		// A stored year of 0 means no stamp exists yet, so today is written and the first get call
		// does not treat the first day as a date change; the month key is spelled "mouth"
		// everywhere.
		if (year == 0) {
			editorSetting.putInt("year", getCurrentTime()[0]);
			editorSetting.putInt("mouth", getCurrentTime()[1]);
			editorSetting.putInt("day", getCurrentTime()[2]);
			editorSetting.commit();
		}
		int wifiyear = spSetting.getInt("wifi_year", 0);
		// Wi-Fi keeps its own date stamp, so its day rollover is independent of the mobile one.
		if (wifiyear == 0) {
			editorSetting.putInt("wifi_year", getCurrentTime()[0]);
			editorSetting.putInt("wifi_mouth", getCurrentTime()[1]);
			editorSetting.putInt("wifi_day", getCurrentTime()[2]);
			editorSetting.commit();
		}

		// Holds the settlement day under "sd"; both get methods default it to day 1.
		spSettleday = context.getSharedPreferences("DATA_AMOUNT_TAG",
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns {year, month 1-12, day of month, hour, minute, second}; Time.month counts from 0,
	 * hence the +1.
	 */
	public static int[] getCurrentTime() {

		int currentTime[] = new int[6];
		Time t = new Time();
		t.setToNow(); // 取得系统时间。

		currentTime[0] = t.year;
		currentTime[1] = t.month + 1;
		currentTime[2] = t.monthDay;
		currentTime[3] = t.hour;
		currentTime[4] = t.minute;
		currentTime[5] = t.second;

		return currentTime;
	}

	public static boolean isMobileConnected(Context context) {

		ConnectivityManager con = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device without a mobile network has no NetworkInfo here, which yields false instead of
		// an exception.
		return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
	}

	public static boolean isWifiConnected(Context context) {

		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = con
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo.getState() == NetworkInfo.State.CONNECTED;
	}

	// 返回gprs流量:本期发送、接收、合计及今日流量
	// get 方法内部直接更新，外部只用调用get方法即可获得需要统计的值
	public long[] getAllGprsTraffic() {

		// The previous reading, falling back to the constructor snapshot on first use, so the
		// first delta counts only traffic since construction.
		long bemob_s = spTotal.getLong("be_send", mobileBeTxBytes);
		long bemob_r = spTotal.getLong("be_rev", mobileBeRxBytes);
		long sendMob = spTotal.getLong("gprs_send", 0);
		long revMob = spTotal.getLong("gprs_rev", 0);
		long todayGprs = spTotal.getLong("gprs_today", 0);

		long nowMobSend = TrafficStats.getMobileTxBytes();
		long nowMobRev = TrafficStats.getMobileRxBytes();

		// Both counters below the last reading means they restarted from zero, so the whole
		// current reading is new traffic and the baseline is taken as 0. Example: stored 5000, now
		// 1200, so 1200 is added.
		if (nowMobSend < bemob_s && nowMobRev < bemob_r) {// 刷新设备时候有可能当月
			// 数据为0,导致s<
			// bemob_r,造成数据清零,此时再叠加刷新nowdata
			editorTotal.putLong("gprs_send", sendMob + nowMobSend);
			editorTotal.putLong("gprs_rev", revMob + nowMobRev);
			bemob_s = bemob_r = 0;
		} else { // 否则叠加自从上次共计后增长的流量
			// Normal case adds the growth since the last reading. Example: stored be_send 5000,
			// now 5600, gprs_send 300, giving 900.
			editorTotal.putLong("gprs_send", sendMob + nowMobSend - bemob_s);
			editorTotal.putLong("gprs_rev", revMob + nowMobRev - bemob_r);
		}

		// 计算出上次开金额这次刷新总额之间的增长流量
		gprsSpeedData = nowMobSend + nowMobRev - bemob_s - bemob_r;
		// 累加gprs总量
		todayGprs += gprsSpeedData;

		// 保存上次流量的总量
		editorTotal.putLong("be_send", nowMobSend);
		// Saving the current readings as the next baseline makes each byte counted once across
		// calls.
		editorTotal.putLong("be_rev", nowMobRev);
		editorTotal.commit();

		// Re-read after the commit, so the returned totals are the values just saved.
		long thisMonthSend = spTotal.getLong("gprs_send", 0);
		long thisMonthRec = spTotal.getLong("gprs_rev", 0);

		gprs[0] = thisMonthSend;
		gprs[1] = thisMonthRec;
		gprs[2] = gprs[0] + gprs[1];

		// The fallbacks apply only if the constructor never wrote a stamp; both dates are built as
		// year-month-day strings without zero padding, so the comparison is only an equality test.
		int year = spSetting.getInt("year", 2013);
		int mouth = spSetting.getInt("mouth", 12);
		int day = spSetting.getInt("day", 30);

		String currentDate = String.valueOf(getCurrentTime()[0])
				+ "-" + String.valueOf(getCurrentTime()[1])
				+ "-" + String.valueOf(getCurrentTime()[2]);
		String storeDate = String.valueOf(year) + "-" + String.valueOf(mouth)
				+ "-" + String.valueOf(day);

		// A different stored date means the day has rolled over since the last call.
		if (!currentDate.equals(storeDate)) {
			// 跨日期,清零并重新记流量

			// 获取之前的总流量
			long lastMonthGprs = spSetting.getLong("month_gprs_base", 0);
			// 获取新的基础流量
			if (getCurrentTime()[2] == spSettleday.getInt("sd", 1)) {
				// 结算日清零
				editorSetting.putLong("month_gprs_base", 0);
				editorSetting.putLong("month_gprs_all", 0);
				MyLog.error("TrafficUtil", "---gprs " + 0);
			} else {
				// On other days the finished day's total is added to the monthly base. Example:
				// base 10000 plus a day sum of 2500 gives 12500.
				editorSetting.putLong("month_gprs_base", (lastMonthGprs + gprs[2]));
				MyLog.error("TrafficUtil", "---gprs " + 2);
			}

			// 更新日期
			editorSetting.putInt("year", getCurrentTime()[0]);
			editorSetting.putInt("mouth", getCurrentTime()[1]);
			editorSetting.putInt("day", getCurrentTime()[2]);
			editorSetting.commit();

			// 清除spTotal中数据
			editorTotal.putLong("gprs_send", 0);
			// The period totals restart at zero, while be_send and be_rev are kept, so the next
			// delta is still measured from the last reading.
			editorTotal.putLong("gprs_rev", 0);
			editorTotal.putLong("gprs_today", 0);
			editorTotal.commit();

			// 设置gprs变量
			gprs[2] = 0;
			todayGprs = 0;
		} else {

			// Same day: the monthly figure is rewritten on every call as base plus the running
			// period sum.
			long basegprs = spSetting.getLong("month_gprs_base", 0);
			// 不跨日期的处理
			editorSetting.putLong("month_gprs_all", basegprs + gprs[2]);
			editorSetting.commit();

			// 储存总量数据
			editorTotal.putLong("gprs_today", todayGprs);
			editorTotal.commit();
		}
		// Today's total; it is 0 right after a rollover.
		gprs[3] = todayGprs;

		return gprs;
	}

	// 返回wifi流量:本期发送、接收及合计
	// wifi get 与gprs get效果一样
	public long[] getAllWifiTraffic() {

		// Follows the same steps as getAllGprsTraffic, but keeps no separate figure for today.
		long bewifi_s = spTotal.getLong("bewi_send", wifiBeTxBytes);
		long bewifi_r = spTotal.getLong("bewi_rev", wifiBeRxBytes);
		long sendWifi = spTotal.getLong("wifi_send", 0);
		long revWifi = spTotal.getLong("wifi_rev", 0);
		long wtotal_s = TrafficStats.getTotalTxBytes()
				- TrafficStats.getMobileTxBytes();
		long wtotal_r = TrafficStats.getTotalRxBytes()
				- TrafficStats.getMobileRxBytes();

		// Both counters below the stored reading is taken as a counter restart, exactly as in the
		// mobile case.
		if (wtotal_s < bewifi_s && wtotal_r < bewifi_r) {
			editorTotal.putLong("wifi_send", sendWifi + wtotal_s);
			editorTotal.putLong("wifi_rev", revWifi + wtotal_r);
			bewifi_s = bewifi_r = 0;
		} else {
			editorTotal.putLong("wifi_send", sendWifi + wtotal_s - bewifi_s);
			editorTotal.putLong("wifi_rev", revWifi + wtotal_r - bewifi_r);
		}

		wifiSpeedData = wtotal_s + wtotal_r - bewifi_s - bewifi_r;
		editorTotal.putLong("bewi_send", wtotal_s);
		editorTotal.putLong("bewi_rev", wtotal_r);
		editorTotal.commit();

		long thisMonthSend = spTotal.getLong("wifi_send", 0);
		long thisMonthRec = spTotal.getLong("wifi_rev", 0);

		wifi[0] = thisMonthSend;
		wifi[1] = thisMonthRec;
		wifi[2] = wifi[0] + wifi[1];

		int year = spSetting.getInt("wifi_year", 2013);
		int mouth = spSetting.getInt("wifi_mouth", 12);
		int day = spSetting.getInt("wifi_day", 30);

		String currentDate = String.valueOf(getCurrentTime()[0])
				+ "-" + String.valueOf(getCurrentTime()[1])
				+ "-" + String.valueOf(getCurrentTime()[2]);
		String storeDate = String.valueOf(year) + "-" + String.valueOf(mouth)
				+ "-" + String.valueOf(day);

		if (!currentDate.equals(storeDate)) {
			// 跨日期,清零并重新记流量
			long last = spSetting.getLong("month_wifi_base", 0);

			if (getCurrentTime()[2] == spSettleday.getInt("sd", 1)) {
				// 结算日清零

				editorSetting.putLong("month_wifi_base", 0);
				editorSetting.putLong("month_wifi_all", 0);
				MyLog.error("TrafficUtil", "---wifi " + 0);
			} else {
				// Adds the finished day's Wi-Fi sum to the monthly base, as on the mobile side.
				editorSetting.putLong("month_wifi_base", (last + wifi[2]));
				MyLog.error("TrafficUtil", "---wifi " + 2);
			}
			editorSetting.putInt("wifi_year", getCurrentTime()[0]);
			editorSetting.putInt("wifi_mouth", getCurrentTime()[1]);
			editorSetting.putInt("wifi_day", getCurrentTime()[2]);
			editorSetting.commit();
			// Clears the period totals but keeps bewi_send and bewi_rev as the baseline for the
			// next call.
			editorTotal.putLong("wifi_send", 0);
			editorTotal.putLong("wifi_rev", 0);
			editorTotal.commit();

			wifi[2] = 0;
		} else {
			long basewifi = spSetting.getLong("month_wifi_base", 0);
			// Same day: the monthly Wi-Fi figure is base plus the current period sum.
			editorSetting.putLong("month_wifi_all", basewifi + wifi[2]);
			editorSetting.commit();
		}
		return wifi;
	}
}
