/*
 * Static helpers for launcher shortcuts, file and folder lookup, URL completion, date comparison
 * by day or by a month starting on a given day, and byte-size formatting. getLeftDays is the only
 * instance method.
 */
package com.dradelin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class Tool {

	public static final long MILLIS_PER_DAY = 86400000L;

	/**
	 * Adds nothing when hasShortcut finds a launcher entry with the app's label. The shortcut
	 * launches the class of the context passed in, and the "duplicate" extra set to false asks the
	 * launcher not to add a second copy.
	 */
	public static void addShortcut(Context context) {
		if (!hasShortcut(context))
		{
			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			// application name string resource
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context
					.getString(2131099649));
			shortcut.putExtra("duplicate", false);
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcutIntent.setClass(context, context.getClass());
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			// shortcut icon drawable resource
			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
					context, 2130837548);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					iconResource);
			context.sendBroadcast(shortcut);
		}
	}

	/**
	 * If the label lookup fails, the title stays null and the broadcast still goes out.
	 */
	public static void delShortcut(Context context) {
		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		String title = null;
		try {
			final PackageManager pm = context.getPackageManager();
			title = pm.getApplicationLabel(
					pm.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {
		}
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		shortcut.putExtra(
				Intent.EXTRA_SHORTCUT_INTENT,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		context.sendBroadcast(shortcut);
	}

	/**
	 * Any exception, such as from a null path, is treated as the file not existing.
	 */
	public static boolean fileIsExists(String filePath) {
		boolean bl = false;
		try {
			File f = new File(filePath);
			if (f.exists()) {
				bl = true;
			}
		} catch (Exception e) {
		}
		return bl;
	}

	/**
	 * Uses a ConveyHelper folder on external storage when it is mounted, otherwise the app's
	 * internal files directory; the folder is not created here.
	 */
	public static String getDownFloderUrl(Context context) {
		String path;
		if (isHaveSDCard()) {
			String SDPATH = Environment.getExternalStorageDirectory() + "/";
			path = SDPATH + "ConveyHelper";
		} else {
			path = context.getFilesDir().toString();
		}
		return path;
	}

	public static String getStandarUri(String url) {
		String uri = url;
		if (TextUtils.isEmpty(url)) {
			uri = "";
		} else {
			int index = url.indexOf("http://");
			if (index == -1 && url.indexOf("https://") == -1) {
				uri = "http://203.0.113.10:8085/ExampleAndroid" + url;
			}
		}
		return uri;
	}

	/**
	 * Queries the launcher favorites provider for the app's label; the provider URI depends on
	 * whether the API level is below 8. A null cursor counts as no shortcut.
	 */
	private static boolean hasShortcut(Context context) {
		boolean result = false;
		String title = null;
		try {
			PackageManager pm = context.getPackageManager();
			title = pm.getApplicationLabel(
					pm.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {
		}
		final String uriStr;
		if (Build.VERSION.SDK_INT < 8) {
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		final Uri CONTENT_URI = Uri.parse(uriStr);
		final Cursor c = context.getContentResolver().query(CONTENT_URI, null,
				"title=?", new String[] { title }, null);
		if (c != null && c.getCount() > 0) {
			result = true;
		}
		if (c != null) {
			c.close();
		}
		return result;
	}

	public static boolean isHaveSDCard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compares year and day of year in the default time zone.
	 */
	public static boolean isSameDay(long s1, long s2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(s1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(s2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isSameMonth(long s1, long s2) {
		return isSameMonth(s1, s2, 1);
	}

	/**
	 * Decides whether two times fall in the same month period that starts on day baseDeviation,
	 * capped at the month's last day. The times are swapped if needed so that s1 is the earlier
	 * one, and times two or more calendar months apart return false. With base 1 this is plain
	 * calendar-month equality.
	 */
	public static boolean isSameMonth(long s1, long s2, int baseDeviation) {
		if (s1 > s2) {
			long s3 = s1;
			s1 = s2;
			s2 = s3;
		}
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTimeInMillis(s1);
		c2.setTimeInMillis(s2);
		int monthDeviation = (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) * 12
				+ c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
		int day1 = c1.get(Calendar.DAY_OF_MONTH);
		int day2 = c2.get(Calendar.DAY_OF_MONTH);
		// Same calendar month with different days: false only when the period start falls between
		// them. With base 15, Mar 10 and Mar 20 give false, because 10 < 15 and 20 >= 15.
		if (0 == monthDeviation) {
			if (day1 != day2) {
				int monthLastDay = c2.getActualMaximum(Calendar.DAY_OF_MONTH);
				int want = monthLastDay < baseDeviation ? monthLastDay
						: baseDeviation;
				return day1 >= want || day2 < want;
			}
			return true;
		} else if (1 == monthDeviation) {
			int monthLastDay = c1.getActualMaximum(Calendar.DAY_OF_MONTH);
			int mWant = monthLastDay < baseDeviation ? monthLastDay
					: baseDeviation;
			int monthLastDay2 = c2.getActualMaximum(Calendar.DAY_OF_MONTH);
			int mWant2 = monthLastDay2 < baseDeviation ? monthLastDay2
					: baseDeviation;
			return day1 >= mWant && day2 < mWant2;
		}
		return false;
	}

	public static String toSmartSizeString(float num) {
		return toSmartSizeString(num, null);
	}

	/**
	 * Thresholds are powers of 1024, with one decimal and a one-letter unit; for example, 1536
	 * gives "1.5 K". units is appended with no space. The default locale sets the decimal
	 * separator.
	 */
	public static String toSmartSizeString(float num, String units) {
		String data = "";
		if (num >= 1024f * 1024f * 1024f) {
			data = String.format("%.1f G", num / (1024f * 1024f * 1024f));
		} else if (num >= 1024f * 1024f) {
			data = String.format("%.1f M", num / (1024f * 1024f));
		} else if (num >= 1024f) {
			data = String.format("%.1f K", num / (1024f));
		} else {
			data = String.format("%.1f B", num);
		}
		return units == null ? data : data + units;
	}

	public static String toSmartString(float num) {
		return toSmartString(num, null);
	}

	/**
	 * Same thresholds with two decimals and two-letter units, so 1536 gives "1.50 KB".
	 */
	public static String toSmartString(float num, String units) {
		String data = "";
		if (num >= 1024f * 1024f * 1024f) {
			data = String.format("%.2f GB", num / (1024f * 1024f * 1024f));
		} else if (num >= 1024f * 1024f) {
			data = String.format("%.2f MB", num / (1024f * 1024f));
		} else if (num >= 1024f) {
			data = String.format("%.2f KB", num / (1024f));
		} else {
			data = String.format("%.2f B", num);
		}
		return units == null ? data : data + units;
	}

	public static String toSmartString(int num) {
		return toSmartString((float) num, null);
	}

	public static String toSmartString(int num, String units) {
		return toSmartString((float) num, units);
	}

	/**
	 * If today is on or before day deviation, the result is the days up to it, capped at the
	 * month's end: deviation 31 on Feb 10 of a 28-day February gives 18. Otherwise it counts days
	 * to the same date next month: Mar 20 gives 31.
	 */
	public int getLeftDays(int deviation) {
		Date now = new Date();
		Calendar nowCal = Calendar.getInstance();
		nowCal.setTime(now);
		int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);
		int leftDays = 0;
		if (nowDay <= deviation) {
			int monthLastDay = nowCal.getActualMaximum(Calendar.DAY_OF_MONTH);
			int want = monthLastDay < deviation ? monthLastDay : deviation;
			leftDays = want - nowDay;
		} else {
			Calendar nextMonthCal = Calendar.getInstance();
			nextMonthCal.setTime(now);
			// Setting month 12 rolls into January of the next year. The year term then adds this
			// year's length, so Dec 20 gives 20 - 354 + 365 = 31 in a non-leap year.
			int nextMonth = nowCal.get(Calendar.MONTH) + 1;
			nextMonthCal.set(Calendar.MONTH, nextMonth);
			leftDays = nextMonthCal.get(Calendar.DAY_OF_YEAR)
					- nowCal.get(Calendar.DAY_OF_YEAR)
					+ (nextMonthCal.get(Calendar.YEAR) - nowCal.get(Calendar.YEAR))
					* nowCal.getActualMaximum(Calendar.DAY_OF_YEAR);
		}
		return leftDays;
	}

}
