package com.dradelin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dradelin.adapter.VideoAdapter;
import com.dradelin.bean.AudioBean;
import com.dradelin.bean.VideoBean;
import com.dradelin.conveyhelper.PageMedias;
import com.dradelin.util.MediaUtil;
import com.dradelin.util.MyLog;

import java.util.ArrayList;

/**
 * 视频 / 音频列表，音频也以VideoBean的形式交给VideoAdapter显示
 */
public class MediaFragment extends Fragment {
	private static final String TAG = "MediaFragment";
	/** 存活的实例，发送时从中取勾选项 */
	private static final ArrayList<MediaFragment> live = new ArrayList<MediaFragment>();
	private ArrayList mediaList = new ArrayList();
	/** 发送时的类型：2 视频，3 音乐 */
	private String fileType;

	public static MediaFragment newInstance(int type) {
		MediaFragment fragment = new MediaFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		live.add(this);
		if (getArguments().getInt("type") == PageMedias.CASE_VIDEO) {
			fileType = "2";
			mediaList = MediaUtil.getVideoFileList(getActivity());
		} else {
			fileType = "3";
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new VideoAdapter(getActivity(), mediaList, this));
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
	 * 两个页卡中勾选的视频和音频，每项为 {路径, 不带后缀的名称, 类型"2"或"3"}
	 */
	public static ArrayList<String[]> getCheckedFiles() {
		ArrayList<String[]> files = new ArrayList<String[]>();
		for (MediaFragment fragment : live) {
			for (Object item : fragment.mediaList) {
				VideoBean bean = (VideoBean) item;
				// 发送时会按路径补上后缀
				if (bean.isChecked) files.add(new String[] { bean.fullPath, bean.name.replaceFirst("\\.[^.]*$", ""), fragment.fileType });
			}
		}
		return files;
	}
}
