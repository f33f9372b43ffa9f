package com.dradelin.conveyhelper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.dradelin.adapter.CardAdapter;
import com.dradelin.adapter.CityAdapter;
import com.dradelin.adapter.ProvinceAdapter;
import com.dradelin.bean.CardBean;
import com.dradelin.bean.CityBean;
import com.dradelin.bean.ProvinceBean;
import com.dradelin.db.manager.DBSmsManager;
import com.dradelin.service.SmsBroadcastService;

import java.util.ArrayList;

/**地市运营商设置类**/
public class PageCityOperatorSetting extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener {
	/**
	 * These values must match the literal codes the load tasks send and UIHandler switches on.
	 * Change all three places together.
	 */
	private static final int REFURBISH_PROVINCES = 1003;
	private static final int REFURBISH_CITIES = 1004;
	private static final int REFURBISH_CARDS = 1005;	//更新卡信息
	private static final int REFURBISH_PROVINCES_POSITION = 1006;
	private static final int REFURBISH_CITIES_POSITION = 1007;
	private static final int REFURBISH_CARDS_POSITION = 1008;	//更新卡信息位置
	
	/**
	 * The load tasks reach the activity through this static field. init() replaces it on every
	 * run, so the newest handler gets the messages.
	 */
	static PageCityOperatorSetting$UIHandler uiHandler = null;
	
	/**
	 * Stays -1 until a province or city is chosen. AsyncLoadCity reads provinceCode from here.
	 */
	static int provinceCode = -1;
	static int cityCode = -1;
	private static int operatorCode = -1;
	
	private SharedPreferences spLog = null;
	private SharedPreferences.Editor editorLog = null;
	
	Spinner spProvince = null;
	Spinner spCity = null;
	Spinner spCardType = null;
	
	private Button btnConfirm = null;
	private Button btnBack = null;
	
	ArrayList provinceList = null;
	ArrayList cityList = null;
	ArrayList cardList = null;
	
	ProvinceAdapter provinceAdapter = null;
	CityAdapter cityAdapter = null;
	CardAdapter cardAdapter = null;
	
	String cityName = null;
	private String operatorName = null;
	
	private Intent smsBroadcastService = null;
	
	/**
	 * The *CurrentPosition fields track the live selection. provincePosition, cityPosition and
	 * cardPosition hold what was last saved to preferences.
	 */
	private int provinceCurrentPosition = 0;
	int cityCurrentPosition = 0;	//physical pos of the current selected city
	private int cityPosition = 0;	//saved pos of the selected city
	int cardPosition = 0;
	int provincePosition = 0;

