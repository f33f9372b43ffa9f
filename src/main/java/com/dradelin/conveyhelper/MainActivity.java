/*
 * Launcher screen that links five buttons to other pages, an ad wall and a share dialog. On each
 * creation it runs one-time install setup, records screen metrics, seeds the traffic start dates
 * and starts the update, analytics and push helpers. onCreate fixes the order: views first, then
 * the "log" preferences (spLog/editorLog), which initData and showGameNumTips read, then the
 * config controller cc, which setShowFloatViewOrNot needs. Across launches the "log" preferences
 * keep the database download time, the daily game-tip number and whether the game button was
 * clicked today. Background monitoring services start only when the FLOW_OPTION "monitor" flag is
 * on, and that flag defaults to true.
 */
package com.dradelin.conveyhelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.dradelin.constants.AppData;
import com.dradelin.constants.ConveyApplication;
import com.dradelin.constants.PreferenceKey;
import com.dradelin.db.manager.DBSmsManager;
import com.dradelin.service.DownloadFileService;
import com.dradelin.service.MonitorService;
import com.dradelin.service.SmsBroadcastService;
import com.dradelin.util.ActivityUtil;
import com.dradelin.util.ApkUtil;
import com.dradelin.util.ConfigController;
import com.dradelin.util.DialogUtil;
import com.dradelin.util.KuaiJieRecord;
import com.dradelin.util.SocketUtil;
import com.dradelin.util.Tool;
import com.dradelin.util.TrafficUtil;
import com.dradelin.util.UserUtil;
import com.qq.e.appwall.GdtAppwall;
import com.qq.e.gridappwall.GridAppWall;
import com.qq.e.gridappwall.GridAppWallListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.json.JSONObject;

import java.util.List;
import java.util.Random;

public class MainActivity extends Activity implements View.OnClickListener  {
	private Button btnCreateHotAp = null;
	private Button btnSearchHotAp = null;
	private Button btnMonitor = null;
	private Button btnMoreGame=null;
	private TextView tvGameNum = null;
	private boolean isFirst=false;
	private String koohooPkgName="com.dradelin.koohoo";
	private String flowhelperPkgName ="com.aidian.flowhelper";
	private String flowratehelperPkgName = "com.dradelin.flowratehelper";
	private SharedPreferences spLog = null;
	private SharedPreferences.Editor editorLog = null;
	private SharedPreferences spSetting = null;
	private SharedPreferences.Editor editorSetting = null;
	private ConfigController cc=null;
	private long currentTime = 0;
	private long	smsDatabaseDownloadedTime=0;
	private long smsDatabaseDownloadedIntervalTime=0;
	private int currentVersionCode = 0;//当前应用程序版本号
	private GdtAppwall wall=null;
	private GridAppWall gw=null;
	private long lastTime = 0;
	private boolean isSameDay=true;
	private boolean haveClickGame=false;
	private int gameTipsNum=1;
	private Random random=null;
	private int randomNum=1;
	private Button btnShareConveyHelper=null;
	/**
	 * Returns 1 to 9 for the game badge: nextInt(10) gives 0 to 9 and a 0 becomes 3, so 3 comes up
	 * twice as often as any other number.
	 */
	private int  createNum(){
		random = new Random();
		randomNum=random.nextInt(10);
		if(randomNum==0){
			randomNum=randomNum+3;
		}
		return randomNum;
	}
	
