/*
 * Binds a list of VideoBean entries to rows showing a video thumbnail, the name with a formatted
 * size, and a check box, and tracks the checked state on the beans. getView fills a new or
 * recycled row, starts loading a thumbnail from the bean's fullPath, and wires the check box and
 * the row to toggleCheck. toggleCheck flips one bean's flag, reports the state to the owning
 * MediaFragment and redraws. clear unchecks every bean.
 */
package com.dradelin.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradelin.bean.VideoBean;
import com.dradelin.callback.ImageCallback;
import com.dradelin.conveyhelper.R;
import com.dradelin.fragment.MediaFragment;
import com.dradelin.util.AsyncImageLoader;
import com.dradelin.util.MyLog;
import com.dradelin.util.Tool;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * 文件名: VideoAdapter.java
 * 实    现功能：适配Fragment里各项
 *
 */
public class VideoAdapter extends BaseAdapter {
	private static final String TAG="AudioAdapter";
	/**
	 * Caches a row's views; clear also empties the image and puts the launcher icon as background,
	 * so a recycled row never shows an old thumbnail.
	 */
	private static class ViewHolder {
		CheckBox cbSelector;
		ImageView ivIcon;
		TextView tvSize;
		LinearLayout llItem;
		public void clear() {
			ivIcon.setImageDrawable(null);
			ivIcon.setBackgroundResource(R.drawable.ic_launcher);
			tvSize.setText("");
			cbSelector.setChecked(false);
		}
	}

	/**
	 * Raw list whose elements are cast to VideoBean at each use.
	 */
	private ArrayList videoList = null;
	private LayoutInflater myInflater = null;
	/**
	 * Static, so it is shared by every VideoAdapter instance and holds the holder bound last by
	 * any of them; clear() resets only that row directly.
	 */
	private static ViewHolder holder = null;
	private AsyncImageLoader asyncImageLoader = null;
	private Drawable cachedImage=null;
	/**
	 * Size text of the last bound row, formatted by Tool.toSmartString.
	 */
	private String size=null;
	private MediaFragment fragment=null;
	
	/**
	 * 功能：VideoAdapter构造函数
	 * @param context 上下文对象
	 * @param videoList 数据来源
	 */
	public VideoAdapter(Context context, ArrayList videoList,MediaFragment fragment) {
		this.fragment=fragment;		
		this.videoList = videoList;
		this.myInflater = LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoader();
	}
	
	/**
	 * For an unchecked video at position 4, isChecked becomes true and sendMessage("1", 4, 3) is
	 * sent; unchecking sends "0". notifyDataSetChanged then rebinds visible rows so the boxes
	 * match the beans.
	 */
	final void toggleCheck(int position){
		VideoBean selectedVideo=(VideoBean)videoList.get(position);
		if(selectedVideo.isChecked){
			selectedVideo.isChecked=false;
			fragment.sendMessage("0", position, 3);
		}else{
			selectedVideo.isChecked=true;
			fragment.sendMessage("1", position, 3);
		}
		notifyDataSetChanged();
		MyLog.debug(TAG, "app name = "+selectedVideo.name+",  select satus "+selectedVideo.isChecked);		
	}

	/**
	 * 功能：取消所有选中项
	 */	
	public void clear(){
		// Flags are cleared in place; the fragment gets no per-item messages from this path.
		Iterator<VideoBean> iterator=videoList.iterator();
		while(iterator.hasNext()){
			VideoBean selectedVideo = iterator.next();
			selectedVideo.isChecked = false;
		}		
		// Null until the first getView call; the other rows are refreshed by notifyDataSetChanged.
		if(null != holder) holder.clear();
		notifyDataSetChanged();
	}

	/**
	 * 功能：重写BaseAdapter的getCount()方法
	 * @return int
	 */	 
	@Override
	public int getCount() {
		return videoList.size();
	}

	/**
	 * 功能：重写BaseAdapter的getItem()方法
	 * @param position
	 * @return Object
	 */	 	
	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	/**
	 * 功能：重写BaseAdapter的getItemId()方法
	 * @return long
	 */	 	
	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not stay with a bean when the list changes.
		return position;
	}
	
	/**
	 * 功能：重写BaseAdapter的getView()方法
	 * @return View
	 */		
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means a new row is inflated and its holder stored as the tag;
		// otherwise the tag supplies the earlier holder.
		if (null == convertView) {
			convertView = myInflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.cbSelector = (CheckBox) convertView.findViewById(R.id.cb_select);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tvSize = (TextView) convertView.findViewById(R.id.tv_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Clearing first removes the previous entry's thumbnail and text from a recycled row.
		holder.clear();
		VideoBean selectedVideo = (VideoBean) videoList.get(position);
		size=Tool.toSmartString(selectedVideo.size);
		holder.tvSize.setText(selectedVideo.name + "  " + size);
		holder.cbSelector.setChecked(selectedVideo.isChecked);
		
		// Returns a drawable at once when one is available, else null; the callback later sets the
		// loaded image on the passed ImageView.
		cachedImage = asyncImageLoader.loadVideoDrawable(selectedVideo.fullPath, holder.ivIcon, new ImageCallback() {
            public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imagePath) {
                imageView.setImageDrawable(imageDrawable);
            }
        });        
        // Null means the thumbnail is still loading, so the launcher icon is shown until the
        // callback arrives.
        if (cachedImage == null) {
        	holder.ivIcon.setImageResource(R.drawable.ic_launcher);
        } else {
        	// With a ready thumbnail, the launcher icon is set as background and the thumbnail is
        	// drawn over it.
        	holder.ivIcon.setBackgroundResource(R.drawable.ic_launcher);
        	holder.ivIcon.setImageDrawable(cachedImage);
        } 
		
        // Set on every bind because the captured position changes when a row is reused.
        holder.cbSelector.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View v) { 
              toggleCheck(position);
            } 
        });
        holder.llItem.setOnClickListener(new View.OnClickListener() { 
        	@Override 
        	public void onClick(View v) { 
        		toggleCheck(position);
        	} 
        });
        
		return convertView;
	}
	
}
