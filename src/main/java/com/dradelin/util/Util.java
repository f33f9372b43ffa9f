/*
 * Static helpers for common app chores: building cache keys from URLs, converting between dp and
 * px, clipping a bitmap's border, and reading numbers from JSON without throwing. It also queries
 * telephony, screen, package and Wi-Fi state, and most of these queries return a fixed default
 * when the system call throws. Debug logging is gated by the isDebug flag. A handler bound to the
 * main looper lets markText be called from any thread, because the toast is always shown on the UI
 * thread.
 */
package com.dradelin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.dradelin.constants.ConveyApplication;

import org.json.JSONObject;

public class Util {

	private static final String TAG = "Util";
	public static boolean isDebug = false;
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static long timeStart = 0;
	private static String previousText = null;

	/**
	 * Removes / : - . ? " & * < > | from the URL so the rest can serve as a file name; different
	 * URLs can collapse to the same key.
	 */
	public static String cleanURLForCache(String url) {
		String sp = "[" + "\\/" + ":" + "\\-" + "\\." + "\\?" + "\"" + "&"
				+ "\\*" + "<" + ">" + "\\|" + "]";
		return url.replaceAll(sp, "");
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. Example: 3dp at density 1.5
		// gives 4.5 + 0.5, so 5.
		return (int) (dipValue * scale + 0.5f);
	}

	// 复制图片,只保留距边缘border(dip)以内的区域,边框部分透明
	public static Bitmap drawTransparentRectToBitmap(Bitmap bitmap, int border) {
		if (bitmap == null) {
			return null;
		}
		// The border is given in dp and converted with the application context's density.
		int borderPx = dip2px(ConveyApplication.getContext(), border);
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Bitmap output = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawColor(Color.TRANSPARENT);
			// Clipping to the inset rectangle keeps drawing inside it, so the outer band stays
			// transparent from drawColor. Example: 100x80 with borderPx 4 clips to (4,4)-(96,76).
			canvas.clipRect(new Rect(borderPx, borderPx, width - borderPx,
					height - borderPx));
			paint.setStrokeWidth(borderPx);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			// Only reached on success; after an Exception or OutOfMemoryError the original bitmap
			// is returned unchanged.
			bitmap = output;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}
																
	/**
	 * Empty body, so calls to it have no effect.
	 */
	public static final void eprintln(String text) {
	}