	private void initData() {
		startFlowService();
		currentTime=System.currentTimeMillis();
		// A missing key defaults to now, which gives an interval of 0 days, so nothing downloads
		// until a time has been stored; the first launch stores it in onCreate.
		smsDatabaseDownloadedTime=spLog.getLong("database_download_time", currentTime);
		// Integer division truncates to whole days, so 15.9 days gives 15 and does not trigger,
		// while 16 or more does.
		smsDatabaseDownloadedIntervalTime=(currentTime-smsDatabaseDownloadedTime)/Tool.MILLIS_PER_DAY;
		if(smsDatabaseDownloadedIntervalTime>15){//超过15天则重新下载短信数据库文件
				Intent downloader = new Intent(this, DownloadFileService.class);
				downloader.putExtra("url", AppData.DATABASE_DOWNLOAD_URL);
				startService(downloader);
				// The time is saved when the download service is started, so the next 15-day count
				// runs from the request, whatever the download's outcome.
				editorLog.putLong("database_download_time", currentTime);
				editorLog.commit();
		}
		initGDTAD();
		showGameNumTips();
	}

	private void initGDTAD() {
		// 初始化宫格广告
		try {
			gw = new GridAppWall("YOUR_GDT_APP_ID", "YOUR_GDT_POSITION_ID", this,
					new GridAppWallListener() {
						@Override
						public void onAdPresent() {

						}

						@Override
						public void onAdFailed(int errorCode) {

						}

						@Override
						public void onAdDismissed() {
						}
					});
		} catch (Exception e) {
		}
	}
	private void initViewListeners(){
		btnCreateHotAp.setOnClickListener(this);
		btnSearchHotAp.setOnClickListener(this);
		btnShareConveyHelper.setOnClickListener(this);
		btnMonitor.setOnClickListener(this);
		btnMoreGame.setOnClickListener(this);
	}
	private void initViews(){
		btnCreateHotAp = (Button)findViewById(R.id.btn_create_hotap);
        btnSearchHotAp = (Button)findViewById(R.id.btn_search_hotap);
        btnMonitor = (Button) findViewById(R.id.btn_monitor);
        btnMoreGame=(Button)findViewById(R.id.btn_more_game);
        btnShareConveyHelper=(Button)findViewById(R.id.btn_convey_weibo);
        tvGameNum=(TextView)findViewById(R.id.tv_game_tips);
        initViewListeners();
	}
	
