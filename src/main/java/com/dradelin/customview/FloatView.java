/*
 * Shows a draggable floating text label whose long press opens PageMonitor. The WindowManager,
 * window LayoutParams and ConfigController all come from ConveyApplication. Each ACTION_MOVE and
 * ACTION_UP shifts the LayoutParams by the raw screen distance moved since the last event. It then
 * applies the change with updateViewLayout and saves the new x and y in ConfigController. The
 * event is passed on to TextView afterwards, which keeps long-press detection working.
 */
package com.dradelin.customview;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.dradelin.constants.ConveyApplication;
import com.dradelin.conveyhelper.PageMonitor;
import com.dradelin.util.ConfigController;

/**
 * FloatView实现屏幕悬浮窗口
 *
 */
public class FloatView extends TextView implements OnLongClickListener {
	private float mTouchStartX;
	private float mTouchStartY;
	/**
	 * Field initializers run after the TextView constructor has stored the context, so
	 * getContext() works here; the cast fails unless the application is a ConveyApplication.
	 */
	private WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    private WindowManager.LayoutParams wmParams =((ConveyApplication) getContext().getApplicationContext()).getMywmParams();
    private ConfigController cc = ((ConveyApplication)getContext().getApplicationContext()).getConfigController();

    public FloatView(Context context) {
        super(context);
        // This sets the size on the Paint directly, so 15 is in pixels rather than sp.
        getPaint().setTextSize(15);
		setTextColor(getResources().getColor(2131230723));
		setBackgroundResource(2130837542);
		setPadding(10, 5, 0, 5);
		setOnLongClickListener(this);
		setGravity(Gravity.CENTER);
	}

	 /**
	  * 更新悬浮窗显示的位置
	  * @param x x坐标
	  * @param y y坐标
	  */
    private void updateViewPosition(float x, float y) {
       // x and y are ints, so += narrows the float sum: 100 + 3.7 gives 103, and the fraction is
       // lost on each step.
       wmParams.x += x;
       wmParams.y += y;
       wm.updateViewLayout(this, wmParams);
       cc.setX(wmParams.x);
       cc.setY(wmParams.y);
    }

    /**
     * 长按悬浮窗跳转至PageMonitor
     */
    @Override
    public boolean onLongClick(View v) {	
		Intent intent = new Intent(v.getContext(), PageMonitor.class);
		// NEW_TASK lets startActivity run from a context that is not an Activity; REORDER_TO_FRONT
		// brings an existing PageMonitor forward instead of stacking another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
    	return true;
    }  

    /**
     * 监听手势，处理悬浮窗的滑动
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
        	mTouchStartX = event.getRawX();
            mTouchStartY = event.getRawY();
            break;
        case MotionEvent.ACTION_MOVE: {
        	// The delta is measured from the previous event, not from the press: a start at 200
        	// and a move to 215 shift the window by 15, then 215 becomes the new start.
        	float x = event.getRawX() - mTouchStartX;
        	float y = event.getRawY() - mTouchStartY;
        	updateViewPosition(x, y);
        	mTouchStartX = event.getRawX();
            mTouchStartY = event.getRawY();
            break;
        }
        case MotionEvent.ACTION_UP:{
            float x = (event.getRawX() - mTouchStartX);
            float y = (event.getRawY() - mTouchStartY);
            updateViewPosition(x, y);
            mTouchStartX = 0;
            mTouchStartY = 0;
            break;
          }
       }
     // Actions other than down, move and up match no case and reach only TextView.
     return super.onTouchEvent(event);
     }

}
