/*
 * Edits the data plan size in megabytes and the monthly settle day, validates them, and stores
 * them through the ConfigController and DataController held by the application object. init shows
 * the stored values and registers a FlowUpdateBroadcastReceiver, whose onFlowUpdate keeps leftData
 * current; onDestroy unregisters it. On confirm, the remaining data is reset to the new plan size
 * on the first save, or when the new plan is not larger than the stored remainder. Otherwise the
 * remainder is kept from leftData. Text watchers cut the plan field above 6 characters and the day
 * field above 2.
 */
package com.dradelin.conveyhelper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dradelin.broadcast.FlowUpdateBroadcastReceiver;
import com.dradelin.callback.FlowUpdateReceive;
import com.dradelin.constants.ConveyApplication;
import com.dradelin.util.ConfigController;
import com.dradelin.util.DataController;
import com.dradelin.util.ToastUtil;

public class PageFlowratePackageSetting extends Activity implements View.OnClickListener, FlowUpdateReceive {
	EditText etFlowratePackage;	//流量的数量
	EditText etSettleDay;	//开始结算的日期
	
	private Button btnBack;
	private Button btnConfirm;
	
	public static final int SET_FLOWRATE_DATA_LEFT = 0x5;
	
	private ConfigController cc = null;
	private DataController dc = null;
	
	private SharedPreferences spLog = null;
	private SharedPreferences.Editor editorLog = null;
	
	/**
	 * Remaining data in bytes. It starts from the stored value and is replaced by each flow
	 * broadcast.
	 */
	private long leftData = 0;
	private FlowUpdateBroadcastReceiver mReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flowrate_pckagesetting);
		
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registerReceiver call in init.
		mReceiver.unregisterReceiver(this);
	}

	private void init(){
		initViews();
		
		cc = ((ConveyApplication)getApplication()).getConfigController();
		dc = ((ConveyApplication)getApplication()).getDataController();
		leftData = cc.getDataLeft();
		
		// Stored bytes shown as whole megabytes, e.g. 104857600 / 1048576 = "100".
		etFlowratePackage.setText(Long.toString(cc.getDataAmount()/1048576L));
		etSettleDay.setText(String.valueOf(cc.getSettleDay()));
		
		mReceiver = new FlowUpdateBroadcastReceiver();
		mReceiver.registerReceiver(this);
		mReceiver.setListener(this);
	}
	
	private void initListeners(){
		btnBack.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		
		setTextWatcher();
	}
	
	private void initViews(){
		btnBack = (Button)findViewById(2131034120);
		btnConfirm = (Button)findViewById(R.id.btn_set_flow_confirm);
		
		etFlowratePackage = (EditText)findViewById(R.id.et_flowrate_package);
		etSettleDay = (EditText)findViewById(R.id.et_set_flow_date);
		
		initListeners();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case 2131034120:
			finish();
			break;
		case R.id.btn_set_flow_confirm:
			setFlowrate();
			break;
		}
	}
	
	//设置套餐信息
	private void setFlowrate(){
		String strFlowrate = etFlowratePackage.getText().toString().trim();
		String strDate = etSettleDay.getText().toString().trim();	//结算日期
		
		// Only the literal "0" is rejected here; "00" passes and is caught by the flowrate <= 0
		// check below.
		if (strFlowrate != null && !strFlowrate.equals("0") && !strFlowrate.equals("") && strFlowrate.length() > 0){
			
		} else {
			showTip("请输入套餐大小!");
			return;
		}
		
		if (strDate != null && !strDate.equals("0") && !strDate.equals("") && strDate.length() > 0){
			
		} else {
			showTip("日期输入不正确");
			return;
		}
		
		// parseInt throws NumberFormatException if either field holds text that is not a decimal
		// integer.
		int date = Integer.parseInt(strDate);
		int flowrate = Integer.parseInt(strFlowrate);
		
		if (flowrate <= 0){
			showTip("套餐大小不正确!");
			return;
		} else if (date <= 0 || date > 31){
			showTip("日期输入不正确");
			return;
		}
		
		// The long constant makes the product a long, so a capped 6-digit value such as 999999 MB
		// cannot overflow int; 500 MB becomes 524288000 bytes.
		long data = flowrate * 1048576L;
		cc.setSettleDay(date);
		cc.setDataAmount(data);
		
		//最后输入的日期失去焦点
		etSettleDay.clearFocus();
		etFlowratePackage.clearFocus();
		btnConfirm.requestFocus(); 
		
		spLog = getApplicationContext().getSharedPreferences("log", 0);
		editorLog = spLog.edit();
		
		// The flag defaults to true, so the first confirm ever takes this branch and then clears
		// it.
		boolean bLog = spLog.getBoolean("first_log_gprs", true);
		if (bLog){
			editorLog.putBoolean("first_log_gprs", false);
			editorLog.commit();
			
			dc.setLeftData(data, data);
			
			cc.setDataLeft(data);
		} else {
			// Example: stored remainder 800 MB. A new 500 MB plan resets the remainder to 500 MB,
			// while a new 2000 MB plan keeps leftData.
			if (data <= cc.getDataLeft()){
				dc.setLeftData(data, data);
				
				cc.setDataLeft(data);
			} else {
				// Otherwise the remainder comes from the last flow broadcast. leftData holds the
				// stored remainder until onFlowUpdate has run.
				dc.setLeftData(leftData, data);
				
				cc.setDataLeft(leftData);
			}
		}

		// Saved in megabytes, unlike the byte values passed to the controllers.
		editorLog.putInt("total_gprs", flowrate);
		editorLog.commit();
		
		finish();
	}

	private void setTextWatcher(){
		etFlowratePackage.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}
			@Override
			public void afterTextChanged(Editable editable) {
				selectionStart = etFlowratePackage.getSelectionStart();
				selectionEnd = etFlowratePackage.getSelectionEnd();
				
				// When the captured text is longer than 6 characters, the character just before
				// the cursor is removed and the field is reset with the cursor at its earlier
				// index.
				if (temp.length() > 6) {  
					editable.delete(selectionStart - 1, selectionEnd); 
					int tempSelection = selectionStart;
					
					etFlowratePackage.setText(editable); 
					etFlowratePackage.setSelection(tempSelection);
				}
			}
		});
		
		etSettleDay.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}
			@Override
			public void afterTextChanged(Editable editable) {
				selectionStart = etSettleDay.getSelectionStart();
				selectionEnd = etSettleDay.getSelectionEnd();
				
				// Same trimming as the plan field, with a limit of 2 characters for the day.
				if (temp.length() > 2) {  
					editable.delete(selectionStart - 1, selectionEnd); 
					int tempSelection = selectionStart;
					
					etSettleDay.setText(editable); 
					etSettleDay.setSelection(tempSelection);
				}
			}
		});
	}
	
	// 提示命令交互结果
	private void showTip(String str) {
		ToastUtil.showTips(this, str);
	}

	@Override
	public void onFlowUpdate(Intent intent) {
		// Falls back to 0 when the broadcast carries no "flow_month_rest" extra.
		leftData = intent.getLongExtra("flow_month_rest", 0);
	}
}
