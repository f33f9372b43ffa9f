/*
 * Lets the user pick a province, a city in that province and a card type from three spinners,
 * restores the positions saved last time, and on confirm writes the chosen codes, names and
 * positions to the "log" SharedPreferences and closes. onCreate finds the views, starts
 * SmsBroadcastService and calls init. init creates the static UIHandler before any load task
 * starts, because the tasks post their refresh codes through it. Provinces and card types are
 * parsed from "code,name" string arrays on a background thread. Each province selection starts an
 * AsyncLoadCity, which reads the static provinceCode and copies its result into cityList on the UI
 * thread.
 */
package com.dradelin.conveyhelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dradelin.db.manager.CityInfoManager;
import com.dradelin.db.manager.DBSmsManager;
import com.dradelin.service.SmsBroadcastService;
import com.dradelin.util.MyLog;

import java.util.ArrayList;

/**地市运营商设置类**/
public class PageCityOperatorSetting extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener {
	/** The codes that the load tasks send and UIHandler switches on. */
	private static final int REFURBISH_PROVINCES = 1003;
	private static final int REFURBISH_CITIES = 1004;
	private static final int REFURBISH_CARDS = 1005;	//更新卡信息
	private static final int REFURBISH_PROVINCES_POSITION = 1006;
	private static final int REFURBISH_CITIES_POSITION = 1007;
	private static final int REFURBISH_CARDS_POSITION = 1008;	//更新卡信息位置
	
	/**
	 * Static so the load tasks and getHandler can reach it without an activity reference; each
	 * init replaces it with a handler bound to the newest activity, so later messages go to that
	 * instance.
	 */
	static UIHandler uiHandler = null;
	
	/**
	 * Static because AsyncLoadCity.doInBackground reads it directly; -1 until the first province
	 * is selected.
	 */
	static int provinceCode = -1;
	static int cityCode = -1;
	/**
	 * Stays -1, and operatorName null, until a card type is selected; saveCityAndOperator writes
	 * them as they are.
	 */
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
	 * The province shown now, written on confirm; provincePosition is the saved one that
	 * initSetting reads back.
	 */
	private int provinceCurrentPosition = 0;
	int cityCurrentPosition = 0;	//physical pos of the current selected city
	/**
	 * Restored into cityCurrentPosition only while the selected province equals the saved
	 * provincePosition.
	 */
	private int cityPosition = 0;	//saved pos of the selected city
	int cardPosition = 0;
	int provincePosition = 0;

	/**
	 * Returns null until the first onCreate has run init.
	 */
	public static Handler getHandler(){
		return uiHandler; 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		// Confirm saves and closes; the other handled button closes without writing anything.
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
		uiHandler = new UIHandler(this);
		// Mode 0 is Context.MODE_PRIVATE; PageFlowratePackageSetting uses the same "log" file.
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
			// Must run before the province load finishes, because REFURBISH_PROVINCES_POSITION
			// selects provincePosition.
			initSetting();
			
			provinceAdapter = new ProvinceAdapter(this, provinceList);
			spProvince.setAdapter(provinceAdapter);
			spProvince.setPrompt("请选择省份");
			new AsyncLoadProvince(this).execute(R.array.province);
            
            cityPosition = spLog.getInt("cityPosition", 0);
			cityAdapter = new CityAdapter(this, cityList);
			spCity.setAdapter(cityAdapter);

			spCity.setPrompt("请选择城市");
			
			cardAdapter = new CardAdapter(this,cardList);
			spCardType.setAdapter(cardAdapter);
			
			spCardType.setPrompt("请选择卡型");
			
			new AsyncLoadOperator(this).execute(R.array.operator);
			// Once these are attached, the province selection made by REFURBISH_PROVINCES_POSITION
			// reaches onItemSelected, and that is the only place a city load starts.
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
		// These values come from the latest selection callbacks, not from the spinners themselves.
		editorLog.putInt("provinceCode", provinceCode);
		editorLog.putInt("cityCode", cityCode);
		editorLog.putString("cityName", cityName);
		editorLog.putInt("operatorCode", operatorCode);
		editorLog.putString("operatorName", operatorName);
		
		//selected pos
		editorLog.putInt("provincePosition", provinceCurrentPosition);
		editorLog.putInt("cityPosition", cityCurrentPosition);
		editorLog.putInt("cardPosition", cardPosition);
		
		// commit writes synchronously, so the values are on disk before finish returns to the
		// caller screen.
		editorLog.commit();
		
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_cityoperator);
		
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
			// provinceList holds only ProvinceBean entries, added by AsyncLoadProvince.
			provinceCode = ((ProvinceBean)provinceList.get(postion)).provinceCode;
			
			provinceCurrentPosition = postion;
			
			// Example: saved provincePosition 3 and cityPosition 5. Selecting province 3 restores
			// city 5, while selecting province 4 resets to city 0, so a city index from another
			// province is not reused. Going back to 3 restores 5 again.
			if (provincePosition != postion)
				cityCurrentPosition = 0;
			else {
				cityCurrentPosition = cityPosition;
			}
				
			// doInBackground ignores this argument and reads the static provinceCode assigned
			// above.
			new AsyncLoadCity(this).execute(provinceCode);
			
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
			// cardList is filled by AsyncLoadOperator before REFURBISH_CARDS_POSITION selects a
			// card.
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

