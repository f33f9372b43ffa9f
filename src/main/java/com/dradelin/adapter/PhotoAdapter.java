/*
 * Binds a list of PictureBean entries to rows showing a thumbnail, the name with a formatted size,
 * and a check box, and tracks which entries are checked. getView builds or reuses a row, fills it
 * from the bean at that position, and wires both the check box and the whole row layout to
 * toggleCheck. toggleCheck flips the bean's isChecked flag, reports the new state to the owning
 * PhotosFragment and redraws the list. clear unchecks every bean. The checked state lives on the
 * beans, not the views, so it survives row reuse.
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

import com.dradelin.bean.PictureBean;
import com.dradelin.callback.ImageCallback;
import com.dradelin.conveyhelper.R;
import com.dradelin.fragment.PhotosFragment;
import com.dradelin.util.AsyncImageLoader;
import com.dradelin.util.MyLog;
import com.dradelin.util.Tool;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * 文件名: PhotoAdapter.java
 * 实    现功能：适配Fragment里各项
 *
 */
public class PhotoAdapter extends BaseAdapter {
	private static final String TAG="PhotoAdapter";
	/**
	 * Caches a row's child views so a recycled row needs no findViewById; clear blanks the text
	 * and unchecks the box before the row is rebound.
	 */
	private static class ViewHolder {
		CheckBox cbSelector;
		ImageView ivIcon;
		TextView tvSize;
		LinearLayout llItem;
		public void clear() {
			tvSize.setText("");
			cbSelector.setChecked(false);
		}
	}
	
	/**
	 * Bean most recently bound by getView; toggleCheck and clear use their own locals instead.
	 */
	private PictureBean bean=null;
	private LayoutInflater myInflater = null;
	/**
	 * Holder of the row that getView bound last, which is the only row clear() resets directly.
	 */
	private ViewHolder holder = null;
	/**
	 * Raw list whose elements are cast to PictureBean at each use, so every element must be a
	 * PictureBean.
	 */
	private ArrayList photoList;
	private PhotosFragment fragment=null;
	private AsyncImageLoader asyncImageLoader;	
	private Drawable cachedImage=null;
	
	/**
	 * 功能：PhotoAdapter构造函数
	 * @param context 上下文对象
	 * @param photoList 数据来源
	 */
	public PhotoAdapter(Context context, ArrayList photoList,PhotosFragment fragment) {
		this.fragment=fragment;
		this.photoList = photoList;
		this.myInflater = LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoader();
	}
	
	/**
	 * Flips the flag of the bean at position and tells the fragment: for an unchecked bean at
	 * position 2, isChecked becomes true and sendMessage("1", 2, 3) is sent. notifyDataSetChanged
	 * makes every visible row rebind so its check box matches the beans.
	 */
	final void toggleCheck(int position){
		PictureBean bean=(PictureBean)photoList.get(position);
		if(bean.isChecked){
			bean.isChecked=false;
			fragment.sendMessage("0", position, 3);
		}else{
			bean.isChecked=true;
			fragment.sendMessage("1", position, 3);
		}
		notifyDataSetChanged();
		MyLog.debug(TAG, "app name = "+bean.name+",  select satus "+bean.isChecked);
	}

	/**
	 * 功能：取消所有选中项
	 */		
	public void clear(){
		// Unchecks beans in place without touching the list, and sends the fragment no per-item
		// messages.
		Iterator<PictureBean> iterator=photoList.iterator();
		while(iterator.hasNext()){
			PictureBean bean = iterator.next();
			bean.isChecked = false;
		}		
		// Null until getView has run once; the remaining visible rows pick up the cleared flags
		// through notifyDataSetChanged.
		if(null != holder) holder.clear();
		notifyDataSetChanged();
	}

	/**
	 * 功能：重写BaseAdapter的getCount()方法
	 * @return int
	 */	
	@Override
	public int getCount() {
		return photoList.size();
	}

	/**
	 * 功能：重写BaseAdapter的getItem()方法
	 * @param position
	 * @return Object
	 */	
	@Override
	public Object getItem(int position) {
		return photoList.get(position);
	}

	/**
	 * 功能：重写BaseAdapter的getItemId()方法
	 * @return long
	 */		
	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, e.g. row 5 has id 5, so an id follows the slot, not
		// the bean, when the list changes.
		return position;
	}
	
	/**
	 * 功能：重写BaseAdapter的getView()方法
	 * @return View
	 */			
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// With no recycled row, a new one is inflated and its holder stored as the view tag;
		// otherwise the tag returns the holder built earlier.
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
		// Reset first so a recycled row shows nothing left over from the entry it displayed
		// before.
		holder.clear();
		bean = (PictureBean) photoList.get(position);
		String size=Tool.toSmartString(bean.size);
		String path=bean.path;
		holder.tvSize.setText(bean.name + "  " + size);
		holder.cbSelector.setChecked(bean.isChecked);
		
		// The loader returns a drawable at once when it has one, else null; the callback sets the
		// image on the passed ImageView when loading finishes.
		cachedImage = asyncImageLoader.loadDrawable(path, holder.ivIcon, new ImageCallback() {
            public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUri) {
                imageView.setImageDrawable(imageDrawable);
            }
        });        
        // Null means the image is not ready, so the launcher icon shows until the callback
        // replaces it.
        if (cachedImage == null) {
        	holder.ivIcon.setImageResource(R.drawable.ic_launcher);
        } else {
        	holder.ivIcon.setImageDrawable(cachedImage);
        } 
        
        // Listeners are set on every bind, not only at inflation, because a reused row must toggle
        // the position it now shows.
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
