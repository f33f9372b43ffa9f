/*
 * Fills image-only rows from a LinkedList of Picture items. getView inflates or reuses a row, then
 * initData shows the picture from its URL through ImageLoader and makes a tap start a download of
 * that item's download URL via AppUtil. refreshData swaps in a new list and redraws.
 */
package com.dradelin.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.aidian.image.ImageLoader;
import com.dradelin.bean.Picture;
import com.dradelin.conveyhelper.R;
import com.dradelin.util.AppUtil;
import com.dradelin.util.AsyncImageLoader;

import java.util.LinkedList;

public class PictureAdapter extends BaseAdapter {
	
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Raw list whose elements are cast to Picture when a row is bound.
	 */
	private LinkedList data; 
	private LayoutInflater mInflater;
	Context mContext;
	private Handler mHandler;
	private Picture_ViewHolder viewHolder;
	private ImageLoader imageLoader;
	/**
     * 功能：PictureAdapter构造函数
     * @param context 上下文对象
     * @param list 数据来源
     */
    public PictureAdapter(Context context, LinkedList list,Handler handler) {  
        data = list;
        mContext = context;
        mHandler = handler;
        mInflater = (LayoutInflater) context  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        this.asyncImageLoader = new AsyncImageLoader();
        imageLoader=new ImageLoader(mContext);
    }  
    
    class Picture_ViewHolder {  
        public ImageView picImage;  
    }  
	
	/**
	 * Keeps the caller's list reference as given; getCount and getView read it after the redraw.
	 */
	public void refreshData(LinkedList list) {  
	       data = list;
	       notifyDataSetChanged();
	}
	
	/**
     * 功能：重写BaseAdapter的getView()方法
     * @return View
     */ 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means a fresh row is inflated with its holder stored as the tag;
		// otherwise the stored holder is reused.
		if (null == convertView) {  
			convertView = mInflater.inflate(R.layout.picture_adapter_layout, null);
			viewHolder = new Picture_ViewHolder(); 
			viewHolder.picImage = (ImageView)convertView.findViewById(R.id.iv_item);
			convertView.setTag(viewHolder);
		} else { 
		    viewHolder = (Picture_ViewHolder) convertView.getTag();  
		 }
        initData(position,viewHolder,data);
		return convertView;
	}
	
	/**
     * 功能：显示图片，点击图片时下载
     */ 
	private void initData(int position,Picture_ViewHolder viewHolder,LinkedList data){
		// Final so the click listener can capture it; since each bind sets a new listener, a
		// reused row downloads the picture it now shows.
		final Picture pic = (Picture)data.get(position);
		imageLoader.DisplayImage(pic.getPicUrl(), viewHolder.picImage);
        viewHolder.picImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.downLoad(pic.getDownLoadUrl(),mContext);
			}
        });
	}
	
	public void recycleBitmap(){
	}
	
	@Override  
    public int getCount() {  
        return data.size();  
    }  
  
    @Override  
    public Object getItem(int position) {  
        return data.get(position);  
    }  
  
    @Override  
    public long getItemId(int position) {  
        // The id is the position, e.g. row 3 has id 3.
        return position;  
    }
  
}
