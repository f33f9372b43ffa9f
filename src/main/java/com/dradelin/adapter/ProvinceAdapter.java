/*
 * Feeds a list of ProvinceBean entries to a spinner, using one layout for the closed spinner and
 * another for its drop-down rows. Both getView and getDropDownView take their text from getName,
 * which, being protected, a subclass can override to show another bean type while keeping this
 * view logic.
 */
package com.dradelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dradelin.bean.ProvinceBean;
import com.dradelin.conveyhelper.R;

import java.util.ArrayList;

public class ProvinceAdapter extends BaseAdapter implements SpinnerAdapter{	
	static class ViewHolder{   
        TextView tvName = null;  
    }  
	
	/**
	 * Raw list whose elements getName casts to ProvinceBean.
	 */
	private ArrayList provinceBeans = null;
	private LayoutInflater inflater = null;
	private ViewHolder holder = null;
	
	public ProvinceAdapter(Context context, ArrayList provinceBeans){
		this.provinceBeans = provinceBeans;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return provinceBeans.size();
	}
	
	/*下拉列表项使用单独的布局*/
	@Override  
    public View getDropDownView(int position, View convertView, ViewGroup parent) {  
        // Drop-down rows reuse convertView when given but look up the TextView on every call
        // instead of keeping a holder.
        View view=convertView;  
          
        if(view == null){  
            view=inflater.inflate(R.layout.spinner_layout, null);  
        }  
          
        TextView textView=(TextView)view.findViewById(R.id.tv_name);  
        textView.setText(getName(position));  
          
        return view;  
     }  

    /** The name a row shows; the city and card adapters show their own beans' names. */
    protected String getName(int position) {
    	return ((ProvinceBean)provinceBeans.get(position)).provinceName;
    }

    @Override
    public Object getItem(int position){
    	return provinceBeans.get(position);
    }
   
    @Override
    public long getItemId(int position){
    	// The id is the position, e.g. the third entry has id 2.
    	return position;
    }
    
	/**
	 * Closed-spinner rows inflate a separate layout and keep their TextView in a ViewHolder tag
	 * for reuse.
	 */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {    
    	if(null == convertView){    
            convertView = inflater.inflate(R.layout.spinner_item_layout, null);    
            holder = new ViewHolder();
            holder.tvName = (TextView)convertView.findViewById(R.id.tv_name); 
            convertView.setTag(holder);   
        }else { 
		    holder = (ViewHolder) convertView.getTag();   
		}
    	// An exception from getName, such as a failed cast, is printed, and the row keeps whatever
    	// text it last had.
    	try{ 
		    holder.tvName.setText(getName(position));      
    	}catch(Exception e){
    		e.printStackTrace();
    	}   
	    return convertView;    
	}    
}
