/*
 * Reads and writes traffic counters in two private SharedPreferences files. total_traffic holds
 * per-network send, receive and today counters, and traffic_setting holds the monthly base and
 * total figures and the plan amounts. Each writing method builds one editor per file and commits
 * them one after the other, the traffic file first.
 */
package com.dradelin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

@SuppressLint("CommitPrefEdits")
public class DataController
{
	private SharedPreferences spTraffic = null;
	private SharedPreferences spSetting = null;
	
	/**
	 * 角标 注解
	 * gprs_send -- total traffic send
	 * gprs_rev--- traffic rev
	 * gprs_today--- today traffic
	 * wifi_send--wifi send
	 * wifi_rev--wifi rev
	 * 
	 * month_gprs_all -- total traffic
	 * month_gprs_base -- now traffic
	 * month_wifi_base -total wifi traffic
	 * */
	public DataController(Context context)
	{
		
		spSetting = context.getSharedPreferences("traffic_setting", Context.MODE_PRIVATE);
		spTraffic = context.getSharedPreferences("total_traffic", Context.MODE_PRIVATE);
	}
	
	/**
	 * Zeroes the counters and the month base and total figures, but keeps the plan amount and
	 * remaining amount that getTotalData and getLeftData read.
	 */
	public void clear()
	{
		Editor editorTraffic = spTraffic.edit();
		Editor editorSetting = spSetting.edit();
		
		editorTraffic.putLong("gprs_send", 0);
		editorTraffic.putLong("gprs_rev", 0);
		editorTraffic.putLong("gprs_today", 0);
		
		editorTraffic.putLong("wifi_send",0);
		editorTraffic.putLong("wifi_rev",0);
		
		editorTraffic.commit();
		
		editorSetting.putLong("month_gprs_base", 0);
		editorSetting.putLong("month_gprs_all", 0);
		editorSetting.putLong("month_wifi_base", 0);
		editorSetting.putLong("month_wifi_all",0);
		
		editorSetting.commit();
		
	}
	
	public long getLeftData()
	{
		return spSetting.getLong("month_gprs_left", 0);
	}
	
	public long getTotalData()
	{
		return spSetting.getLong("month_gprs_amount", 0);
	}
	
	/**
	 * Zeroes both networks' send and receive counters and sets base and total to the used amount;
	 * e.g. total 1000 and left 300 store 700. gprs_today is left as it is.
	 */
	public void setFlowrateData(long left, long total)
	{
		Editor editorTraffic = spTraffic.edit();
		Editor editorSetting = spSetting.edit();
		
		editorTraffic.putLong("gprs_send",0);
		editorTraffic.putLong("gprs_rev",0);
		
		editorTraffic.putLong("wifi_send",0);
		editorTraffic.putLong("wifi_rev",0);
		
		editorTraffic.commit();
		
		editorSetting.putLong("month_gprs_amount", total);
		editorSetting.putLong("month_gprs_left", left);
		
		editorSetting.putLong("month_gprs_base", total - left);
		editorSetting.putLong("month_gprs_all", total - left);
		editorSetting.commit();
	}
	
	/**
	 * Works like setFlowrateData but resets only the mobile counters and stores neither total nor
	 * left, so getTotalData and getLeftData keep their old values.
	 */
	public void setLeftData(long left, long total)
	{
		Editor editorTraffic = spTraffic.edit();
		Editor editorSetting = spSetting.edit();
		
		editorTraffic.putLong("gprs_send",0);
		editorTraffic.putLong("gprs_rev",0);
		
		editorTraffic.commit();
		
		editorSetting.putLong("month_gprs_base", total - left);
		editorSetting.putLong("month_gprs_all", total - left);
		
		editorSetting.commit();
	}
	
	
	public void setTotalData(long total)
	{
		Editor editorSetting = spSetting.edit();
		
		editorSetting.putLong("month_gprs_amount", total);
		
		editorSetting.commit();
	}
}
