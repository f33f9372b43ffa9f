/*
 * Base for the send page's list tabs: each subclass fills its data in onCreate, supplies an
 * adapter and reports its checked rows. Instances register in a static list between onCreate and
 * onDestroy. The static getCheckedFiles walks that list and asks every live instance of the given
 * class to append its rows, so checked items from all tabs of one kind are gathered in a single
 * call.
 */
package com.dradelin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dradelin.util.MyLog;

import java.util.ArrayList;

/**
 * 一个页卡的可勾选文件列表；发送时从存活的页卡中取勾选项
 */
public abstract class FileListFragment extends Fragment {
	private static final String TAG = "FileListFragment";
	/** 存活的实例，发送时从中取勾选项 */
	private static final ArrayList<FileListFragment> live = new ArrayList<FileListFragment>();

	/**
	 * Stores the tab kind in the arguments bundle that getType reads back; a fragment not made
	 * through this has no arguments, and getType then has nothing to read.
	 */
	static <T extends FileListFragment> T withType(T fragment, int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	int getType() {
		return getArguments().getInt("type");
	}

	/** 列表的适配器 */
	abstract ListAdapter createAdapter();

	/** 把本页卡勾选的文件 {路径, 不带后缀的名称, 类型} 加入files */
	abstract void addCheckedFiles(ArrayList<String[]> files);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any subclass work in onCreate and removed in onDestroy, so a destroyed
		// tab is no longer asked for checked files.
		live.add(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setAdapter(createAdapter());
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

	/** 去掉后缀的文件名，发送时会按路径补上后缀 */
	static String withoutExtension(String name) {
		// Strips only the last dot and what follows: "clip.part1.mp4" becomes "clip.part1", a name
		// without a dot stays unchanged, and ".nomedia" becomes empty.
		return name.replaceFirst("\\.[^.]*$", "");
	}

	/** kind类的各个页卡中勾选的文件 */
	static ArrayList<String[]> getCheckedFiles(Class<? extends FileListFragment> kind) {
		ArrayList<String[]> files = new ArrayList<String[]>();
		// Iteration follows onCreate order, so files from tabs created earlier come first.
		for (FileListFragment fragment : live) {
			if (kind.isInstance(fragment)) fragment.addCheckedFiles(files);
		}
		return files;
	}
}
