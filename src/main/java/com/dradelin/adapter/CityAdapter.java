package com.dradelin.adapter;

import android.content.Context;

import com.dradelin.bean.CityBean;

import java.util.ArrayList;

public class CityAdapter extends ProvinceAdapter {

	private ArrayList cityBeans = null;

	public CityAdapter(Context context, ArrayList cityBeans) {
		super(context, cityBeans);
		this.cityBeans = cityBeans;
	}

	@Override
	protected String getName(int position) {
		return ((CityBean) cityBeans.get(position)).cityName;
	}
}
