/*
 * A floating window built from an inflated layout with an icon and a speed text, which can be
 * dragged and long-pressed to open PageMonitor. Dragging works as in FloatView: raw-coordinate
 * deltas move the LayoutParams taken from ConveyApplication, and the new position is stored in
 * ConfigController. Here, failures while moving are caught and printed. The public setters resize
 * the inner layout and icon and change the text, icon and text size. onClick has an empty body,
 * and the constructor registers only the long-click listener.
 */
package com.dradelin.customview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradelin.constants.ConveyApplication;
import com.dradelin.conveyhelper.PageMonitor;
import com.dradelin.util.ConfigController;

/**
 * MyFloatView实现屏幕悬浮窗口
 * 
 */
public class MyFloatView extends LinearLayout implements OnClickListener,
		OnLongClickListener {
	private View view = null;
	private LayoutInflater layoutInflater;
	private LinearLayout llFloatView = null;
	private ImageView ivIcon;
	private TextView tvSpeed;

	private float mTouchStartX;
	private float mTouchStartY;

	private WindowManager wm = (WindowManager) getContext()
			.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	private WindowManager.LayoutParams wmParams = ((ConveyApplication) getContext()
			.getApplicationContext()).getMywmParams();
	private ConfigController cc = ((ConveyApplication) getContext()
			.getApplicationContext()).getConfigController();

	public MyFloatView(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
		// With attachToRoot true, inflate returns the root, which is this view, so the
		// findViewById calls below search the children it just added.
		view = layoutInflater.inflate(2130903065, this, true);
		llFloatView = (LinearLayout) view.findViewById(2131034232);
		ivIcon = (ImageView) view.findViewById(2131034233);
		tvSpeed = (TextView) view.findViewById(2131034234);
		tvSpeed.setTextColor(getResources().getColor(2131230723));
		setOnLongClickListener(this);

	}

	/**
	 * 更新悬浮窗显示的位置
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 */
	private void updateViewPosition(float x, float y) {
		// If updateViewLayout throws, for example because the view is not attached to the window
		// manager, the shifted x and y stay in wmParams but are not saved to ConfigController.
		try {
			wmParams.x += x;
			wmParams.y += y;
			wm.updateViewLayout(this, wmParams);
			cc.setX(wmParams.x);
			cc.setY(wmParams.y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body is empty, and the constructor does not register this class as the click listener.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * 长按悬浮窗跳转至PageMonitor
	 */
	@Override
	public boolean onLongClick(View v) {
		Intent intent = new Intent(v.getContext(), PageMonitor.class);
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
			float x = event.getRawX() - mTouchStartX;
			float y = event.getRawY() - mTouchStartY;
			updateViewPosition(x, y);
			mTouchStartX = event.getRawX();
			mTouchStartY = event.getRawY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			float x = (event.getRawX() - mTouchStartX);
			float y = (event.getRawY() - mTouchStartY);
			updateViewPosition(x, y);
			mTouchStartX = 0;
			mTouchStartY = 0;
			break;
		}
		}
		// Passing the event on lets LinearLayout's long-press handling fire onLongClick.
		return super.onTouchEvent(event);
	}

	/**
	 * LayoutParams here is LinearLayout.LayoutParams, inherited from the superclass; the new
	 * object replaces any margins or weight the inner layout had from XML.
	 */
	public void setFloatViewLayoutParams(int width, int height) {
		LayoutParams params = new LayoutParams(width, height);
		llFloatView.setLayoutParams(params);
	}

	/**
	 * The icon becomes a square of size by size pixels with the given left margin, and other
	 * margins from XML are dropped.
	 */
	public void setFloatImageViewLayoutParams(int size, int leftMargin) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size,
				size);
		params.leftMargin = leftMargin;
		ivIcon.setLayoutParams(params);
	}

	public void setFloatViewSpeed(String speed) {
		tvSpeed.setText(speed);
	}

	public void setFloatViewIcon(int id) {
		ivIcon.setImageResource(id);
	}

	/**
	 * TextView.setTextSize(float) reads the value as sp, unlike the pixel size used in FloatView.
	 */
	public void setFloatViewTextSize(float size) {
		tvSpeed.setTextSize(size);
	}

}
