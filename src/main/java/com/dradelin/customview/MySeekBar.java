/*
 * A SeekBar that ignores all touches, so its progress changes only from code; the constructors
 * pass straight through for both code and XML inflation.
 */
package com.dradelin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public MySeekBar(Context context) {
        super(context);
    }


	/**
	 * Returning false without calling super keeps touches from moving the thumb and lets the
	 * gesture go to other views.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
        return false;
	}

}
