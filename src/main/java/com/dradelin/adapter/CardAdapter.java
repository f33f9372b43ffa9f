/*
 * Lists CardBean items through ProvinceAdapter, whose getName hook supplies each row's text; here
 * that text is the bean's cardName.
 */
package com.dradelin.adapter;

import android.content.Context;

import com.dradelin.bean.CardBean;

import java.util.ArrayList;

public class CardAdapter extends ProvinceAdapter {

	public CardAdapter(Context context, ArrayList cardBeans) {
		super(context, cardBeans);
	}

	@Override
	protected String getName(int position) {
		return ((CardBean) getItem(position)).cardName;
	}
}
