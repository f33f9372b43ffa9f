/*
 * Settings screen for mobile data. It shows remaining data, package size with settle day, and
 * city/operator, and has toggles for the floating window and automatic adjustment. onCreate finds
 * the views, takes ConfigController and DataController from the application, reads the float
 * toggle and wires the clicks. onResume rereads the "log" preferences and package settings each
 * time, so values edited on the sub-pages show on return. Other code pushes remaining-data updates
 * through the static sendMsg, myHandler and tvLeftData. The toggles tell MonitorService about
 * changes, and clearing data goes through a confirm dialog whose callback calls dc.clear().
 */
package com.dradelin.conveyhelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradelin.callback.IOnDialogListener;
import com.dradelin.constants.ConveyApplication;
import com.dradelin.service.MonitorService;
import com.dradelin.util.ActivityUtil;
import com.dradelin.util.AdjustFlowrateUtil;
import com.dradelin.util.ConfigController;
import com.dradelin.util.DataController;
import com.dradelin.util.DialogUtil;
import com.dradelin.util.ToastUtil;

import java.text.DecimalFormat;

/**
 * 设置页面 
 */
@SuppressLint("NewApi") 
public class PageSetting extends Activity implements View.OnClickListener, IOnDialogListener {
	
	/** 关闭浮动窗口 */
	public static final int CLOSE_FLOAT_WINDOW = 1;
	/** 显示浮动窗口 */
	public static final int SHOW_FLOAT_WINDOW = 2;
	/** 刷新剩余流量数据 */
	public static final int REFURBISH_LEFT_DATA = 0;
	/** 停止服务 */
	public static final int STOP_SERVICE = 3;
	/** 闹钟请求码 */
	public static final int ALARM_REQUEST_CODE = 100;
	/** 每天自动校准流量的Action */
	public static final String action_every_day = "com.dradelin.auto.adjust.everyday";
	
	/** 剩余流量Tip */
	private TextView tvLeftFlowrateTip;
	/** 城市运营商Tip */
	private TextView tvCityOperatorTip;
	/** 套餐月结日Tip */
	private TextView tvPackageSettledayTip;
	/** 套餐月结日 */
	private TextView tvPackageSettleday;
	/** 城市运营商 */
	private TextView tvCityOperator;
	/** 剩余流量 */
	static TextView tvLeftData = null;
	
	/** 清空为0按钮 */
	private Button btnClear = null;
	/** 流量统计 */
	private Button btnStatistics = null;
	/** 校准流量按钮 */
	private Button btnAdjustFlowrate = null;
	
	/** 显示/隐藏浮动窗口的按钮 */
	private ImageView ivShowFloatView = null;
	/** 自动校准流量态 */
	private ImageView ivAutoAdjustFlowrate = null;
	/** 套餐月结日 */
	private ImageView ivPackageSettleday;
	/** 城市运营商 */
	private ImageView ivCityOperator;
	/** 剩余流量 */
	private ImageView ivLeftFlowrate;

	private LinearLayout llPackageSettleday;
	private LinearLayout llCityOperator;
	private LinearLayout llLeftFlowrate;

	/** 是否显示浮动窗口 */
	private boolean isShowFloat = true;
	