	/**
	 * 判断其它应用程序是否在运行
	 */
	private boolean isOtherAppRunning(String pkgName) {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo rap : list) {
			// The process name must equal the package name exactly, so a process named
			// "pkg:remote" does not count as running.
			if (rap.processName.equals(pkgName)) {
				return true;
			}
		}
		return false;
	}

	private void setCustomNotificationStyle(Context c){
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(c,R.layout.customer_notitfication_layout,R.id.icon,R.id.title,R.id.text); 
		builder.statusBarDrawable = R.drawable.ic_launcher;
		builder.layoutIconDrawable = R.drawable.ic_launcher; 
		// The builder is registered under id 2, so only pushes that ask for builder 2 use this
		// custom layout.
		JPushInterface.setPushNotificationBuilder(2, builder);
	}
	/**
	 * The float decision is made only on the first launch, and later launches keep whatever cc
	 * already holds; the flow services are started either way.
	 */
	private void setShowFloatViewOrNot(boolean isFirstSetup) {
		if (isFirstSetup) {
			ApkUtil apkUtil=new ApkUtil(this);
			int koohooVersionCode = apkUtil.getApkVersionCode(koohooPkgName);
			boolean isFlowHelperRunning = isOtherAppRunning(flowhelperPkgName);
			boolean isFlowrateHelperrunning = isOtherAppRunning(flowratehelperPkgName);
			boolean isKoohooRunning=isOtherAppRunning(koohooPkgName);
			// Either flow app running turns the float off; otherwise a running koohoo at version
			// 37 or above turns it off. A running koohoo at version 36 leaves it on.
			if(isFlowHelperRunning||isFlowrateHelperrunning){
				cc.setShowFloat(false);
			}else{
				if(isKoohooRunning&&koohooVersionCode>=37){
					cc.setShowFloat(false);
				}else{
					cc.setShowFloat(true);
				}
			}
		}
		startFlowService();
	}
	private void showGameNumTips() {
			// A missing timestamp reads as 0, and the first launch clears the "log" preferences,
			// so a fresh install always reaches this with 0.
			lastTime=spLog.getLong("save_game_num_time", 0);
			currentTime=System.currentTimeMillis();
			isSameDay=Tool.isSameDay(lastTime, currentTime);
			if(isSameDay){
				// On the same day, an absent flag defaults to true, so the badge stays hidden
				// unless a new-day pass below has set it to false.
				haveClickGame=spLog.getBoolean("have_click_game", true);
				if(haveClickGame){
					tvGameNum.setVisibility(View.GONE);	
				}else{
					tvGameNum.setVisibility(View.VISIBLE);
					gameTipsNum=spLog.getInt("save_game_num", 0);
					// 0 means no number has been saved for today, so one is generated and stamped
					// with the current time.
					if(gameTipsNum==0){
						gameTipsNum=createNum();
						editorLog.putInt("save_game_num", gameTipsNum).commit();
						editorLog.putLong("save_game_num_time", currentTime).commit();
					}
					tvGameNum.setText(""+gameTipsNum);
				}
			}else{
				// On a new day the badge gets a fresh number, the clicked flag is cleared and the
				// badge is shown again.
				gameTipsNum=createNum();
				editorLog.putInt("save_game_num", gameTipsNum).commit();
				editorLog.putLong("save_game_num_time", currentTime).commit();
				editorLog.putBoolean("have_click_game", false).commit();
				tvGameNum.setVisibility(View.VISIBLE);
				tvGameNum.setText(""+gameTipsNum);
			}
	}
	
	private void showShareConveyHelperDialog(){
		ImageView iv=new ImageView(this);
		// A square half the screen width, for example 360×360 on a 720 px screen; widthPixels
		// comes from AppData.init, which runs in onCreate.
		iv.setLayoutParams(new ViewGroup.LayoutParams(AppData.widthPixels/2, AppData.widthPixels/2));
		iv.setImageResource(R.drawable.convey_web);
		DialogUtil.showShareConveyHelperDialog(this, "扫描二维码分享零流量快传", iv);
	}
	
	private void startFlowService(){
		SharedPreferences	sp = getApplicationContext().getSharedPreferences("FLOW_OPTION", Context.MODE_PRIVATE);
		// Monitoring is on by default when the flag has never been saved.
		boolean isChecked=sp.getBoolean("monitor", true);
		if(isChecked){
		Intent monitorService = new Intent(getApplicationContext(),(MonitorService.class));
		monitorService.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// MonitorService is started through the application context, while the SMS service below
		// uses this activity.
		getApplicationContext().startService(monitorService);
		
		Intent intent = new Intent(this, SmsBroadcastService.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		this.startService(intent);
		}
	}
	private void updateByUmeng(){		
		com.umeng.common.Log.LOG =true ;  
		try {
			UmengUpdateAgent.update(this);
			// Auto popup is off, so the update dialog appears only through the listener registered
			// below.
			UmengUpdateAgent.setUpdateAutoPopup(false);  
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(MainActivity.this,updateInfo);  
						break;
					default:
						break;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_create_hotap:
			ActivityUtil.gotoActivity(this,PageSend.class);
			break;
		case R.id.btn_search_hotap:
			ActivityUtil.gotoActivity(this,PageReceive.class);
			break;
		case R.id.btn_monitor:
			ActivityUtil.gotoActivity(this,PageMonitor.class);
			break;
		case R.id.btn_more_game:
			// The grid wall is shown anchored to the tapped button.
			gw.showRelativeTo(v);
			tvGameNum.setVisibility(View.GONE);	
			// Saving the clicked flag keeps the badge hidden for the rest of the day, and the next
			// day's showGameNumTips resets it.
			editorLog.putBoolean("have_click_game", true).commit();
			break;
		case R.id.btn_convey_weibo:
			showShareConveyHelperDialog();
			break;
		default:	
			break;
		}	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the layout inflates with it.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.layout_index);
		initViews();
		setCustomNotificationStyle(this);
		MobclickAgent.onError(this);
		// AppData.init must come before the screen width and density are saved below and before
		// the share dialog reads widthPixels.
		AppData.init(this);
		spLog = getApplicationContext().getSharedPreferences("log", Context.MODE_PRIVATE);
		editorLog=spLog.edit();
		try {//获取安装的应用程序版本号
			currentVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// isFirst stays true only until writeKuaiJie(false) below records that the first launch
		// has run.
		isFirst=KuaiJieRecord.readKuaiJie(this);
		if(isFirst){//安装后，第一次启动
			Tool.addShortcut(this);
			KuaiJieRecord.writeKuaiJie(this, false);
			// On the first launch every key in "log" is wiped, then the 15-day database interval
			// starts counting from now and the installed version code is recorded.
			editorLog.clear();
			editorLog.commit();
			DBSmsManager.init(this);
			currentTime=System.currentTimeMillis();
			editorLog.putLong("database_download_time", currentTime);
			editorLog.putInt("package_version_code", currentVersionCode);
			editorLog.commit();
			}
		// This runs on every launch after any clear, so the stored screen width and density always
		// match the current display.
		editorLog.putInt(PreferenceKey.K_screenWidth, AppData.widthPixels).putFloat(PreferenceKey.K_screenDensity, AppData.density).commit();
			//流量统计的起始日期只在尚未保存时设置一次
			spSetting = getApplicationContext().getSharedPreferences("traffic_setting", Context.MODE_PRIVATE);
			editorSetting=spSetting.edit();
			if(spSetting.getInt("year", 0)==0){
				// getCurrentTime is called once per field: index 0 is the year, index 1 the month
				// (key "mouth") and index 2 the day.
				editorSetting.putInt("year", TrafficUtil.getCurrentTime()[0]);
				editorSetting.putInt("mouth", TrafficUtil.getCurrentTime()[1]);
				editorSetting.putInt("day", TrafficUtil.getCurrentTime()[2]);
				editorSetting.commit();	
			}
			// The Wi-Fi start date is kept separately from the start date above and is also
			// written only once.
			if(spSetting.getInt("wifi_year", 0)==0){
				editorSetting.putInt("wifi_year", TrafficUtil.getCurrentTime()[0]);
				editorSetting.putInt("wifi_mouth", TrafficUtil.getCurrentTime()[1]);
				editorSetting.putInt("wifi_day", TrafficUtil.getCurrentTime()[2]);
				editorSetting.commit();
			}
		UserUtil.saveUserIMEI(this, SocketUtil.getIMEI(this));//保存用户IMEI到本地
		// cc must be fetched here, before setShowFloatViewOrNot dereferences it.
		cc = ((ConveyApplication) getApplication()).getConfigController();
		setShowFloatViewOrNot(isFirst);
		updateByUmeng();
		
		try {
			MobclickAgent.updateOnlineConfig(this);
			MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {

		        @Override
		        public void onDataReceived(JSONObject data) { 
		        	// Null data is ignored; otherwise both values overwrite the previous ones, and
		        	// a key missing from the data is stored as an empty string.
		        	if(data!=null){
		        	String pageIndexBtn01=data.optString("index_youyi_btn");
		        	String pageIndexBtn02=data.optString("index_youer_btn");
		        		ConveyApplication.getContext().getAppPreferences().edit()
		        		.putString("config_btn_01", pageIndexBtn01)
		        		.putString("config_btn_02", pageIndexBtn02)
		        		.commit();
		        	}
		        }

		    });

		} catch (Exception e) {
			e.printStackTrace();
		}
	
		// initData runs last because it needs spLog, editorLog and the views set up above.
		initData();
	}
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// This pairs with MobclickAgent.onResume so that analytics can track each visible
			// session.
			MobclickAgent.onPause(this) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Push delivery is resumed every time this screen comes back to the foreground.
		JPushInterface.resumePush(this);
	}
}
