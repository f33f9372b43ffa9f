/*
 * Shows a two-tab screen, video and audio, each page a MediaFragment in a ViewPager. Tapping a tab
 * label only selects the page, and MyOnPageChangeListener then recolours the labels and slides a
 * bottom-line image half the screen width, so taps and swipes take the same path. The current tab
 * is kept in the static currIndex, which onPageSelected compares with the new position and then
 * overwrites. The pager is also kept in a static field, which is set when the pager is built and
 * cleared on destroy. The back key sends an exit broadcast instead of finishing this page.
 */
package com.dradelin.conveyhelper;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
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

import com.dradelin.fragment.MediaFragment;
import com.dradelin.fragment.MyFragmentPagerAdapter;
import com.dradelin.util.MyLog;

import java.util.ArrayList;

public class PageMedias extends FragmentActivity {
    private static final String TAG = "PageMedias";

    /**
     * Static, so other code can reach it without a reference to this activity; onDestroy clears it
     * only while it still holds this page's pager.
     */
    public static ViewPager mPager;// 页卡内容

    /**
     * Holds the video fragment and then the music fragment; that order makes page indexes match
     * CASE_VIDEO and CASE_MUSIC.
     */
    private ArrayList fragmentsList;
    TextView tvTabVideo;
    TextView tvTabMusic;
    /**
     * These values are used both as page indexes and as the fragment type passed to
     * MediaFragment.newInstance.
     */
    public static final int CASE_VIDEO = 0;
    public static final int CASE_MUSIC = 1;
    ImageView ivBottomLine;// 图片
    /**
     * This is static and shared by all instances; InitViewPager resets it, since each new page
     * starts on the first tab.
     */
    public static int currIndex = 0;// 当前页卡编号
    /**
     * Set in InitWidth and used as the x offset of the bottom line while the music tab is shown.
     */
    int position_one;// 移动1/2屏幕
    Resources resources;
    private int bottomLineWidth;// 动画图片宽度
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.item_medias);
        resources = getResources();
        // This must run before InitViewPager, because the page listener reads position_one when
        // building animations.
        InitWidth();
        InitTextView();
        InitViewPager();
    }

    /*
     * 初始化头标
     */
    private void InitTextView() {
        // The layout's tab views are relabelled here as the video and audio tabs.
        tvTabVideo = (TextView) findViewById(R.id.tv_tab_phone);
        tvTabMusic = (TextView) findViewById(R.id.tv_tab_sms);
        
        tvTabVideo.setText("视频");
        tvTabMusic.setText("音频");
        
        // Video starts highlighted, matching page 0 and currIndex 0.
        tvTabVideo.setTextColor(resources.getColor(R.color.blue_bottom_line));
        tvTabVideo.setOnClickListener(new MyOnClickListener(this,CASE_VIDEO));
        tvTabMusic.setOnClickListener(new MyOnClickListener(this,CASE_MUSIC));
    }

    /*
     * 初始化ViewPager
     */
    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList();
        MediaFragment videoFragment = MediaFragment.newInstance(CASE_VIDEO);
        MediaFragment musicFragment = MediaFragment.newInstance(CASE_MUSIC);
        fragmentsList.add(videoFragment);
        fragmentsList.add(musicFragment);
        mPager.setAdapter(new MyFragmentPagerAdapter(
                getSupportFragmentManager(), fragmentsList));
        currIndex = 0; // 新页面从第一页开始，不沿用上一个页面留下的编号
        // The page listener is attached only after this, so the initial selection triggers no
        // recolour or animation.
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener(this));
    }

    /*
     * 计算动画移动的宽度
     */
    private void InitWidth() {
        ivBottomLine = (ImageView) findViewById(R.id.iv_botton_line);
        bottomLineWidth = ivBottomLine.getLayoutParams().width;
        Log.d(TAG, "cursor imageview width=" + bottomLineWidth);

        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills dm with the display size in pixels.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // The bottom line slides by half the screen. For a 720 px screen, position_one = 360.
        position_one = (int) (screenW / 2.0);
    }

    /**
     * Only selects the page; onPageSelected handles colours and animation.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = CASE_VIDEO;
        public MyOnClickListener(PageMedias mediaActivity,int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }

    }
    
    /**
     * This no-argument overload wraps Activity.sendBroadcast(Intent), and the action string must
     * match the receiver that listens for it.
     */
    private void sendBroadcast(){
        Intent intent = new Intent("com.dradelin.convey.exit");
        sendBroadcast(intent);
        MyLog.debug(TAG, "------------------ send broadcast");
    }
    
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public MyOnPageChangeListener(PageMedias mediaActivity) {

        }

        @Override
        public void onPageSelected(int position) {
            // The animation stays null when the selected page equals currIndex, so only the label
            // colour is set.
            Animation animation = null;
            switch (position) {
            case CASE_VIDEO:
                // Going from music back to video slides the line from position_one to 0; on a 720
                // px screen, from 360 back to 0.
                if (currIndex == CASE_MUSIC) {
                    animation = new TranslateAnimation(position_one, 0, 0, 0);
                    tvTabMusic.setTextColor(resources
                            .getColor(R.color.black_bottom_line));
                }
                tvTabVideo.setTextColor(resources.getColor(R.color.blue_bottom_line));
                break;
            case CASE_MUSIC:
                if (currIndex == CASE_VIDEO) {
                    // Moving to the music tab slides the line from 0 to position_one.
                    animation = new TranslateAnimation(0, position_one, 0, 0);
                    tvTabVideo.setTextColor(resources
                            .getColor(R.color.black_bottom_line));
                }
                tvTabMusic.setTextColor(resources.getColor(R.color.blue_bottom_line));
                break;
            }
            // Updated after the switch, because the cases above compare against the previous tab.
            currIndex = position;
            if (animation != null) {
                // TranslateAnimation offsets are relative to the view's layout position, and
                // setFillAfter keeps the line where the 100 ms slide ends instead of snapping back
                // to 0.
                animation.setFillAfter(true);
                animation.setDuration(100);
                ivBottomLine.startAnimation(animation);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no items added, so the menu is empty.
        return true;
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
            // Back is consumed: PageSend's exit closes the tabs, while a tab's own finish would
            // finish PageSend at once.
            sendBroadcast();
            return true;
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