	public static Handler getHandler(){
		return uiHandler; 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		// The other case id must match the id passed to findViewById for btnBack.
		case R.id.btn_set_cityOperator_confirm:
			saveCityAndOperator();
			break;
		case 2131034120:
			finish();
			break;
		}
	}
	
	//初始化
	private void init(){
		// init() runs once, from onCreate: it builds the handler, lists and adapters and starts the
		// loads. A resume keeps them and the choices not yet saved.
		uiHandler = new PageCityOperatorSetting$UIHandler(this);
		// Mode 0 is MODE_PRIVATE. The "log" file is shared with PageFlowratePackageSetting.
		spLog = getApplicationContext().getSharedPreferences("log", 0);
		editorLog = spLog.edit();
		DBSmsManager.init(this);
		
		initData();
	}
	
	// 初始化
		private void initData() {
			//省份等数据初始化
			provinceList = new ArrayList();
			cityList = new ArrayList();
			cardList = new ArrayList();
			// initSetting() must run before the province load finishes, because message 1006
			// selects provincePosition.
			initSetting();
			
			provinceAdapter = new ProvinceAdapter(this, provinceList);
			spProvince.setAdapter(provinceAdapter);
			spProvince.setPrompt("请选择省份");
			new PageCityOperatorSetting$AsyncLoadProvince(this).execute(R.array.province);
            
            cityPosition = spLog.getInt("cityPosition", 0);
			cityAdapter = new CityAdapter(this, cityList);
			spCity.setAdapter(cityAdapter);

			spCity.setPrompt("请选择城市");
			
			cardAdapter = new CardAdapter(this,cardList);
			spCardType.setAdapter(cardAdapter);
			
			spCardType.setPrompt("请选择卡型");
			
			new PageCityOperatorSetting$AsyncLoadOperator(this).execute(R.array.operator);
			initSpinnerListeners();
		}
	
	//设置监听事件
	private void initListener(){
		btnConfirm.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}
	
	private void initSetting(){
		provincePosition = spLog.getInt("provincePosition", 0);
		cityPosition = spLog.getInt("cityPosition", 0);
		cardPosition = spLog.getInt("cardPosition", 0);	//default value is 0
	}
	
	private void initSpinnerListeners(){
		spProvince.setOnItemSelectedListener(this);
		spCity.setOnItemSelectedListener(this);
		spCardType.setOnItemSelectedListener(this);
	}
	
	private void initViews(){
		spProvince = (Spinner)findViewById(R.id.sp_set_cityOprator_province);
		spCity = (Spinner)findViewById(R.id.sp_set_cityOprator_city);
		spCardType = (Spinner)findViewById(R.id.ep_set_cityOprator_carType);
		
		btnConfirm = (Button)findViewById(R.id.btn_set_cityOperator_confirm);
		btnBack = (Button)findViewById(2131034120);
		
		initListener();
	}
	
	//保存省份、地市和卡型信息
	private void saveCityAndOperator() {
		editorLog.putInt("provinceCode", provinceCode);
		editorLog.putInt("cityCode", cityCode);
		editorLog.putString("cityName", cityName);
		editorLog.putInt("operatorCode", operatorCode);
		editorLog.putString("operatorName", operatorName);
		
		//selected pos
		editorLog.putInt("provincePosition", provinceCurrentPosition);
		editorLog.putInt("cityPosition", cityCurrentPosition);
		editorLog.putInt("cardPosition", cardPosition);
		
		// commit() writes synchronously, so the values are stored before finish().
		editorLog.commit();
		
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_cityoperator);
		
		// Views must exist before init(), since initData() sets adapters on the spinners.
		initViews();
		
		smsBroadcastService = new Intent(this, SmsBroadcastService.class);
		startService(smsBroadcastService);
		
		//省份地市运营商
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		provinceList.clear();
		cityList.clear();
		cardList.clear();
	}

	@Override
	public void onItemSelected(AdapterView adapter, View view, int postion,
			long id) {
		switch (adapter.getId()){
		case R.id.sp_set_cityOprator_province:
		{
			// provinceCode is set before AsyncLoadCity starts because that task reads the static
			// field.
			provinceCode = ((ProvinceBean)provinceList.get(postion)).provinceCode;
			
			provinceCurrentPosition = postion;
			
			// A different province resets the city to the first entry. The saved province restores
			// the saved city position.
			if (provincePosition != postion)
				cityCurrentPosition = 0;
			else {
				cityCurrentPosition = cityPosition;
			}
				
			new PageCityOperatorSetting$AsyncLoadCity(this).execute(provinceCode);
			
			break;
		}
		case R.id.sp_set_cityOprator_city:
		{
			cityCurrentPosition = postion;
			
			// cityList is empty until the first cities load, so it may be empty here.
			if (cityList.size() > 0){
				CityBean cityB = (CityBean)cityList.get(postion);
				cityCode = cityB.cityCode;
				cityName = cityB.cityName;
			}
			
			break;
		}
		
		case R.id.ep_set_cityOprator_carType:
		{
			cardPosition = postion;
			
			CardBean cardB = (CardBean)cardList.get(postion);
			operatorCode = cardB.cardCode;
			operatorName = cardB.cardName;
			
			break;
		}	
		}
	}

	@Override
	public void onNothingSelected(AdapterView adapter) {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
