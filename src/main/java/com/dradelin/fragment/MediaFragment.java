/*
 * One media tab. The video case takes MediaUtil's video list as is; the other case converts each
 * audio entry to a VideoBean, so one adapter and one cast serve both. Checked rows are reported
 * with the path, the name minus its extension, and the type string fixed in onCreate.
 */
package com.dradelin.fragment;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.dradelin.adapter.VideoAdapter;
import com.dradelin.bean.AudioBean;
import com.dradelin.bean.VideoBean;
import com.dradelin.conveyhelper.PageMedias;
import com.dradelin.util.MediaUtil;

import java.util.ArrayList;

/**
 * 视频 / 音频列表，音频也以VideoBean的形式交给VideoAdapter显示
 */
public class MediaFragment extends FileListFragment {
	/**
	 * Starts empty so the audio branch can append to it; the video branch replaces it with
	 * MediaUtil's list.
	 */
	private ArrayList mediaList = new ArrayList();
	/** 发送时的类型：2 视频，3 音乐 */
	private String fileType;

	public static MediaFragment newInstance(int type) {
		return withType(new MediaFragment(), type);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getType() == PageMedias.CASE_VIDEO) {
			fileType = "2";
			mediaList = MediaUtil.getVideoFileList(getActivity());
		} else {
			fileType = "3";
			// Only name, path and size are carried over; from here on the check state lives on the
			// new VideoBean, which is what addCheckedFiles reads.
			for (Object item : MediaUtil.getAudioFileList(getActivity())) {
				AudioBean audio = (AudioBean) item;
				VideoBean bean = new VideoBean();
				bean.name = audio.name;
				bean.fullPath = audio.fullPath;
				bean.size = audio.size;
				mediaList.add(bean);
			}
		}
	}

	@Override
	ListAdapter createAdapter() {
		return new VideoAdapter(getActivity(), mediaList, this);
	}

	@Override
	void addCheckedFiles(ArrayList<String[]> files) {
		for (Object item : mediaList) {
			VideoBean bean = (VideoBean) item;
			// Every item is cast to VideoBean, which holds in both cases because audio entries
			// were converted in onCreate.
			if (bean.isChecked) files.add(new String[] { bean.fullPath, withoutExtension(bean.name), fileType });
		}
	}

	/**
	 * 两个页卡中勾选的视频和音频，每项为 {路径, 不带后缀的名称, 类型"2"或"3"}
	 */
	public static ArrayList<String[]> getCheckedFiles() {
		return getCheckedFiles(MediaFragment.class);
	}
}
