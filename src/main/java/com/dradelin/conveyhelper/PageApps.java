/*
 * Shows installed and downloaded apps as two swipeable tabs, each an AppsFragment, with tappable
 * titles and a sliding underline. onCreate measures the screen first, because position_one sets
 * how far the underline travels, then sets up the titles and the pager. Tapping a title only moves
 * the pager; the page-change listener then recolors the titles and animates the line, comparing
 * the new page with currIndex before overwriting it. The pager and the current index are public
 * static fields, readable from outside this activity. Back does not finish the activity; it sends
 * an exit broadcast instead.
 */
package com.dradelin.conveyhelper;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradelin.fragment.AppsFragment;
import com.dradelin.fragment.MyFragmentPagerAdapter;
import com.dradelin.util.MyLog;

import java.util.ArrayList;

public class PageApps  extends FragmentActivity  {

	private static final String TAG = "MainActivity";

	/**
	 * Static; onDestroy clears it while it still holds this instance's pager.
	 */
	public static ViewPager mPager; // 页卡内容

	private ArrayList fragmentsList; // Tab页面列表

	ImageView ivBottomLine;

	TextView tvTabInstall, tvTabDownload;

	private int bottomLineWidth; // 动画图片的宽度

	/**
	 * Static; InitViewPager resets it, since each new page starts on the first tab.
	 */
	public static  int currIndex = 0;	// 当前页卡编号

	/**
	 * These values are at once tab indices, pager positions, list slots and the argument to
	 * AppsFragment.newInstance, so they must stay 0 and 1 in that order.
	 */
	public static final int CASE_INSTALL = 0; 
	public static final int CASE_DOWNLOAD = 1;

	Resources resources; // 资源
	int position_one;// 移动到第一页
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_apps);
		
		resources = getResources();

		InitWidth();
		InitTextView();
		InitViewPager();
		
	}
	/**
	 * 初始化头标
	 */
	private void InitTextView() {
		tvTabInstall = (TextView) findViewById(R.id.tvTabInstall);
		tvTabDownload = (TextView) findViewById(R.id.tvTabDownload);

		tvTabInstall.setText("\u5df2\u5b89\u88c5");
		tvTabDownload.setText("\u5df2\u4e0b\u8f7d");

		// Only the install title starts highlighted, matching the pager's starting page 0.
		tvTabInstall.setTextColor(resources.getColor(R.color.title_bar_background));

		tvTabInstall.setOnClickListener(new MyOnClickListener(CASE_INSTALL));
		tvTabDownload.setOnClickListener(new MyOnClickListener(CASE_DOWNLOAD));

	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<>();
		AppsFragment appsInstall = AppsFragment.newInstance(CASE_INSTALL);
		AppsFragment appsDownload = AppsFragment.newInstance(CASE_DOWNLOAD);
		
		// add(index, item) on an empty list needs index 0 first; adding CASE_DOWNLOAD first would
		// throw IndexOutOfBoundsException.
		fragmentsList.add(CASE_INSTALL, appsInstall);
		fragmentsList.add(CASE_DOWNLOAD, appsDownload);

		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		currIndex = 0; // 新页面从第一页开始，不沿用上一个页面留下的编号
		mPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so that first selection raises no
		// callback and the starting colors come from InitTextView.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化底部游标
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.ivBottomLine);
		bottomLineWidth = ivBottomLine.getLayoutParams().width;
		Log.d(TAG, "cursor imageview width=" + bottomLineWidth);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// The line slides by half the screen. For example, a 720 px screen gives position_one 360.
		position_one = (int) (screenW / 2.0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 只清掉本页面的ViewPager，静态字段不再持有已销毁的页面
		if (mPager == findViewById(R.id.vPager)) {
			mPager = null;
		}
	}
	/**
	 * 头标点击监听 
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Moving the pager fires onPageSelected, which handles the colors and the animation.
			mPager.setCurrentItem(index);
		}
	};
	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case CASE_INSTALL:
				if (currIndex == CASE_DOWNLOAD) {
					// Going from the download tab back to install slides the line from
					// position_one to 0, for example from 360 to 0 on a 720 px screen.
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					tvTabDownload.setTextColor(resources
							.getColor(R.color.title_bar_item_color));
				} 
				tvTabInstall.setTextColor(resources
						.getColor(R.color.title_bar_background));	
				
				break;
			case CASE_DOWNLOAD:
				if (currIndex == CASE_INSTALL) {
					animation = new TranslateAnimation(0, position_one, 0, 0); 
					tvTabInstall.setTextColor(resources
							.getColor(R.color.title_bar_item_color));
				} 
				tvTabDownload.setTextColor(resources
						.getColor(R.color.title_bar_background));
				break;
			default:
				break;
			}
			// currIndex is updated after the switch so the checks above see the previous page;
			// reselecting the same page leaves animation null and nothing moves.
			currIndex = position;
			if (animation != null) {
				animation.setFillAfter(true);	// true:图片停在动画结束位置
				animation.setDuration(100);
				ivBottomLine.startAnimation(animation);
			}
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	}
	private void sendBroadcast(){
		// Every receiver registered for the action "com.dradelin.convey.exit" gets this intent;
		// the log line uses the TAG "MainActivity".
		Intent iExit=new Intent("com.dradelin.convey.exit");
		sendBroadcast(iExit);
		MyLog.debug(TAG, "------------------ send broadcast");
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode== KeyEvent.KEYCODE_BACK){
			// Back is consumed: PageSend's exit closes the tabs, while a tab's own finish would
			// finish PageSend at once.
			sendBroadcast();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
