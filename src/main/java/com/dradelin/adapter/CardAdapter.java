package com.dradelin.adapter;

import android.content.Context;

import com.dradelin.bean.CardBean;

import java.util.ArrayList;

public class CardAdapter extends ProvinceAdapter {

	private ArrayList cardBeans = null;

	public CardAdapter(Context context, ArrayList cardBeans) {
		super(context, cardBeans);
		this.cardBeans = cardBeans;
	}

	@Override
	protected String getName(int position) {
		return ((CardBean) cardBeans.get(position)).cardName;
	}
}
