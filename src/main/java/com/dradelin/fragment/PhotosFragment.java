package com.dradelin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dradelin.adapter.PhotoAdapter;
import com.dradelin.bean.PictureBean;
import com.dradelin.constants.AppData;
import com.dradelin.conveyhelper.PagePhotos;
import com.dradelin.util.MediaUtil;
import com.dradelin.util.MyLog;

import java.util.ArrayList;

/**
 * 照片（Camera文件夹）/ 图库（其他100K以上图片）列表
 */
public class PhotosFragment extends Fragment {
	private static final String TAG = "PhotosFragment";
	/** 存活的实例，发送时从中取勾选项 */
	private static final ArrayList<PhotosFragment> live = new ArrayList<PhotosFragment>();
	private ArrayList photoList;

	public static PhotosFragment newInstance(int type) {
		PhotosFragment fragment = new PhotosFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		live.add(this);
		if (getArguments().getInt("type") == PagePhotos.CASE_PHOTO) {
			photoList = MediaUtil.getImagesByPath(getActivity(), AppData.cameraDir);
		} else {
			photoList = MediaUtil.getBigImageList(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new PhotoAdapter(getActivity(), photoList, this));
		return listView;
	}

	@Override
	public void onDestroy() {
		live.remove(this);
		super.onDestroy();
	}

	/**
	 * 适配器勾选（"1"）或取消（"0"）第position项时调用，勾选状态记在该项的isChecked里
	 */
	public void sendMessage(String flag, int position, int what) {
		MyLog.debug(TAG, "position " + position + " checked " + flag);
	}

	/**
	 * 两个页卡中勾选的图片，每项为 {路径, 不带后缀的名称, 类型"1"}
	 */
	public static ArrayList<String[]> getCheckedFiles() {
		ArrayList<String[]> files = new ArrayList<String[]>();
		for (PhotosFragment fragment : live) {
			for (Object item : fragment.photoList) {
				PictureBean bean = (PictureBean) item;
				// 发送时会按路径补上后缀
				if (bean.isChecked) files.add(new String[] { bean.path, bean.name.replaceFirst("\\.[^.]*$", ""), "1" });
			}
		}
		return files;
	}
}
