/*
 * One picture tab. The photo case lists images in the camera directory through MediaUtil; the
 * other case takes MediaUtil's large-image list. PhotoAdapter shows the items with this fragment
 * passed in, and checked rows are reported as type "1".
 */
package com.dradelin.fragment;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.dradelin.adapter.PhotoAdapter;
import com.dradelin.bean.PictureBean;
import com.dradelin.constants.AppData;
import com.dradelin.conveyhelper.PagePhotos;
import com.dradelin.util.MediaUtil;

import java.util.ArrayList;

/**
 * 照片（Camera文件夹）/ 图库（其他100K以上图片）列表
 */
public class PhotosFragment extends FileListFragment {
	/**
	 * Null until onCreate fills it, so createAdapter and addCheckedFiles depend on onCreate having
	 * run first.
	 */
	private ArrayList photoList;

	public static PhotosFragment newInstance(int type) {
		return withType(new PhotosFragment(), type);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getType() == PagePhotos.CASE_PHOTO) {
			photoList = MediaUtil.getImagesByPath(getActivity(), AppData.cameraDir);
		} else {
			photoList = MediaUtil.getBigImageList(getActivity());
		}
	}

	@Override
	ListAdapter createAdapter() {
		return new PhotoAdapter(getActivity(), photoList, this);
	}

	@Override
	void addCheckedFiles(ArrayList<String[]> files) {
		for (Object item : photoList) {
			PictureBean bean = (PictureBean) item;
			// Uses the same extension stripping as the media tab; PictureBean keeps its file
			// location in path.
			if (bean.isChecked) files.add(new String[] { bean.path, withoutExtension(bean.name), "1" });
		}
	}

	/**
	 * 两个页卡中勾选的图片，每项为 {路径, 不带后缀的名称, 类型"1"}
	 */
	public static ArrayList<String[]> getCheckedFiles() {
		return getCheckedFiles(PhotosFragment.class);
	}
}
