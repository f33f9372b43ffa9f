/*
 * Stand-in for the android-viewflow library's circle indicator, which no registry serves. It draws
 * one circle per item of the ViewFlow it is bound to, the current one filled and the others as
 * rings.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

	private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private int count = 0;
	private int current = 0;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 4 * density;
		filled.setColor(Color.WHITE);
		filled.setStyle(Paint.Style.FILL);
		ring.setColor(Color.WHITE);
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(density);
	}

	/**
	 * Called by ViewFlow whenever its items or its current item change.
	 */
	void show(int count, int current) {
		// The library's indicator follows the scroll offset and slides its filled circle; this one
		// jumps from item to item.
		boolean resized = count != this.count;
		this.count = count;
		this.current = current;
		if (resized) {
			requestLayout();
		}
		invalidate();
	}

	public int getCount() {
		return count;
	}

	public int getCurrent() {
		return current;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each circle takes two diameters of width: itself and the gap after it.
		int width = (int) Math.ceil(count * 4 * radius) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * radius + 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The row of circles is centred in the view.
		float rowWidth = count * 4 * radius - 2 * radius;
		float x = (getWidth() - rowWidth) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x, y, radius, i == current ? filled : ring);
			x += 4 * radius;
		}
	}
}
