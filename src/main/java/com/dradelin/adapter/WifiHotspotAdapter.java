/*
 * Shows a list of WifiHotspotBean entries as one text line each, giving the entry's model after a
 * fixed label. getView inflates or reuses a row, keeps its TextView in a ViewHolder tag, blanks
 * it, then writes the label and model. Nothing is selectable here; the adapter only displays the
 * list.
 */
package com.dradelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradelin.bean.WifiHotspotBean;
import com.dradelin.conveyhelper.R;

import java.util.ArrayList;

public class WifiHotspotAdapter extends BaseAdapter {
	/**
	 * Holds the row's single TextView so a recycled row skips findViewById; clear empties its
	 * text.
	 */
	private static class ViewHolder { 
		TextView tvModel;
		
		public ViewHolder() {
		}
		public void clear() {
			tvModel.setText("");
		}
	}
	
	/**
	 * Raw list whose elements are cast to WifiHotspotBean when a row is bound.
	 */
	private ArrayList wifiHotspotList = null;
	private LayoutInflater myInflater = null;

	/**
	 * 功能：WifiHotspotAdapter构造函数
	 * @param context 上下文对象
	 * @param wifiHotspotList 数据来源
	 */
	public WifiHotspotAdapter(Context context, ArrayList wifiHotspotList) {
		this.wifiHotspotList = wifiHotspotList;
		this.myInflater = LayoutInflater.from(context);
	}

	/**
	 * 功能：重写BaseAdapter的getCount()方法
	 * @return int
	 */	 	
	@Override
	public int getCount() {
		return wifiHotspotList.size();
	}

	/**
	 * 功能：重写BaseAdapter的getItem()方法
	 * @param position
	 * @return Object
	 */	 	
	@Override
	public Object getItem(int position) {
		return wifiHotspotList.get(position);
	}

	/**
	 * 功能：重写BaseAdapter的getItemId()方法
	 * @return long
	 */	 		
	@Override
	public long getItemId(int position) {
		// The id is the position, e.g. the first hotspot has id 0.
		return position;
	}
	
	/**
	 * 功能：重写BaseAdapter的getView()方法
	 * @return View
	 */	 		
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
		// A null convertView means a new row is inflated and tagged with its holder; otherwise the
		// tag returns that holder.
		if (null == convertView) {
			convertView = myInflater.inflate(R.layout.wifi_hotspot_item, null);
			holder = new ViewHolder();
			holder.tvModel = (TextView) convertView.findViewById(R.id.tv_model);
		    convertView.setTag(holder);   
		}else { 
			holder = (ViewHolder) convertView.getTag();   
		}  	
		// Blanks the row before it is refilled for the entry at this position.
		holder.clear();
		WifiHotspotBean wifi = (WifiHotspotBean) wifiHotspotList.get(position);
		// The label is written as Unicode escapes and the model is appended after it, so a null
		// model shows as the text "null".
		holder.tvModel.setText("\u624b\u673a\u578b\u53f7: "+wifi.model);
			
		return convertView;
	}
}
