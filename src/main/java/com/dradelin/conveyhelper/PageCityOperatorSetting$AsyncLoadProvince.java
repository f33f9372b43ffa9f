package com.dradelin.conveyhelper;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.dradelin.bean.ProvinceBean;

//异步加载省
class PageCityOperatorSetting$AsyncLoadProvince extends AsyncTask<Integer, Integer, Void>{
	
	final PageCityOperatorSetting activity;
	
	PageCityOperatorSetting$AsyncLoadProvince(PageCityOperatorSetting activity){
		super();
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Integer... type) {
		activity.provinceList.clear();
		Resources res = activity.getResources();
		// Each entry must be "code,name" with an integer code, or parseInt or data[1] throws. Text
		// after a second comma is dropped.
		String[] dataStr = res.getStringArray(R.array.province);
		
		for (String str : dataStr){
			String[] data = str.split(",");
			
			ProvinceBean pb = new ProvinceBean();
			pb.provinceCode = Integer.parseInt(data[0]);
			pb.provinceName = data[1];
			
			activity.provinceList.add(pb);
			
			// The adapter is refreshed after each entry.
			PageCityOperatorSetting.uiHandler.sendEmptyMessage(1003);
		}
		
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// Selecting the saved province fires onItemSelected for the province spinner, which then
		// loads that province's cities.
		PageCityOperatorSetting.uiHandler.sendEmptyMessage(1006);	//也即设置当前选择的省份项
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
}
