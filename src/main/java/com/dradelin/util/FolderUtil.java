/*
 * Scans a path for files whose names end with a given suffix and turns each match into an
 * AppInfoBean with name, path, size, modification time and APK icon. It also offers static helpers
 * that format dates and byte counts and classify files by extension. readFolder walks the tree and
 * passes each plain file to addFileBean. addFileBean appends each match to the caller's list and
 * posts the constructor's message code to the constructor's handler, so a listener can refresh
 * while the scan runs.
 */
package com.dradelin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.dradelin.bean.AppInfoBean;
import com.dradelin.constants.AppData;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class FolderUtil {

	private static final String TAG = "FolderUtil";

	private Context context = null;
	private AppInfoBean bean = null;
	private Handler handler = null;
	private int what = -1;
	
	public FolderUtil(Context context, Handler handler, int what){
		this.context = context;
		this.handler = handler;
		this.what = what;
	}

	// 把文件添加到list
	private void addFileBean(File file, String suffix, ArrayList arrayList) {
		// Matching is a case-sensitive endsWith test, so a suffix of ".apk" skips "A.APK", and an
		// empty suffix accepts every file.
		String fileName = file.getName();
		if (fileName.endsWith(suffix)) {
			bean = new AppInfoBean();
			bean.appName = formatName(fileName);// 文件名
			bean.appSourceDir = file.getPath();// 文件路径
			// A failure while reading size, time or icon is swallowed; the bean is still added,
			// with only the fields set before the failure filled in.
			try {
				bean.appSize = file.length();
				bean.appLastUpdateTime = file.lastModified();
			    bean.appIcon = ApkFileUtil.getApkDrawableIcon(context, file.getPath());
			} catch (Exception e) {
			}
			arrayList.add(bean);
			// One message is sent per matching file, not one per scan.
			handler.sendEmptyMessage(what);
		}
	}
	
	public static String formatDate(Date d){
		// The pattern gives the date, two spaces, then hours and minutes on a 24-hour clock; a new
		// formatter is built on each call.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		return df.format(d);
	}
	
	/**
	 * @param type 0 表示 Integer  1 表示 小数点一位  2 表示格式化 小数点两位
	 */
	public static String formatFileSize(long filesize,int type) {
		// type must be 0, 1 or 2 whenever filesize is 1024 or more, because only those values give
		// df a pattern.
		DecimalFormat df = null;
		String fileSizeString=null ;
		if (type == 0) {
			df = new DecimalFormat("#");
		} else if (type == 1) {
			df = new DecimalFormat("#.0");
		} else if (type == 2) {
			df = new DecimalFormat("#.00");
		} 
		// Units step by 1024: 1536 with type 1 gives 1536/1024 = 1.5, so "1.5KB". Sizes under 1024
		// are whole bytes, and zero or negative sizes give "0B".
		if (filesize < 1024) {
			if (filesize <= 0) {
				fileSizeString = "0B";
			} else {
				DecimalFormat df2 = new DecimalFormat("#");
				fileSizeString = df2.format((double) filesize) + "B";
			}
		} else if (filesize < 1048576) {
			fileSizeString = df.format((double) filesize / 1024) + "KB";
		} else if (filesize < 1073741824) {
			fileSizeString = df.format((double) filesize / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) filesize / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	/**
	 * Uses the same steps and type rule as formatFileSize but single-letter suffixes, so 2097152
	 * with type 0 gives "2M".
	 */
	public static String formatSize(long size, int type) {
		DecimalFormat df = null;
		if (type == 0) {
			df = new DecimalFormat("#");
		} else if (type == 1) {
			df = new DecimalFormat("#.0");
		} else if (type == 2) {
			df = new DecimalFormat("#.00");
		}
		String fileSizeString = null;
		if (size < 1024) {
			if (size <= 0) {
				fileSizeString = "0B";
			} else {
				DecimalFormat df2 = new DecimalFormat("#");
				fileSizeString = df2.format((double) size) + "B";
			}
		} else if (size < 1048576) {
			fileSizeString = df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			fileSizeString = df.format((double) size / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) size / 1073741824) + "G";
		}
		return fileSizeString;
	}
	
	public static String getCategory(String fileName){
		if(fileName==null||fileName.length()<=0){
			return null;
		}
		String type = null;
		// The extension after the last dot is lowercased, so "Song.MP3" is looked up as "mp3"; a
		// name with no dot, or an extension in no map, gives null.
		int index = fileName.lastIndexOf(".");
		if(index!=-1){
			String ext = fileName.substring(index+1, fileName.length()).toLowerCase();
			// apk is tested first, then the audio, video and image maps in that order, so an
			// extension found in several maps takes the earliest category.
			if(ext.equals("apk")){
				type = "app";
			} else if(AppData.audioExts.containsKey(ext)){
				type = "music";
			} else if(AppData.vedioExts.containsKey(ext)){
				type = "video";
			} else if(AppData.imageExts.containsKey(ext)){
				type = "photo";
			}
		}
		return type;
	}
	
	
	public static String getCategoryByFileType(int type){
		String category = null;
		// Codes 0 to 3 give the app, picture, video and music labels; any other code returns null.
		switch(type){
		case 0:
			category = "应用";
			break;
		case 1:
			category = "图片";
			break;
		case 2:
			category = "视频";
			break;
		case 3:
			category = "音乐";
			break;
		}
		return category;
	}

	public String formatName(String filename) {
		// Only a trailing ".apk" is removed. For example, "game.apk" gives "game", and a name
		// with no match is returned whole.
		return filename.replaceFirst("\\.apk$", "");
	}

	public void readFolder(String file, String suffix, ArrayList arrayList, boolean isRecursive) {
		try {
			File f = new File(file);
			// A path that is not a directory, including one that does not exist, goes straight to
			// addFileBean.
			if (!f.isDirectory()) {
				addFileBean(f, suffix, arrayList);
			} else if (f.isDirectory()) {
				File[] files = f.listFiles();
				// listFiles returns null for an unreadable directory, and that folder is then
				// skipped.
				if (files != null) {
					int count = files.length;
					for (int i = 0; i < count; i++) {
						if (!files[i].isDirectory()) {
							addFileBean(files[i], suffix, arrayList);
						} else if (isRecursive && files[i].isDirectory()) {
							readFolder(files[i].getPath(), suffix, arrayList, isRecursive);
						}
					}
				}
			}
		} catch (Exception e) {
			MyLog.error(TAG, "readFolderExc:"+file+","+e.toString());
			e.printStackTrace();
		}
	}

}
