package com.dradelin.conveyhelper;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.dradelin.bean.CardBean;

//异步加载运营商信息
class PageCityOperatorSetting$AsyncLoadOperator extends AsyncTask<Integer, Integer, Void>{
	
	final PageCityOperatorSetting activity;
	
	PageCityOperatorSetting$AsyncLoadOperator(PageCityOperatorSetting activity){
		super();
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Integer... type) {
		activity.cardList.clear();
		Resources res = activity.getResources();
		// Each entry must be "code,name" with an integer code, or parseInt or data[1] throws. Text
		// after a second comma is dropped.
		String[] dataStr = res.getStringArray(R.array.operator);
		
		for (String str : dataStr){
			String[] data = str.split(",");
			
			CardBean cb = new CardBean();
			cb.cardCode = Integer.parseInt(data[0]);
			cb.cardName = data[1];
			
			activity.cardList.add(cb);
			
			// The adapter is refreshed after each entry.
			PageCityOperatorSetting.uiHandler.sendEmptyMessage(1005);
		}
		
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// The saved card position is applied only once every entry is loaded, so the index exists.
		PageCityOperatorSetting.uiHandler.sendEmptyMessage(1008);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
}
