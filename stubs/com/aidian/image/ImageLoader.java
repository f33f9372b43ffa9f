/*
 * Stand-in for the aidian image loader library, which no registry serves. DisplayImage loads the
 * image at an http or https URL, a file:// URL or a plain file path on a small background pool,
 * decodes it and sets it on the ImageView on the main thread. If the same view is given another
 * address before the load ends, the older image is dropped. A failed load leaves the view as it
 * was. Nothing is cached.
 */
package com.aidian.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {

	private static final String TAG = "ImageLoader";
	private static final int TIMEOUT_MS = 15000;

	/** Shared by all loaders; daemon threads, so an idle pool never keeps the process alive. */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The address each view was last given. */
	private final Map<ImageView, String> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * The context is not needed: images come from the network or the file system.
	 */
	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String address, final ImageView imageView) {
		requests.put(imageView, address);
		if (address == null || address.length() == 0) {
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					bitmap = load(address);
				} catch (IOException e) {
					Log.w(TAG, "Could not load " + address, e);
					return;
				}
				if (bitmap == null) {
					Log.w(TAG, "Could not decode " + address);
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (address.equals(requests.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String address) throws IOException {
		if (address.startsWith("http://") || address.startsWith("https://")) {
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			try {
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		}
		// A file:// URL may be percent-encoded; Uri decodes its path.
		String path = address.startsWith("file://") ? Uri.parse(address).getPath() : address;
		return BitmapFactory.decodeFile(path);
	}
}
