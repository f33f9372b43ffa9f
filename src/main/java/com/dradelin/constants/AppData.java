/*
 * Holds app-wide constants and mutable static settings: server and download addresses, folders
 * under external storage, extension-to-icon maps for images, audio and video, and screen metrics.
 * The folder paths and maps are filled when the class loads. init(Context) must run to replace the
 * screen defaults (0, 0 and 1.5) and the database path, and to create the four category folders.
 * Code that reads these fields before init sees the defaults.
 */
package com.dradelin.constants;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dradelin.db.manager.DBSmsManager;
import com.dradelin.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AppData{

	/**
	 * QQ ID
	 */
	public static final String APPId = "YOUR_QQ_APP_ID";
	public static final String OnlyURL = "http://203.0.113.23:8085/AiDianAndroid/aiDianAndroidTwo";
	/**同步下载地址前缀*/
	public static final String DOWN_QIANZHUI = "http://203.0.113.23:8085/AiDianAndroid";
	/**
	 * 积分墙ID
	 */
	public static final String GridAppWallPosId = "YOUR_APP_WALL_POS_ID";
	
	/**
	 * Index pair 0 and 1 for the first and second title.
	 */
	public static final int CASE_TITLE_FIRST_INDEX = 0;
	public static final int CASE_TITLE_SECOND_INDEX = 1;
	
	/**
	 * 推送进游戏游戏下载URL
	 */
	public static final String PUSH_GAME_DOWNLOAD_URL = "push_game_download_url";
	/**
	 * 推送进游戏游戏图片URL
	 */
	public static final String PUSH_GAME_PIC_URL = "push_game_pic_url";
	
	/**
	 * Made of "/data", then the platform data directory's absolute path, then a trailing slash;
	 * the default CURRENT_APP_PATH below appends a package folder and file name to it.
	 */
	public static final String DATABASE_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/";
	/**
	 * sms.db in the app's data folder, the file DBSmsManager opens; init() sets it from the Context.
	 */
	public static String CURRENT_APP_PATH = DATABASE_PATH 
			+ "com.dradelin.conveyhelper/sms.db";
	/**
	 * 免流量转移服务器地址
	 */
	public static String DATABASE_DOWNLOAD_URL = "http://vendor.example/flow/sms.db";
	/**
	 * 下载de文件夹名字
	 */
	public static final String DOWNAPK_FOLDER_STRING = "ConveyHelper";
     /**当前系统SDCard的目录*/
	public static String sdCardDir = Environment.getExternalStorageDirectory().toString();
     /**系统默认图片存储路径*/
	public static String cameraDir = sdCardDir + "/DCIM/Camera";
     /**组件INBOX文件夹目录*/
	public static String inboxDir =  sdCardDir + "/FlowHelper";
     /**组件默认文件夹目录*/
	public static String appDir = sdCardDir + "/应用";
	/**
	 * These paths and the ones above are built from sdCardDir once, when the class loads. They
	 * rely on sdCardDir being declared earlier in the class, and assigning sdCardDir later does
	 * not update them.
	 */
	public static String musicDir = sdCardDir + "/音乐";
	public static String photoDir = sdCardDir + "/图片";
	public static String vedioDir = sdCardDir + "/视频";
     
	/**
	 * All three icon fields hold the same value, so every extension in the three maps yields the
	 * same entry.
	 */
	static int imageIcon = 2130837511;
    /**
     * Keys are lowercase extensions without the dot, and HashMap lookups are case-sensitive, so
     * "JPG" or ".jpg" find nothing.
     */
    public static HashMap imageExts;
    static {
    	imageExts = new HashMap();
    	imageExts.put("jpg", imageIcon);
    	imageExts.put("jpeg", imageIcon);
    	imageExts.put("gif", imageIcon);
    	imageExts.put("png", imageIcon);
    	imageExts.put("ico", imageIcon);
    }
	
    static int audioIcon = 2130837511;
    public static HashMap audioExts;
    static {
    	audioExts = new HashMap();
    	audioExts.put("mp3", audioIcon);
    	audioExts.put("wma", audioIcon);
    	audioExts.put("midi", audioIcon);
    	audioExts.put("wav", audioIcon);
    	audioExts.put("ape", audioIcon);
    	audioExts.put("mid", audioIcon);
    }
    /**
     * The icon field is declared before its static block, so it already has its value when the
     * block runs, because static initializers run in source order.
     */
    static int videoIcon = 2130837511;
    public static HashMap vedioExts;
    static {
    	vedioExts = new HashMap();
    	vedioExts.put("mpeg", videoIcon);
    	vedioExts.put("mpg", videoIcon);
    	vedioExts.put("ra", videoIcon);
    	vedioExts.put("rm", videoIcon);
    	vedioExts.put("rmvb", videoIcon);
    	vedioExts.put("mp4", videoIcon);
    	vedioExts.put("flv", videoIcon);
    	vedioExts.put("mov", videoIcon);
    	vedioExts.put("asf", videoIcon);
    	vedioExts.put("wmv", videoIcon);
    	vedioExts.put("avi", videoIcon);
    	vedioExts.put("3gp", videoIcon);
    	vedioExts.put("mlv", videoIcon);
    }
	/**今日手机流量*/
	public static final String FLOW_TODAY_MOBLIE = "flow_today_mobile"; 
	/**今日WIFI流量*/
	public static final String FLOW_TODAY_WIFI = "flow_today_wifi";
	/**本月手机剩余流量*/
	public static final String FLOW_MONTH_REST = "flow_month_rest";
	/**本月截至目前WIFI流量*/
	public static final String FLOW_MONTH_WIFI = "flow_month_wifi";
	/**本月截至目前Gprs流量*/
	public static final String FLOW_MONTH_GPRS = "flow_month_gprs";
	
	/**
	 * Builds a new list on each call holding the four category folders (apps, music, pictures,
	 * video); inboxDir and cameraDir are not included.
	 */
	public static ArrayList getInboxDirection(){
		ArrayList list = new ArrayList();
		list.add(appDir);
		list.add(musicDir);
		list.add(photoDir);
		list.add(vedioDir);
		return list;
	}
	
	/**传输协议前缀*/
	public static final String QIANZHUI = "http://";
	/**
	 * 屏幕宽度
	 */
	public static int widthPixels = 0;
	/**
	 * 屏幕高度
	 */
	public static int heightPixels = 0;
	/**
	 * 屏幕分辨率
	 */
	public static float density = 1.5f;

	/**
	 * Must be given a Context that can return the window service; it overwrites the static screen
	 * fields and the database path each time it is called.
	 */
	public static void init(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		heightPixels = dm.heightPixels;
		widthPixels = dm.widthPixels;
		// scaledDensity also follows the user's font-size setting, so density can differ from the
		// display's pure pixel density.
		density = dm.scaledDensity;
		// Replaces the hard-coded default with the path that DBSmsManager computes for this
		// context.
		CURRENT_APP_PATH = DBSmsManager.getDatabasePath(context);
		
		ArrayList list = AppData.getInboxDirection();
		for(int i = 0;i < list.size();i++){
			// Only missing folders are created; existing ones are left as they are.
			if(!FileUtil.isExists((String)list.get(i))){
				FileUtil.createFolder((String)list.get(i));
			}
		}
    }
}
