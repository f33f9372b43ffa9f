/*
 * Callback that receives a loaded Drawable together with the ImageView and URL passed alongside
 * it.
 */
package com.dradelin.callback;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageCallback {
	public void imageLoaded(Drawable imageDrawable, ImageView imageView,
			String imageUrl);
}
