/*
 * Robolectric tests of MainActivity. Each test builds the activity through setup and then checks
 * what it left in SharedPreferences, sent broadcasts, popups, dialogs and started activities. The
 * shared "log" file holds launch state such as the city code and the badge's draw time, so tests
 * rewrite its keys between launches to fake a first run, a later day or a later month.
 */
package com.dradelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradelin.constants.AppData;
import com.dradelin.constants.ConveyApplication;
import com.dradelin.conveyhelper.MainActivity;
import com.dradelin.conveyhelper.PageMonitor;
import com.dradelin.conveyhelper.PageReceive;
import com.dradelin.conveyhelper.PageSend;
import com.dradelin.conveyhelper.R;
import com.dradelin.db.manager.DBSmsManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity start() {
		// setup runs create, start and resume, so everything MainActivity does on first show has
		// happened when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private SharedPreferences log() {
		return app.getSharedPreferences("log", Context.MODE_PRIVATE);
	}

	@Test
	public void firstLaunchSetsUpOnceAndSecondKeepsLog() {
		// A leftover key that a first launch is expected to clear.
		log().edit().putString("stale", "x").commit();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
		// Faked as a running process for the float window check below.
		other.processName = "com.aidian.flowhelper";
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));

		start();
		// The first broadcast of the first launch is expected to be the home screen shortcut
		// request.
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertFalse(log().contains("stale"));
		assertTrue(log().contains("database_download_time"));
		assertTrue(log().contains("package_version_code"));
		assertNotNull(DBSmsManager.getSQLiteDatabase());
		assertEquals("860000000000001", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userImei", null));
		assertNotEquals(0, app.getSharedPreferences("traffic_setting", Context.MODE_PRIVATE).getInt("year", 0));
		// The float window starts hidden while a named flow app runs.
		assertFalse(((ConveyApplication) app).getConfigController().isShowFloat());

		// A city code written after setup, to show that a second launch leaves log alone and sends
		// no second shortcut.
		log().edit().putInt("cityCode", 440100).commit();
		shadowOf(app).clearBroadcastIntents();
		start();
		assertEquals(440100, log().getInt("cityCode", 0));
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void badgeHoldsForTheDayHidesOnPressAndReturnsNextDay() {
		TextView badge = start().findViewById(R.id.tv_game_tips);
		String number = badge.getText().toString();
		assertTrue(number.matches("[1-9]"));
		// The draw time is kept so it can be aged by a day further down.
		long drawnAt = log().getLong("save_game_num_time", 0);

		MainActivity again = start();
		TextView sameDay = again.findViewById(R.id.tv_game_tips);
		assertEquals(View.VISIBLE, sameDay.getVisibility());
		assertEquals(number, sameDay.getText().toString());

		// More games: the ad wall shows and the badge hides for the rest of the day.
		again.findViewById(R.id.btn_more_game).performClick();
		PopupWindow wall = shadowOf(app).getLatestPopupWindow();
		assertTrue(wall.isShowing());
		assertEquals("更多游戏", ((TextView) wall.getContentView()).getText().toString());
		assertEquals(View.GONE, sameDay.getVisibility());
		assertEquals(View.GONE, start().findViewById(R.id.tv_game_tips).getVisibility());

		// The next day: the number was drawn a day before now.
		log().edit().putLong("save_game_num_time", drawnAt - 24 * 3600 * 1000L).commit();
		TextView nextDay = start().findViewById(R.id.tv_game_tips);
		assertEquals(View.VISIBLE, nextDay.getVisibility());
		assertTrue(nextDay.getText().toString().matches("[1-9]"));
		// Drawing a new number also refreshes the stored time.
		assertTrue(log().getLong("save_game_num_time", 0) >= drawnAt);
	}

	@Test
	public void badgeReturnsOnTheSameDayOfMonthAMonthLater() {
		start();
		long now = System.currentTimeMillis();
		Calendar monthAgo = Calendar.getInstance();
		int day = monthAgo.get(Calendar.DAY_OF_MONTH);
		// Steps back whole months until one is long enough for today's day, so on a 31st a 30-day
		// month is passed over; add clamps the day, and the set below restores it.
		do {
			monthAgo.add(Calendar.MONTH, -1);
		} while (monthAgo.getActualMaximum(Calendar.DAY_OF_MONTH) < day);
		monthAgo.set(Calendar.DAY_OF_MONTH, day);
		// The badge is marked as already pressed, to show that a month later it returns anyway.
		log().edit().putLong("save_game_num_time", monthAgo.getTimeInMillis()).putBoolean("have_click_game", true).commit();

		assertEquals(View.VISIBLE, start().findViewById(R.id.tv_game_tips).getVisibility());
		assertTrue(log().getLong("save_game_num_time", 0) >= now);
		// A new draw also clears the pressed flag.
		assertFalse(log().getBoolean("have_click_game", true));
	}

	@Test
	public void shareShowsQrImageHalfTheScreenWide() {
		start().findViewById(R.id.btn_convey_weibo).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog's content view is expected to hold the image as its first child.
		ImageView qr = (ImageView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		assertEquals(R.drawable.convey_web, shadowOf(qr.getDrawable()).getCreatedFromResId());
		// The expected width is half the screen width that MainActivity stored in AppData.
		assertEquals(AppData.widthPixels / 2, qr.getLayoutParams().width);
	}

	@Test
	public void noUpdateShowsNothingAndOnlineConfigIsWritten() throws Exception {
		start();
		// Robolectric returns null when no AlertDialog has been shown, so the launch raised no
		// update prompt.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// An online config is fed in by hand to show each remote key copied into its config_btn
		// preference.
		MobclickAgent.deliverOnlineConfig(new JSONObject("{\"index_youyi_btn\":\"a\",\"index_youer_btn\":\"b\"}"));
		SharedPreferences prefs = ((ConveyApplication) app).getAppPreferences();
		assertEquals("a", prefs.getString("config_btn_01", null));
		assertEquals("b", prefs.getString("config_btn_02", null));
	}

	@Test
	public void mainButtonsOpenTheirPages() {
		MainActivity home = start();
		int[] buttons = { R.id.btn_create_hotap, R.id.btn_search_hotap, R.id.btn_monitor };
		Class<?>[] pages = { PageSend.class, PageReceive.class, PageMonitor.class };
		// buttons and pages pair by index; each click must start exactly the paired page next.
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(pages[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