	public static String getAppKey (Context context) {
		String appKey = null;
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = null;
			if (info != null) {
				bundle = info.metaData;
			}
			if (bundle != null) {
				appKey = bundle.getString("aaaa");
				// The "aaaa" meta-data value is accepted only if it is exactly 24 characters long;
				// missing meta-data or a failed package lookup also gives null.
				if (appKey == null || appKey.length() != 24) {
					appKey = null;
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appKey;
	}

	public static String getDeviceModel() {
		String model = android.os.Build.MODEL;
		// Replaces spaces with underscores, so the model reads as one token.
		model = model.replaceAll(" ", "_");
		return model;
	}

	public static Double getDoubleFromJson(JSONObject object, String key) {
		Double value = 0.0;
		try {
			// optString gives "" for a missing key, so a missing, empty or unparseable value all
			// yield 0.0.
			if (TextUtils.isEmpty(object.optString(key))) {
				value = 0.0;
			} else {
				value = Double.parseDouble(object.optString(key));
			}
		} catch (Exception e) {
			value = 0.0;
		}
		return value;
	}

	public static float getFloatFromJson(JSONObject object, String key) {

		float value = 0;
		try {
			if (TextUtils.isEmpty(object.optString(key))) {
				value = 0;
			} else {
				value = Float.parseFloat(object.optString(key));
			}
		} catch (Exception e) {
			value = 0;
		}
		return value;
	}

	public static int getIntFromJson(JSONObject object, String key) {
		int value = 0;
		try {
			// optInt already returns 0 for a missing or non-numeric value.
			value = object.optInt(key);
		} catch (Exception e) {
			e.printStackTrace();
			value = 0;
		}
		return value;
	}

	public static long getLongFromJson(JSONObject object, String key) {
		long value = 0;
		try {
			if (TextUtils.isEmpty(object.optString(key))) {
				value = 0;
			} else {
				// A fractional string such as "12.5" makes parseLong throw, so it yields 0.
				value = Long.parseLong(object.optString(key));
			}
		} catch (Exception e) {
			value = 0;
		}
		return value;
	}

	public static String getNetworkCountryCode(Context context) {
		String countryCode = "cn";
		try {
			TelephonyManager telManage = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The "cn" default is used only when the call throws; whatever the system returns is
			// passed through as is.
			countryCode = telManage.getNetworkCountryIso();
		} catch (Exception e) {
			e.printStackTrace();
			countryCode = "cn";
		}
		return countryCode;
	}

	public static String getNetworkOperator(Context context) {
		String networkOperator = "cmcc";
		try {
			TelephonyManager telManage = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			networkOperator = telManage.getNetworkOperator();
		} catch (Exception e) {
			e.printStackTrace();
			networkOperator = "cmcc";
		}
		return networkOperator;
	}

	public static String getOsVersion() {
		String version = "android";
		try {
			// Build.VERSION.SDK is the API level as a string.
			version = android.os.Build.VERSION.SDK;
		} catch (Exception e) {
			e.printStackTrace();
			version = "android";
		}
		return version;
	}

	public static String getRealPath(Context context, Uri contentUri) {
		String path = null;
		if (contentUri == null)
			return null;
		// Only content and file schemes produce a path; any other scheme returns null.
		if (contentUri.getScheme().compareTo("content") == 0) {
			Cursor cursor = context.getContentResolver().query(contentUri,
					null, null, null, null);// Uri 是你要查询的内容提供者
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);// “_data”为字段名称
						path = cursor.getString(column_index);
						// Paths not already under /mnt get the prefix added. Example:
						// "/sdcard/a.jpg" becomes "/mnt/sdcard/a.jpg".
						if (path.startsWith("/mnt")) {

						} else {
							path = "/mnt" + path;
						}
					}
				} finally {
					cursor.close();
				}
			}
		} else if (contentUri.getScheme().compareTo("file") == 0) // file:///开头的uri
		{
			path = contentUri.toString();
			path = path.replace("file://", "");
		}
		return path;
	}

	public static int getResID(Context context, String defType, String idName) {
		int resID = 0;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context
					.getPackageName(), 0);

			Resources resources = context.getResources();

			// getIdentifier returns 0 for an unknown name, and a thrown exception also leaves 0.
			resID = resources.getIdentifier(idName, defType,
					packageInfo.packageName);

		} catch (Exception e) {
			Util.eprintln("获取ID的时候发生了异常");
		}
		return resID;
	}

	public static int getScreenHeight(Context context) {
		// Falls back to 800 only if reading the display metrics throws.
		int h = 800;
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			h = dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
			h = 800;
		}
		return h;
	}

	public static String getScreenInfo(Context context) {
		String info = "480x800";
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			info = dm.widthPixels + "x" + dm.heightPixels; // 手机屏幕分辨率
		} catch (Exception e) {
			e.printStackTrace();
			info = "480x800";
		}
		return info;
	}

	public static int getScreenWidth(Context context) {
		int w = 480;
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			w = dm.widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
			w = 480;
		}
		return w;
	}

	public static String getSimCardId(Context context) {
		// A fixed fallback string is returned only if the call throws.
		String simId = "9876543210";
		try {
			simId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.getSimSerialNumber();
		} catch (Exception e) {
			e.printStackTrace();
			simId = "9876543210";
		}
		return simId;
	}

	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getVersionName(Context context) {
		String versionName = "v3.0.0";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "v3.0.0";
		}
		return versionName;
	}

	public static String getWifiInfo(Context context) {
		String wifiInfoString = "";
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wm.isWifiEnabled()) {
			// state of wifi
			if (wm.getScanResults() != null) {

				StringBuilder result = new StringBuilder();
				// Lists at most five networks, each as SSID(MAC:BSSID||RSSI:level) joined by
				// commas, with the trailing comma removed.
				int wifiCount = wm.getScanResults().size();
				if (wifiCount > 5) {
					wifiCount = 5;
				}
				for (int i = 0; i < wifiCount; i++) {
					ScanResult scanResult = wm.getScanResults().get(i);

					result.append(scanResult.SSID + "(MAC:" + scanResult.BSSID + "||RSSI:" + scanResult.level + "),");
				}
				if (wifiCount > 0) {
					result.deleteCharAt(result.length() - 1);
				}
				wifiInfoString = result.toString();
			} else {
				wifiInfoString = "";
			}
		} else {
			wifiInfoString = "";
		}
		return wifiInfoString;
	}

	/**
	 * 判断是否打开了wifi(包括可搜索wifi与已连接wifi两种状态)
	 */
	public static boolean isOpenWifi(Context context) {

		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// True whenever the radio is on, whether or not it is connected.
		if (wifi.isWifiEnabled()) {

			return true;
		} else {
			return false;
		}

	}

	public final static void markText(final Context context,
			final String previousText) {
		// The text is stored in a static field, and posting the toast to the main-thread handler
		// lets this be called from a background thread.
		Util.previousText = previousText;
		handler.post(new Runnable() {
			@Override
			public void run() {
				Util.println("text " + previousText);
				Toast.makeText(context, previousText, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static final void moveBG(View view, float x, float x1, float x2,
			float y) {
		// TranslateAnimation takes fromX, toX, fromY, toY, so x2 is the start Y and y is the end
		// Y. The animation runs for 200 ms, and fill-after keeps the view at its end position.
		TranslateAnimation ta = new TranslateAnimation(x, x1, x2, y);
		ta.setDuration(200);
		ta.setFillAfter(true);
		view.startAnimation(ta);
	}

	public static final void println(String text) {
		if (isDebug) {
			Log.i(TAG, text);
		}
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding. Example: 5px at density 1.5 gives 3.33 + 0.5,
		// so 3.
		return (int) (pxValue / scale + 0.5f);

	}

	/**
	 * Logs at error level, where println logs at info level.
	 */
	public final static void qprintln(String text) {
		if (isDebug) {
			Log.e(TAG, text);
		}
	}

}
