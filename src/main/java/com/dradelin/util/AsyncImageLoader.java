/*
 * Loads thumbnails for local image or video paths off the calling thread and hands them back
 * through ImageCallback. Each load method first checks a shared path-keyed cache of soft
 * references and returns a live Drawable at once. Otherwise it returns null, queues the work on a
 * background thread, stores the result in the cache and posts the callback to a Handler created on
 * the calling thread. Callers must therefore call from a thread with a Looper and treat null as
 * "wait for imageLoaded".
 */
package com.dradelin.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore.Video.Thumbnails;
import android.widget.ImageView;

import com.dradelin.callback.ImageCallback;
import com.dradelin.constants.AppData;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步图片加载类
 * 缩略图都是通过此类加载
 */
@SuppressLint("NewApi")
public class AsyncImageLoader {
	/**
	 * Maps a path to a SoftReference of a Drawable; the garbage collector may clear the drawable
	 * under memory pressure, which leaves the key present but makes the next lookup load it again.
	 */
	ConcurrentHashMap imageCache = null;
	private ExecutorService executorService = null;
	/**
	 * Computed once when the loader is built from AppData.widthPixels and used only for video
	 * thumbnails; e.g. a width of 1080 gives 1080 / 3 - 10 = 350 pixels square.
	 */
	int size = AppData.widthPixels / 3 - 10;// 缩略图尺寸
	public AsyncImageLoader(){ 
		imageCache = new ConcurrentHashMap();
		// One worker, so thumbnails are produced one at a time in submission order; repeated
		// requests for an uncached path each queue their own job.
		executorService = Executors.newFixedThreadPool(1);
	}

	/**
	 * 异步加载本地图片方法
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageView imageView, final ImageCallback imageCallback) {
		if(imageUrl != null && !imageUrl.isEmpty()){
			if (imageCache.containsKey(imageUrl)) {
				SoftReference softReference = (SoftReference) imageCache.get(imageUrl);
				Drawable drawable = (Drawable) softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
			// Created on the caller's thread, so the posted callback runs back on that thread
			// rather than on the worker.
			final Handler handler = new Handler();
			executorService.submit(new Runnable() {
		
				@Override
				public void run() {
					try {
						Bitmap image = MediaUtil.createPictureThumbnail(imageUrl);
						final Drawable drawable = new BitmapDrawable(image);
						imageCache.put(imageUrl,new SoftReference(drawable));
						handler.post(new Runnable() {
		
							@Override
							public void run() {
								imageCallback.imageLoaded(drawable,imageView, imageUrl);
							}
		
						});
					} catch (Exception e) {
						// If thumbnail creation throws, nothing is cached and the callback is not
						// invoked, so the caller keeps whatever it already shows.
						e.printStackTrace();
					}
				}
			});
		}
		return null;
	} 

	/**
	 * 异步加载本地视频方法
	 */
	public Drawable loadVideoDrawable(final String imageUrl,final ImageView imageView, final ImageCallback imageCallback) {
		if(imageUrl != null && !imageUrl.isEmpty()){
			if (imageCache.containsKey(imageUrl)) {
				SoftReference softReference = (SoftReference) imageCache
						.get(imageUrl);
				Drawable drawable = (Drawable) softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
			final Handler handler = new Handler();
			executorService.submit(new Runnable() {
				
				@Override
				public void run() {
					try {
						Bitmap image = ThumbnailUtils.createVideoThumbnail(imageUrl, Thumbnails.MICRO_KIND);
						// 缩略图尺寸设置
						image = ThumbnailUtils.extractThumbnail(image, size, size);
						final Drawable drawable = new BitmapDrawable(image);
						imageCache.put(imageUrl, new SoftReference(drawable));
						handler.post(new Runnable() {
		
							@Override
							public void run() {
								imageCallback.imageLoaded(drawable, imageView,imageUrl);
							}
		
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		
		return null;
	}
}
