/*
 * Starts the app as a launcher would and checks its home screen. The manifest's single launcher
 * activity is resolved and built through create, start and resume, and every shown view with an
 * app id is printed with its class and text. The test then checks that the main buttons are
 * visible, that ConveyApplication has initialised JPush, its ConfigController and its preferences,
 * and that MonitorService was started.
 */
package com.dradelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dradelin.constants.ConveyApplication;
import com.dradelin.conveyhelper.R;
import com.dradelin.service.MonitorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the manifest's launcher activity through create, start and resume. It prints what
 * the home screen shows, each shown view's id and text (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsHomeScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage limits the query to this app's activities.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		assertEquals(1, launchers.size());
		// The class named in the manifest is loaded and built with the same intent the launcher
		// sends.
		Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(launcher, main).setup().get();

		List<String> shown = new ArrayList<>();
		collect(home.getWindow().getDecorView(), shown);
		System.out.println("Home screen of " + app.getString(R.string.app_name) + ":");
		for (String line : shown) {
			System.out.println("  " + line);
		}
		for (int id : new int[] { R.id.btn_create_hotap, R.id.btn_search_hotap, R.id.btn_monitor,
				R.id.btn_more_game, R.id.btn_convey_weibo, R.id.tv_game_tips }) {
			assertTrue(home.findViewById(id).isShown());
		}
		assertTrue(app instanceof ConveyApplication);
		assertTrue(JPushInterface.isInitialised());
		assertNotNull(((ConveyApplication) app).getConfigController());
		assertNotNull(((ConveyApplication) app).getAppPreferences());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());
	}

	private static void collect(View view, List<String> out) {
		// A hidden view and its whole subtree are skipped, because isShown is false for all of
		// them.
		if (!view.isShown()) {
			return;
		}
		// Only ids above 0x7f000000, the app's own resource range, are listed; framework ids such
		// as the decor's are lower.
		if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			out.add(view.getResources().getResourceEntryName(view.getId()) + " "
					+ view.getClass().getSimpleName() + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// The walk is depth-first in child order, so the printed lines follow the layout's
				// order.
				collect(group.getChildAt(i), out);
			}
		}
	}
}
