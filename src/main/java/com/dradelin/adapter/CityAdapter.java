/*
 * Lists CityBean items through ProvinceAdapter, whose getName hook here returns the cityName of
 * the item cast at that position.
 */
package com.dradelin.adapter;

import android.content.Context;

import com.dradelin.bean.CityBean;

import java.util.ArrayList;

public class CityAdapter extends ProvinceAdapter {

	public CityAdapter(Context context, ArrayList cityBeans) {
		super(context, cityBeans);
	}

	@Override
	protected String getName(int position) {
		return ((CityBean) getItem(position)).cityName;
	}
}