	/**
	 * Created when the class is initialized; the no-argument Handler binds to the looper of that
	 * thread. Updates that arrive while tvLeftData is still null are dropped.
	 */
	public static Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFURBISH_LEFT_DATA:
				long leftData = msg.getData().getLong("left_data");
				if (tvLeftData != null) {
					// Bytes are converted to MB with two decimals. Example: 1572864 / 1048576 =
					// 1.5, shown as "1.50 M".
					String str = decimalFormat.format((float) leftData / (float) (1024 * 1024));
					tvLeftData.setText(str + " M");
				}
				break;
			}
		}
	};

	/** 小数格式化器 */
	static DecimalFormat decimalFormat = null;
	private SharedPreferences spLog = null;
	private SharedPreferences.Editor editorLog = null;
	private AdjustFlowrateUtil adjustFlowrateUtil = null;
	private long flowratePackage = 0;
	private int settleDay = 1;
	private String cityName = null;
	private String operatorName = null;
	private int cityCode = -1;
	private int operatorCode = -1;
	/** 自动校准流量 */
	private boolean isAutoAdjust = false;
	
	private ConfigController cc = null;
	private DataController dc = null;

	/**
	 * 读取并显示自动校准、套餐和城市运营商设置
	 */
	private void initFlowrateSetting() {
		// spLog is fetched once and reused across resumes, but editorLog is taken fresh each time.
		// The adjust and auto-adjust clicks use both, and they are set only here; onResume runs
		// before any click.
		if (spLog == null) {
			spLog = getApplicationContext().getSharedPreferences("log", Context.MODE_PRIVATE);
		}
		editorLog = spLog.edit();
		isAutoAdjust = spLog.getBoolean("isAutoAdjust", false);
		setAutoAdjustViews();

		cityName = spLog.getString("cityName", null);
		operatorName = spLog.getString("operatorName", null);
		
		// Integer division gives whole MB. Example: 104857600 bytes becomes 100. Any amount under
		// 1 MB becomes 0, which shows "未设置" and makes the adjust button refuse to run.
		flowratePackage = cc.getDataAmount() / 1048576L;
		settleDay = cc.getSettleDay();
		
		if (flowratePackage == 0) {
			tvPackageSettleday.setText("未设置");
		} else {
			// Example: 100 MB with settle day 15 shows "100M  15日".
			tvPackageSettleday.setText(flowratePackage + "M  " + settleDay + "日");
		}
		
		if (cityName == null || cityName.equals("")) {
			tvCityOperator.setText("未设置");
		} else {
			tvCityOperator.setText(cityName + "  " + operatorName);
		}
	}

	/**
	 * decimalFormat is static and set here, so the handler can format only after a PageSetting has
	 * been created.
	 */
	private void initFlow() {
		cc = ((ConveyApplication)getApplication()).getConfigController();
		dc = ((ConveyApplication)getApplication()).getDataController();
		adjustFlowrateUtil = new AdjustFlowrateUtil(this);
		decimalFormat = new DecimalFormat("#0.00");
	}

	private void initFlowListeners() {
		btnClear.setOnClickListener(this);
		btnStatistics.setOnClickListener(this);
		ivShowFloatView.setOnClickListener(this);
		btnAdjustFlowrate.setOnClickListener(this);
		ivAutoAdjustFlowrate.setOnClickListener(this);
		tvLeftData.setOnClickListener(this);
		llPackageSettleday.setOnClickListener(this);
		llCityOperator.setOnClickListener(this);
		llLeftFlowrate.setOnClickListener(this);
		tvCityOperator.setOnClickListener(this);
		tvCityOperatorTip.setOnClickListener(this);
		ivCityOperator.setOnClickListener(this);
		tvPackageSettleday.setOnClickListener(this);
		tvPackageSettledayTip.setOnClickListener(this);
		ivPackageSettleday.setOnClickListener(this);
		tvLeftFlowrateTip.setOnClickListener(this);
		ivLeftFlowrate.setOnClickListener(this);
	}

	private void initFlowViews() {
		tvLeftData = (TextView) findViewById(R.id.tvLeftData);
		btnClear = (Button) findViewById(R.id.btnClear);
		btnStatistics = (Button) findViewById(R.id.btnStatistics);
		ivShowFloatView = (ImageView)findViewById(R.id.ivShowFloatView);
		btnAdjustFlowrate = (Button)findViewById(R.id.btnAdjustFlowrate);
		ivAutoAdjustFlowrate = (ImageView)findViewById(R.id.ivAutoAdjustFlowrate);
		llPackageSettleday = (LinearLayout)findViewById(R.id.llPackageSettleday);
		llCityOperator = (LinearLayout)findViewById(R.id.llCityOperator);
		llLeftFlowrate = (LinearLayout)findViewById(R.id.llLeftFlowrate);
		tvPackageSettleday = (TextView)findViewById(R.id.tvPackageSettleday);
		tvCityOperator = (TextView)findViewById(R.id.tvCityOperator);
		tvPackageSettledayTip = (TextView)findViewById(R.id.tvPackageSettledayTip);
		tvCityOperatorTip = (TextView)findViewById(R.id.tvCityOperatorTip);
		tvLeftFlowrateTip = (TextView)findViewById(R.id.tvLeftFlowrateTip);
		ivPackageSettleday = (ImageView)findViewById(R.id.ivPackageSettleday);
		ivCityOperator = (ImageView)findViewById(R.id.ivCityOperator);
		ivLeftFlowrate = (ImageView)findViewById(R.id.ivLeftFlowrate);
		// The views must be found first, because initSetting's setViews and initFlowListeners use
		// them.
		initFlow();
		initSetting();
		initFlowListeners();
	}

	private void initSetting() {
		SharedPreferences pref = getSharedPreferences("FLOW_OPTION", Context.MODE_PRIVATE);
		// Defaults to showing the floating window when nothing has been saved.
		isShowFloat = pref.getBoolean("showFloat", true);
		setViews();
	}

	/**
	 * 发送剩余流量
	 * @param leftData
	 */
	public static void sendMsg(long leftData) {
		// Static and independent of any instance. The update is applied on myHandler's looper,
		// where the null check on tvLeftData guards against a missing page.
		Message msg = new Message();
		msg.what = REFURBISH_LEFT_DATA;
		Bundle bundle = new Bundle(); 
		bundle.putLong("left_data", leftData);
		msg.setData(bundle);
		myHandler.sendMessage(msg);
	}

	private void setAutoAdjustViews() {
		if (isAutoAdjust) {
			ivAutoAdjustFlowrate.setBackgroundResource(R.drawable.toggle_on);
		} else {
			ivAutoAdjustFlowrate.setBackgroundResource(R.drawable.toggle_off);
		}
	}

	private void setViews() {
		if (isShowFloat) {
			ivShowFloatView.setBackgroundResource(R.drawable.toggle_on);
		} else {
			ivShowFloatView.setBackgroundResource(R.drawable.toggle_off);
		}
	}

	private void toActivity(Class<?> cls) {
		ActivityUtil.gotoActivity(this, cls);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes this page instead of opening another one.
		case R.id.btnStatistics:
			finish();
			break;
		case R.id.btnClear:
			// Passing this as the listener routes the user's choice back to onDialogClick.
			DialogUtil.showDialog(this, "清空流量数据", "所有流量统计数据将会清空，是否继续?", this);
			break;
		case R.id.ivShowFloatView:
			isShowFloat = !isShowFloat;
			// The new state is saved first, and then MonitorService is told: SHOW_FLOAT_WINDOW (2)
			// when on, CLOSE_FLOAT_WINDOW (1) when off.
			cc.setShowFloat(isShowFloat);
			// 通知监控服务显示或关闭浮动窗口
			MonitorService.getHandler().obtainMessage(isShowFloat ? SHOW_FLOAT_WINDOW : CLOSE_FLOAT_WINDOW).sendToTarget();
			setViews();
			break;
		case R.id.btnAdjustFlowrate:
			cityCode = spLog.getInt("cityCode", 0);
			operatorCode = spLog.getInt("operatorCode", 0);
			// cityCode and operatorCode default to 0 when unset. Adjusting needs both to be
			// positive and a package of at least 1 MB, as read at the last onResume.
			if (cityCode <= 0 || operatorCode <= 0 || flowratePackage <= 0) {
				ToastUtil.showTips(PageSetting.this, "您还没有进行套餐设置,请您先设置");
			} else {
				adjustFlowrateUtil.adjustFlowrate();
			}
			break;
		case R.id.ivAutoAdjustFlowrate:
			isAutoAdjust = !isAutoAdjust;
			setAutoAdjustViews();
			
			if (isAutoAdjust) {
				// 通知监控服务开启自动校准
				MonitorService.sendMsg(MonitorService.AUTO_ADJUST_FLOWRATE);
			} else {
				// 通知监控服务关闭自动校准
				MonitorService.sendMsg(MonitorService.CANCEL_ADJUST_FLOWRATE);
			}
			
			// commit writes synchronously, after MonitorService has already been told.
			editorLog.putBoolean("isAutoAdjust", isAutoAdjust);
			editorLog.commit();
			break;
			
		// Each row's four views share one case, so a tap anywhere on the row opens the same
		// sub-page.
		case R.id.llPackageSettleday:
		case R.id.tvPackageSettledayTip:
		case R.id.tvPackageSettleday:
		case R.id.ivPackageSettleday:
			toActivity(PageFlowratePackageSetting.class);
			break;
		case R.id.llCityOperator:
		case R.id.tvCityOperatorTip:
		case R.id.tvCityOperator:
		case R.id.ivCityOperator:
			toActivity(PageCityOperatorSetting.class);
			break;
		case R.id.llLeftFlowrate:
		case R.id.tvLeftFlowrateTip:
		case R.id.tvLeftData:
		case R.id.ivLeftFlowrate:
			toActivity(PageLeftFlowrateSetting.class);
			break;
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout is inflated with it.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.activity_setting);
		initFlowViews();
	}

	@Override
	public void onDialogClick(int which, int position, Object obj) {
		switch (which) {
		case 1:
			// 1 is the confirm button of the clear dialog opened from btnClear; it wipes all
			// statistics through dc.
			dc.clear();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this page, so changes saved by the package, city/operator or
		// remaining-data pages show up without recreating it.
		initFlowrateSetting();
	}

	@Override
	public void onDialogClick(int which, int position, Object obj, int checkID) {
		
	}
}
