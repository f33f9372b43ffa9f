/*
 * Stand-in for the android-viewflow library's ViewFlow, which no registry serves. It adds one
 * child per adapter item and shows one at a time; a horizontal swipe moves to the next or the
 * previous item. setFlowIndicator binds an indicator.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {

	private final int touchSlop;
	private Adapter adapter = null;
	private CircleFlowIndicator indicator = null;
	private int current = 0;
	private float downX = 0;

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Replaces the children with one view per item of the adapter and shows the first.
	 */
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		removeAllViews();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// Every item's view is built here at once, unlike android-viewflow's ViewFlow,
				// which keeps only a buffer of views around the current item.
				addView(adapter.getView(i, null, this));
			}
		}
		setSelection(0);
	}

	public Adapter getAdapter() {
		return adapter;
	}

	/**
	 * Binds the indicator, which then follows the current item.
	 */
	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		updateIndicator();
	}

	/**
	 * Shows the item at this position; a position out of range is clamped to the nearest item.
	 */
	public void setSelection(int position) {
		current = Math.max(0, Math.min(position, getChildCount() - 1));
		for (int i = 0; i < getChildCount(); i++) {
			// The item switches at once by visibility, where the library's ViewFlow scrolls the
			// views across with an animation.
			getChildAt(i).setVisibility(i == current ? View.VISIBLE : View.GONE);
		}
		updateIndicator();
	}

	public int getSelection() {
		return current;
	}

	/**
	 * Public so the activity can pass its configuration changes on.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Takes the touch from the child once it moves sideways, so a swipe does not click.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			return false;
		case MotionEvent.ACTION_MOVE:
			return Math.abs(event.getX() - downX) > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			if (dx < -touchSlop) {
				setSelection(current + 1);
			} else if (dx > touchSlop) {
				setSelection(current - 1);
			}
			return true;
		default:
			return true;
		}
	}

	private void updateIndicator() {
		if (indicator != null) {
			indicator.show(getChildCount(), current);
		}
	}
}
