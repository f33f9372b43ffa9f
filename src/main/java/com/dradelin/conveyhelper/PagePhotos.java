/*
 * Shows a two-page screen: a ViewPager holds two PhotosFragment pages, and two text tabs with a
 * sliding bottom line show which page is current. onCreate measures the screen, then sets up the
 * tabs, then builds the pager. A tab click only calls mPager.setCurrentItem. The page-change
 * listener then recolours the tabs, records currIndex and slides ivBottomLine half a screen width.
 * The Back key is consumed and sent as an exit broadcast. currIndex and mPager are static, so
 * every instance of this page shares them.
 */
package com.dradelin.conveyhelper;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.dradelin.fragment.MyFragmentPagerAdapter;
import com.dradelin.fragment.PhotosFragment;
import com.dradelin.util.MyLog;

import java.util.ArrayList;

/**
 * 照片、图库页，照片和图库分别以两个Fragment的形式加载在视图上
 */
public class PagePhotos extends FragmentActivity {

    private static final String TAG = "PagePhotos";

    /** 照片 */
    public static final int CASE_PHOTO = 0;
    /** 图库 */
    public static final int CASE_PICTURE = 1;

    /** 顶部底部滚动条 */
    ImageView ivBottomLine;

    /** Image的偏移量 */

    /** 两个Fragment：照片Fragment和图库Fragment */
    private ArrayList fragmentsList;

    /** 当前Fragment */
    public static int currIndex = 0;

    /** 底部滚动条宽度 */
    private int bottomLineWidth;

    /** tvTabPhoto和tvTabPicture之间的距离 */
    int position_one;

    /** ViewPager */
    public static ViewPager mPager;

    /** 通过ViewPager实现两个Fragment的切换 */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            Animation animation = null;
            switch (index) {
                case CASE_PHOTO:
                    // 从图库——>照片
                    if (currIndex == CASE_PICTURE) {
                        animation = new TranslateAnimation(position_one, 0, 0, 0);
                        tvTabPicture.setTextColor(resources.getColor(R.color.tabbar_text_color));
                    }
                    tvTabPhoto.setTextColor(resources.getColor(R.color.tabbar_text_color_selected));
                    break;
                case CASE_PICTURE:
                    // 从照片——>图库
                    if (currIndex == CASE_PHOTO) {
                        animation = new TranslateAnimation(0, position_one, 0, 0);
                        tvTabPhoto.setTextColor(resources.getColor(R.color.tabbar_text_color));
                    }
                    tvTabPicture.setTextColor(resources.getColor(R.color.tabbar_text_color_selected));
                    break;
            }
            // This must stay after the switch, because both cases compare against the previous
            // page to decide whether to animate and which tab to dim.
            currIndex = index;
            if (animation != null) {
                // A TranslateAnimation moves only the drawing of the view. Without fill-after, the
                // line would jump back to its layout position once the 100 ms slide ends.
                animation.setFillAfter(true);
                animation.setDuration(100);
                ivBottomLine.startAnimation(animation);
            }
        }
    }

    /** tvTabPhoto和tvTabPicture处于被点击状态 */
    class MyOnClickListener implements View.OnClickListener {
        /**
         * Tab clicks go through the pager instead of changing colours themselves, so
         * onPageSelected stays the single place that updates tabs, currIndex and the bottom line.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

    /** 照片Tab的文本显示 */
    TextView tvTabPhoto;

    /** 图库Tab的文本显示 */
    TextView tvTabPicture;

    Resources resources;

    /** 代码最开始执行的地方 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws when the
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_photos);
        // Cached here because InitTextView and the page-change listener both read colours from it.
        resources = this.getResources();
        // InitWidth must run before any page change, because the animations read position_one.
        InitWidth();
        InitTextView();
        InitViewPager();
    }

    /**
     * 初始化屏幕的宽度
     */
    private void InitWidth() {
        ivBottomLine = (ImageView) findViewById(R.id.ivBottomLine);
        // This is the width from the layout params, not a measured width. It is only logged here.
        bottomLineWidth = ivBottomLine.getLayoutParams().width;
        Log.d(TAG, "cursor imageview width=" + bottomLineWidth);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Example: screenW=720 gives position_one=360.
        position_one = (int) (screenW / 2.0);
    }

    /**
     * 初始化Tab上的文本以及点击事件
     */
    private void InitTextView() {
        tvTabPhoto = (TextView) findViewById(R.id.tvTabPhoto);
        tvTabPicture = (TextView) findViewById(R.id.tvTabPicture);

        tvTabPhoto.setText("照片");
        tvTabPicture.setText("图库");

        // The photo tab starts highlighted to match page 0, the page the pager opens on.
        tvTabPhoto.setTextColor(resources.getColor(R.color.tabbar_text_color_selected));
        tvTabPhoto.setOnClickListener(new MyOnClickListener(CASE_PHOTO));
        tvTabPicture.setOnClickListener(new MyOnClickListener(CASE_PICTURE));
    }

    /**
     * 加载ViewPager
     */
    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<Fragment>();
        Fragment fragmentPhoto = PhotosFragment.newInstance(CASE_PHOTO);
        Fragment fragmentPicture = PhotosFragment.newInstance(CASE_PICTURE);
        fragmentsList.add(fragmentPhoto);
        fragmentsList.add(fragmentPicture);

        // The list order fixes the pages: position 0 is the photo page and position 1 the picture
        // page, matching the CASE constants that onPageSelected switches on.
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        currIndex = 0; // 新页面从第一页开始，不沿用上一个页面留下的编号
        mPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so the initial selection does not
        // animate. The starting tab colours come from InitTextView instead.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 菜单事件
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no items added.
        return true;
    }

    /**
     * 后退键事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed: PageSend's exit closes the tabs, while a tab's own finish would
            // finish PageSend at once.
            sendBroadcast();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 发送退出广播
     */
    private void sendBroadcast() {
        // The action string is the only link to whichever receivers listen for the exit.
        Intent intent = new Intent("com.dradelin.convey.exit");
        sendBroadcast(intent);
        MyLog.debug(TAG, "------------------ send broadcast");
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
}
