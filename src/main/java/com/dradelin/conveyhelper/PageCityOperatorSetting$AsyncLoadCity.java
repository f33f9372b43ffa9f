package com.dradelin.conveyhelper;

import android.os.AsyncTask;

import com.dradelin.db.manager.CityInfoManager;

//异步加载地市信息
class PageCityOperatorSetting$AsyncLoadCity extends AsyncTask<Integer, Integer, Void>{
	
	final PageCityOperatorSetting activity;
	
	PageCityOperatorSetting$AsyncLoadCity(PageCityOperatorSetting activity){
		super();
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Integer... type) {
		// The list is refilled in place, so the adapter built on it sees the new cities.
		activity.cityList.clear();
		CityInfoManager.getCitiesByProvinceCode(PageCityOperatorSetting.provinceCode, activity.cityList);
		
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// Refresh the list first, then 1007 applies the city selection to the refreshed data.
		PageCityOperatorSetting.uiHandler.sendEmptyMessage(1004);
		PageCityOperatorSetting.uiHandler.sendEmptyMessage(1007);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
}
