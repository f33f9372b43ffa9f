/*
 * Builds one tab of checkable apps. In the install case it reads installed packages from
 * PackageManager, skipping system packages and this app; otherwise it fills the same list from
 * .apk files under the SD card directory. The list backs an ArrayAdapter whose rows show name,
 * size, icon and a checkbox, and tapping a row flips that bean's isChecked and redraws. When
 * sending, the static lookup in FileListFragment calls addCheckedFiles on every live AppsFragment,
 * so both tabs contribute their checked apps.
 */
package com.dradelin.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradelin.bean.AppInfoBean;
import com.dradelin.constants.AppData;
import com.dradelin.conveyhelper.PageApps;
import com.dradelin.conveyhelper.R;
import com.dradelin.util.FolderUtil;
import com.dradelin.util.Tool;

import java.io.File;
import java.util.ArrayList;

/**
 * 已安装 / 已下载 应用列表，点击一行勾选或取消
 */
public class AppsFragment extends FileListFragment {
	private ArrayList<AppInfoBean> apps = new ArrayList<AppInfoBean>();
	private ArrayAdapter<AppInfoBean> adapter = null;

	public static AppsFragment newInstance(int type) {
		return withType(new AppsFragment(), type);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tab kind comes from the arguments set by newInstance; any value other than
		// CASE_INSTALL takes the SD card branch.
		if (getType() == PageApps.CASE_INSTALL) {
			PackageManager pm = getActivity().getPackageManager();
			for (ApplicationInfo info : pm.getInstalledApplications(0)) {
				// 系统应用和本应用不列出（对方已装有本应用才能接收）
				if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.packageName.equals(getActivity().getPackageName())) continue;
				AppInfoBean bean = new AppInfoBean();
				bean.appName = info.loadLabel(pm).toString();
				bean.packageName = info.packageName;
				bean.appIcon = info.loadIcon(pm);
				bean.appSourceDir = info.sourceDir;
				// Size is the length of the package's own file; File.length gives 0 when that path
				// can't be read.
				bean.appSize = new File(info.sourceDir).length();
				apps.add(bean);
			}
		} else {
			// 扫描SD卡上的apk文件
			new FolderUtil(getActivity(), new Handler(), 0).readFolder(AppData.sdCardDir, ".apk", apps, true);
		}
	}

	@Override
	ListAdapter createAdapter() {
		// tv_size is passed as the text view, so super.getView inflates list_item and writes the
		// bean's toString there before the override below replaces it.
		adapter = new ArrayAdapter<AppInfoBean>(getActivity(), R.layout.list_item, R.id.tv_size, apps) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				AppInfoBean bean = getItem(position);
				((TextView) row.findViewById(R.id.tv_size)).setText(bean.appName + "  " + Tool.toSmartString(bean.appSize));
				((ImageView) row.findViewById(R.id.iv_icon)).setImageDrawable(bean.appIcon);
				CheckBox cbSelector = (CheckBox) row.findViewById(R.id.cb_select);
				// Rows are recycled, so the box must be set from the bean every time rather than
				// left as the reused view had it.
				cbSelector.setChecked(bean.isChecked);
				// 点击交给整行处理
				cbSelector.setClickable(false);
				return row;
			}
		};
		return adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = (ListView) super.onCreateView(inflater, container, savedInstanceState);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter was built over this same list, so the clicked position indexes apps
				// directly.
				AppInfoBean bean = apps.get(position);
				bean.isChecked = !bean.isChecked;
				adapter.notifyDataSetChanged();
			}
		});
		return listView;
	}

	@Override
	void addCheckedFiles(ArrayList<String[]> files) {
		for (AppInfoBean bean : apps) {
			// The app's label is sent untrimmed as the name, and type "0" marks an app, unlike the
			// "1" to "3" used by the other tabs.
			if (bean.isChecked) files.add(new String[] { bean.appSourceDir, bean.appName, "0" });
		}
	}

	/**
	 * 两个页卡中勾选的应用，每项为 {路径, 名称, 类型"0"}
	 */
	public static ArrayList<String[]> getCheckedFiles() {
		// Static, so the send page can gather checked apps without holding the tab instances.
		return getCheckedFiles(AppsFragment.class);
	}
}
