package com.dradelin.conveyhelper;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.dradelin.bean.CityBean;
import com.dradelin.util.MyLog;

@SuppressLint("HandlerLeak")
class PageCityOperatorSetting$UIHandler extends Handler{

	final PageCityOperatorSetting activity;
	
	PageCityOperatorSetting$UIHandler(PageCityOperatorSetting activity){
		super();
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what){
		case 1003:
			activity.provinceAdapter.notifyDataSetChanged();
			break;
		case 1004:
			// An empty city list is left as is, without notifying the adapter.
			if (activity.cityList.size() > 0)
				activity.cityAdapter.notifyDataSetChanged();
			break;
		case 1005:
			activity.cardAdapter.notifyDataSetChanged();
			break;
		case 1006:
			// provincePosition is the saved value from preferences, not the live selection.
			activity.spProvince.setSelection(activity.provincePosition);
			break;
		case 1007:
			MyLog.error("", "------ REFURBISH_CITIES_POSITION");
			if (null != activity.cityList && activity.cityList.size() > 0){
				// Take the first city's code and name, so a value exists even if no selection
				// event follows.
				CityBean cityB = (CityBean)activity.cityList.get(0);
				PageCityOperatorSetting.cityCode = cityB.cityCode;
				activity.cityName = cityB.cityName;
				
				// cityCurrentPosition is either 0 or the saved position, as chosen in
				// onItemSelected.
				activity.spCity.setSelection(activity.cityCurrentPosition);
			}
			break;
		
		case 1008:
			activity.spCardType.setSelection(activity.cardPosition);
			break;
		}
	}
}
