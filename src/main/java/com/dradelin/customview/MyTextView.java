/*
 * A TextView that always reports itself focused, so TextView behaviour tied to focus, such as
 * marquee scrolling, runs without real focus.
 */
package com.dradelin.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
	
	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyTextView(Context context) {
		super(context);
	}
	
	@Override   
	public boolean isFocused() {   
		return true;   
	}

	/**
	 * Real focus changes still go through TextView's own handling.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction,Rect previouslyFocusedRect) {   
		super.onFocusChanged(focused, direction, previouslyFocusedRect);   
	}
	
}
