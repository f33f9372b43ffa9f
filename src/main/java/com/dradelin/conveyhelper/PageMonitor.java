/*
 * Shows a traffic dashboard: today's and this month's mobile and Wi-Fi usage, remaining data,
 * remaining days, the used percentage, a status alert and the current network type. onCreate first
 * fills the views from stored SharedPreferences totals through init. After that, a Handler loop
 * calls update every 3 seconds, which reads static counters on MonitorService and the plan total
 * from ConfigController. The loop is posted in onCreate and in onResume and removed in onPause.
 * Buttons open the settings and share screens or run AdjustFlowrateUtil, which needs city,
 * operator and plan to be set first.
 */
package com.dradelin.conveyhelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dradelin.constants.ConveyApplication;
import com.dradelin.customview.MyTextView;
import com.dradelin.db.manager.DBSmsManager;
import com.dradelin.service.MonitorService;
import com.dradelin.util.ActivityUtil;
import com.dradelin.util.AdjustFlowrateUtil;
import com.dradelin.util.ConfigController;
import com.dradelin.util.FolderUtil;
import com.dradelin.util.ToastUtil;
import com.dradelin.util.TrafficUtil;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class PageMonitor extends Activity implements View.OnClickListener {
    private ConfigController cc = null;

    private Button btnSetting = null;
    private Button btnShare = null;
    private Button btnAdjustFlowrate = null;

    private TextView tvMobileToday;
    private TextView tvWifiToday;
    private TextView tvMobileMonth;
    private TextView tvWifiMonth;
    private TextView tvLeftData;
    private TextView tvLeftDay;
    private TextView tvNetWorkType;
    private MyTextView mtvAlert;
    private SeekBar sbUsedPercent = null;
    private TextView tvUsedPercent = null;

    /**
     * monthCount is the plan total in bytes from the config; 0 or less means no plan and hides the
     * plan-related views.
     */
    private long monthGprs = 0;
    private long monthCount = 0;
    private int usedPercent = 0;
    private String netType = "unknow";

    private SharedPreferences preferences = null;
    private AdjustFlowrateUtil adjustFlowrateUtil = null;
    private SharedPreferences spLog = null;

    /**
     * Read from the "log" preferences on each adjust click; the default 0 counts as not set.
     */
    private int cityCode = -1;
    private int operatorCode = -1;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated views use it.
        setTheme(android.R.style.Theme_Black_NoTitleBar);
        setContentView(R.layout.item_monitor);
        
        MobclickAgent.onError(this);
        cc = ((ConveyApplication) getApplication()).getConfigController();
        // initViews runs before initData because init writes into those views.
        initViews();
        initData();
        // The first refresh runs at once, and the runnable then reposts itself.
        handler.postDelayed(runnable, 0);
    }

    private void initData() {
        preferences = getSharedPreferences("traffic_setting",
                Context.MODE_PRIVATE);
        monthCount = cc.getDataAmount();
        adjustFlowrateUtil = new AdjustFlowrateUtil(this);
        init();
    }

    /**
     * Created during construction on the main thread, so the runnable runs on the UI thread and
     * may touch views.
     */
    Handler handler = new Handler();
    // Refreshes the traffic display every 3 seconds
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            update();
            // Reschedules itself; the loop stops only when onPause removes the callbacks.
            handler.postDelayed(runnable, 3000);
        }
    };

    final void update() {
        monthCount = cc.getDataAmount();
        // Reads the counters MonitorService exposes as static fields, so this screen shows
        // whatever the service last stored.
        monthGprs=MonitorService.monthGprs;
        
        tvMobileToday.setText(FolderUtil.formatSize(MonitorService.todayMobile, 1));
        tvWifiToday.setText(FolderUtil.formatSize(MonitorService.todayWifi, 1));
        
        tvMobileMonth.setText(FolderUtil.formatSize(monthGprs, 1));
        tvWifiMonth.setText(FolderUtil.formatSize(MonitorService.monthWifi, 1));

        if (monthCount > 0) {
            long leftData = monthCount - monthGprs;
            tvLeftData.setText(FolderUtil.formatSize(leftData, 1));
            tvLeftDay.setText(cc.getLeftDays() + "天");

            // Multiplying before dividing keeps a whole percentage: 314,572,800 * 100 /
            // 1,073,741,824 = 29. Long arithmetic keeps the * 100 from overflowing.
            usedPercent = (int) (monthGprs * 100 / monthCount);
            sbUsedPercent.setProgress(usedPercent);
            tvUsedPercent.setText("已用" + usedPercent + "%");

            sbUsedPercent.setVisibility(View.VISIBLE);
            tvUsedPercent.setVisibility(View.VISIBLE);
            tvLeftData.setVisibility(View.VISIBLE);
            tvLeftDay.setVisibility(View.VISIBLE);
        } else {
            sbUsedPercent.setVisibility(View.GONE);
            tvUsedPercent.setVisibility(View.GONE);
            tvLeftData.setVisibility(View.GONE);
            tvLeftDay.setVisibility(View.GONE);
        }
        String dataStatus=cc.getDataStatus(monthGprs, monthCount);
        mtvAlert.setText(dataStatus);
        // Status text containing 充足 gets the first drawable; any other text gets the used-up
        // drawable.
        if(dataStatus.contains("充足")){
            mtvAlert.setBackgroundResource(R.drawable.data_insufficient_2);
        }else{
            mtvAlert.setBackgroundResource(R.drawable.data_used_up_2);
        }

        // Mobile is checked first, so if both report connected, the mobile label is shown.
        if (TrafficUtil.isMobileConnected(PageMonitor.this)) {
            netType = "3G/GPRS";
            setTextColor(tvNetWorkType, "您现在处于", netType, "环境下", "#eed925");
        } else if (TrafficUtil.isWifiConnected(PageMonitor.this)) {
            netType = "WIFI";
            setTextColor(tvNetWorkType, "您现在处于", netType, "环境下", "#86c14a");
        } else {
            tvNetWorkType.setText("未知网络");
        }
    }

    private void setTextColor(TextView tv, String start, String content,
            String end, String color) {
        // The <p> tags make Html.fromHtml put the coloured network name on its own line between
        // the two plain parts.
        String strTemp = start + "<p><font color=\"" + color + "\">" + content
                + "</p>" + end;
        tv.setText(Html.fromHtml(strTemp));
    }

    /**
     * Fills the views from stored totals: month totals from "traffic_setting", and today's from
     * "total_traffic" as sent plus received. Unlike update, the no-plan branch leaves the seek bar
     * and percent label as the layout set them, and it sets no alert background.
     */
    private void init() {

        SharedPreferences mPreferences = getApplicationContext()
                .getSharedPreferences("total_traffic", Context.MODE_PRIVATE);
        long month_gprs = preferences.getLong("month_gprs_all", 0);
        long month_wifi = preferences.getLong("month_wifi_all", 0);
        long day_gprs = mPreferences.getLong("gprs_send", 0)
                + mPreferences.getLong("gprs_rev", 0);
        long day_wifi = mPreferences.getLong("wifi_send", 0)
                + mPreferences.getLong("wifi_rev", 0);
        tvMobileToday.setText(FolderUtil.formatSize(day_gprs, 1));
        tvWifiToday.setText(FolderUtil.formatSize(day_wifi, 1));
        tvMobileMonth.setText(FolderUtil.formatSize(month_gprs, 1));
        tvWifiMonth.setText(FolderUtil.formatSize(month_wifi, 1));

        if (monthCount > 0) {
            long leftData = monthCount - month_gprs;
            tvLeftData.setText(FolderUtil.formatSize(leftData, 1));
            tvLeftDay.setText(cc.getLeftDays() + "天");

            usedPercent = (int) (month_gprs * 100 / monthCount);
            sbUsedPercent.setProgress(usedPercent);
            tvUsedPercent.setText("已用" + usedPercent + "%");
            sbUsedPercent.setVisibility(View.VISIBLE);
            tvUsedPercent.setVisibility(View.VISIBLE);
            tvLeftData.setVisibility(View.VISIBLE);
            tvLeftDay.setVisibility(View.VISIBLE);
        } else {
            tvLeftData.setVisibility(View.GONE);
            tvLeftDay.setVisibility(View.GONE);
        }
        mtvAlert.setText(cc.getDataStatus(month_gprs, monthCount));
        if (TrafficUtil.isMobileConnected(PageMonitor.this)) {
            netType = "3G/GPRS";
            setTextColor(tvNetWorkType, "您现在处于", netType, "环境下", "#eed925");
        } else if (TrafficUtil.isWifiConnected(PageMonitor.this)) {
            netType = "WIFI";
            setTextColor(tvNetWorkType, "您现在处于", netType, "环境下", "#86c14a");
        } else {
            tvNetWorkType.setText("未知网络");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the SMS database through the static DBSmsManager when this screen is destroyed.
        DBSmsManager.closeDataBase();
    }

    private void initListener() {
        btnSetting.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnAdjustFlowrate.setOnClickListener(this);
        mtvAlert.setOnClickListener(PageMonitor.this);
    }

    private void initViews() {
        btnSetting = (Button) findViewById(R.id.btn_setting);
        btnShare = (Button) findViewById(R.id.btn_share);
        btnAdjustFlowrate = (Button) findViewById(R.id.btn_adjust_flowrate);
        tvMobileToday = (TextView) findViewById(R.id.data_today_gprs);
        tvWifiToday = (TextView) findViewById(R.id.data_today_wifi);
        tvMobileMonth = (TextView) findViewById(R.id.data_month_gprs);
        tvWifiMonth = (TextView) findViewById(R.id.data_month_wifi);
        tvNetWorkType = (TextView) findViewById(R.id.netWork_type);
        tvLeftData = (TextView) findViewById(R.id.left_data);
        tvLeftDay = (TextView) findViewById(R.id.left_day);
        mtvAlert = (MyTextView) findViewById(R.id.data_alert);
        sbUsedPercent = (SeekBar) findViewById(R.id.seekbar_used);
        tvUsedPercent = (TextView) findViewById(R.id.data_used_percent);
        initListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_setting:
            ActivityUtil.gotoActivity(PageMonitor.this, PageSetting.class);
            break;
        case R.id.btn_share:
            ActivityUtil.gotoActivity(PageMonitor.this, MainActivity.class);
            break;
        case R.id.btn_adjust_flowrate:
            // spLog is created in onResume, which always runs before a click can arrive.
            cityCode = spLog.getInt("cityCode", 0);
            operatorCode = spLog.getInt("operatorCode", 0);
            // Any missing setting shows a tip and opens PageSetting; return ends the handler
            // before break.
            if (cityCode <= 0 || operatorCode <= 0||monthCount<=0) {
                ToastUtil.showTips(PageMonitor.this, "您还没有进行套餐设置,请您先设置");
                ActivityUtil.gotoActivity(PageMonitor.this, PageSetting.class);
                return;
            } else {
                adjustFlowrateUtil.adjustFlowrate();
            }
            break;
        case R.id.data_alert:
        	// Tapping the alert opens plan setup only while no plan total is set.
        	if(monthCount<=0){
        		ActivityUtil.gotoActivity(PageMonitor.this, PageFlowratePackageSetting.class);
        	}
            break;
        default:
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics calls are wrapped so an exception there cannot stop the lifecycle callback.
        try {
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Removes every pending post of runnable, so no refresh runs while the screen is paused.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Resumes JPush push delivery each time the screen comes back.
        JPushInterface.resumePush(this);
        // Re-reads the plan total so a plan just set in a settings screen is used by onClick
        // before the next tick.
        monthCount = cc.getDataAmount();

        handler.postDelayed(runnable, 0);
        if (spLog == null) {
            spLog = getApplicationContext().getSharedPreferences("log",
                    Context.MODE_PRIVATE);
        }
    }

}
