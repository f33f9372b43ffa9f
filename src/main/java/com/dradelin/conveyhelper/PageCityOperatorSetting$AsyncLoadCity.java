package com.dradelin.conveyhelper;

import android.os.AsyncTask;

import com.dradelin.db.manager.CityInfoManager;

import java.util.ArrayList;

//异步加载地市信息
class PageCityOperatorSetting$AsyncLoadCity extends AsyncTask<Integer, Integer, Void>{
	
	final PageCityOperatorSetting activity;
	final ArrayList cities = new ArrayList();
	
	PageCityOperatorSetting$AsyncLoadCity(PageCityOperatorSetting activity){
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
		activity.cityList.clear();
		activity.cityList.addAll(cities);
		
		// Refresh the list first, then 1007 applies the city selection to the refreshed data.
		PageCityOperatorSetting.uiHandler.sendEmptyMessage(1004);
		PageCityOperatorSetting.uiHandler.sendEmptyMessage(1007);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
}