	@SuppressLint("HandlerLeak")
	static class UIHandler extends Handler{

		/**
		 * Holds the activity whose lists, adapters and spinners every message acts on.
		 */
		final PageCityOperatorSetting activity;
	
		UIHandler(PageCityOperatorSetting activity){
			super();
			this.activity = activity;
		}
	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		
			switch (msg.what){
			case REFURBISH_PROVINCES:
				activity.provinceAdapter.notifyDataSetChanged();
				break;
			case REFURBISH_CITIES:
				// Skips the refresh when the province has no cities.
				if (activity.cityList.size() > 0)
					activity.cityAdapter.notifyDataSetChanged();
				break;
			case REFURBISH_CARDS:
				activity.cardAdapter.notifyDataSetChanged();
				break;
			case REFURBISH_PROVINCES_POSITION:
				// Selecting the saved province fires onItemSelected, which loads that province's
				// cities.
				activity.spProvince.setSelection(activity.provincePosition);
				break;
			case REFURBISH_CITIES_POSITION:
				MyLog.error("", "------ REFURBISH_CITIES_POSITION");
				if (null != activity.cityList && activity.cityList.size() > 0){
					// Takes the first city's code and name first. setSelection then moves to
					// cityCurrentPosition, and the city callback replaces them when it fires, e.g.
					// position 5 overwrites these with city 5.
					CityBean cityB = (CityBean)activity.cityList.get(0);
					PageCityOperatorSetting.cityCode = cityB.cityCode;
					activity.cityName = cityB.cityName;
				
					activity.spCity.setSelection(activity.cityCurrentPosition);
				}
				break;
		
			case REFURBISH_CARDS_POSITION:
				// cardPosition was read from preferences by initSetting, with 0 as the default.
				activity.spCardType.setSelection(activity.cardPosition);
				break;
			}
		}
	}

	//异步加载省
	static class AsyncLoadProvince extends AsyncTask<Integer, Integer, Void>{
	
		final PageCityOperatorSetting activity;
	
		AsyncLoadProvince(PageCityOperatorSetting activity){
			super();
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Integer... type) {
			// Fills the activity's list from the background thread. Each entry "7,Name" yields
			// code 7 and name "Name"; parseInt throws on a non-numeric first field.
			activity.provinceList.clear();
			Resources res = activity.getResources();
			String[] dataStr = res.getStringArray(R.array.province);
		
			for (String str : dataStr){
				String[] data = str.split(",");
			
				ProvinceBean pb = new ProvinceBean();
				pb.provinceCode = Integer.parseInt(data[0]);
				pb.provinceName = data[1];
			
				activity.provinceList.add(pb);
			
				// One refresh per parsed entry, so the spinner can show provinces while parsing
				// continues.
				PageCityOperatorSetting.uiHandler.sendEmptyMessage(REFURBISH_PROVINCES);
			}
		
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		
			// onPostExecute runs on the UI thread after every province has been added.
			PageCityOperatorSetting.uiHandler.sendEmptyMessage(REFURBISH_PROVINCES_POSITION);	//也即设置当前选择的省份项
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	//异步加载地市信息
	static class AsyncLoadCity extends AsyncTask<Integer, Integer, Void>{
	
		final PageCityOperatorSetting activity;
		/**
		 * A private list, so the background read never touches the adapter's cityList.
		 */
		final ArrayList cities = new ArrayList();
	
		AsyncLoadCity(PageCityOperatorSetting activity){
			super();
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Integer... type) {
			// The cities are read into this task's list; the adapter's list is refilled in place on
			// the UI thread, so the adapter built on it sees the new cities.
			CityInfoManager.getCitiesByProvinceCode(PageCityOperatorSetting.provinceCode, cities);
		
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Refilling in place keeps cityAdapter bound to the same list object.
			activity.cityList.clear();
			activity.cityList.addAll(cities);
		
			// Refresh the list first, then REFURBISH_CITIES_POSITION applies the city selection to
			// the refreshed data.
			PageCityOperatorSetting.uiHandler.sendEmptyMessage(REFURBISH_CITIES);
			PageCityOperatorSetting.uiHandler.sendEmptyMessage(REFURBISH_CITIES_POSITION);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	//异步加载运营商信息
	static class AsyncLoadOperator extends AsyncTask<Integer, Integer, Void>{
	
		final PageCityOperatorSetting activity;
	
		AsyncLoadOperator(PageCityOperatorSetting activity){
			super();
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Integer... type) {
			// Same "code,name" parsing as AsyncLoadProvince, filling cardList from the background
			// thread.
			activity.cardList.clear();
			Resources res = activity.getResources();
			String[] dataStr = res.getStringArray(R.array.operator);
		
			for (String str : dataStr){
				String[] data = str.split(",");
			
				CardBean cb = new CardBean();
				cb.cardCode = Integer.parseInt(data[0]);
				cb.cardName = data[1];
			
				activity.cardList.add(cb);
			
				// One adapter refresh per parsed card entry.
				PageCityOperatorSetting.uiHandler.sendEmptyMessage(REFURBISH_CARDS);
			}
		
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		
			// Selects the saved card position once all entries are present.
			PageCityOperatorSetting.uiHandler.sendEmptyMessage(REFURBISH_CARDS_POSITION);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
}
