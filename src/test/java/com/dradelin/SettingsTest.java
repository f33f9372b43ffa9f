/*
 * Drives the settings screens under Robolectric the way a user would: choosing a province, city
 * and operator, entering a package and settle day, correcting the flow left, and using
 * PageSetting's switches and rows. The static helpers build a page with setup(), act on its views
 * and drain the main looper. SmsCalibrationTest imports these helpers, so their behaviour is
 * shared by both test classes. Results are read back through the application's ConfigController
 * and the "log", "traffic_setting" and "FLOW_OPTION" preferences, with amounts compared in bytes
 * through MB. The SMS database is closed after every test.
 */
package com.dradelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradelin.bean.CityBean;
import com.dradelin.bean.ProvinceBean;
import com.dradelin.constants.ConveyApplication;
import com.dradelin.conveyhelper.PageCityOperatorSetting;
import com.dradelin.conveyhelper.PageFlowratePackageSetting;
import com.dradelin.conveyhelper.PageLeftFlowrateSetting;
import com.dradelin.conveyhelper.PageMonitor;
import com.dradelin.conveyhelper.PageSetting;
import com.dradelin.conveyhelper.R;
import com.dradelin.db.manager.DBSmsManager;
import com.dradelin.service.MonitorService;
import com.dradelin.service.SmsBroadcastService;
import com.dradelin.util.ConfigController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * PageSetting and its three pages, as a user goes through them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Bytes in one megabyte, 1024 × 1024. A package of 500 entered on the page is therefore
	 * compared as 500 * MB = 524288000 bytes.
	 */
	static final long MB = 1048576L;

	/**
	 * Casts the test application to the app's own Application class, which gives access to
	 * ConfigController.
	 */
	static ConveyApplication app() {
		return (ConveyApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE. The city, operator and calibration keys that the tests check
	 * are stored in this file.
	 */
	static SharedPreferences log() {
		return app().getSharedPreferences("log", 0);
	}

	/** Runs the main looper until the condition holds; the pages' AsyncTasks run on real threads. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 200 times with 20 ms sleeps, about four seconds in all. The main looper is
		// drained on every pass so that results posted back from background threads get applied.
		// The final assert fails the test if the condition never became true.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	static Activity click(Activity page, int id) {
		page.findViewById(id).performClick();
		// Drains the main looper so that work the click posted, such as adapter updates or
		// finish(), is done before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	/** Chooses province, city and operator by their positions on PageCityOperatorSetting and confirms. */
	static PageCityOperatorSetting chooseCity(int province, int city, int card) throws Exception {
		// setup() runs create, start, resume and visible. The spinners are filled asynchronously
		// after that.
		PageCityOperatorSetting page = Robolectric.buildActivity(PageCityOperatorSetting.class).setup().get();
		Spinner spProvince = (Spinner) page.findViewById(R.id.sp_set_cityOprator_province);
		Spinner spCity = (Spinner) page.findViewById(R.id.sp_set_cityOprator_city);
		Spinner spCard = (Spinner) page.findViewById(R.id.ep_set_cityOprator_carType);
		// Waits for the loaded lists before any selection is made: four provinces and six operator
		// entries in this data, plus a city row that has actually been laid out.
		waitFor(() -> spProvince.getCount() == 4 && spCard.getCount() == 6 && spCity.getSelectedView() != null);
		spProvince.setSelection(province);
		int provinceCode = ((ProvinceBean) spProvince.getSelectedItem()).provinceCode;
		// A new province reloads the city list. The list is ready when the selected city's code
		// shares the province's leading digits, for example 440300 / 10000 = 44 = 440000 / 10000.
		waitFor(() -> spCity.getSelectedItem() != null
				&& ((CityBean) spCity.getSelectedItem()).cityCode / 10000 == provinceCode / 10000);
		spCity.setSelection(city);
		spCard.setSelection(card);
		// Lets the selection callbacks run before Confirm is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		click(page, R.id.btn_set_cityOperator_confirm);
		// Confirming finishes the page; callers then read back the saved choice.
		assertTrue(page.isFinishing());
		return page;
	}

	static PageFlowratePackageSetting enterPackage(String amount, String day) {
		PageFlowratePackageSetting page = Robolectric.buildActivity(PageFlowratePackageSetting.class).setup().get();
		((EditText) page.findViewById(R.id.et_flowrate_package)).setText(amount);
		((EditText) page.findViewById(R.id.et_set_flow_date)).setText(day);
		// Success is not asserted here, because packageInputChecks uses the same path for refused
		// input and checks that the page stays open.
		click(page, R.id.btn_set_flow_confirm);
		return page;
	}

	static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@After
	public void closeSmsDb() {
		// DBSmsManager is used through static methods, so it is closed here to keep one test's
		// open database from reaching the next test.
		DBSmsManager.closeDataBase();
	}

	@Test
	public void cityOperatorPageSavesTheChoiceShownOnSetting() throws Exception {
		// Positions 2, 1 and 4 pick the third province, its second city and the fifth operator
		// entry.
		Spinner spCity = (Spinner) chooseCity(2, 1, 4).findViewById(R.id.sp_set_cityOprator_city);
		String[] cities = { "广州", "深圳", "东莞" };
		assertEquals(cities.length, spCity.getCount());
		for (int i = 0; i < cities.length; i++) {
			// Renders each adapter row to read the city name that is actually shown.
			assertEquals(cities[i], ((TextView) spCity.getAdapter().getView(i, null, spCity)).getText().toString());
		}
		// Confirming the city and operator starts SmsBroadcastService.
		assertEquals(SmsBroadcastService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		// The four saved values are joined into one string so a single assertion shows them all.
		// cityPosition is the spinner position 1.
		assertEquals("440000 440300 60000 1", log().getInt("provinceCode", 0) + " " + log().getInt("cityCode", 0) + " "
				+ log().getInt("operatorCode", 0) + " " + log().getInt("cityPosition", 0));
		PageSetting setting = Robolectric.buildActivity(PageSetting.class).setup().get();
		// PageSetting reads the saved codes back and shows the city and operator names.
		assertEquals("深圳  中国电信", text(setting, R.id.tvCityOperator));
	}

	@Test
	public void packagePageSavesPackageShownOnSettingAndMonitor() {
		// Valid input finishes the page.
		assertTrue(enterPackage("500", "5").isFinishing());
		ConfigController cc = app().getConfigController();
		assertEquals(500 * MB, cc.getDataAmount());
		// A first package also sets the flow left to the whole package.
		assertEquals(500 * MB, cc.getDataLeft());
		assertEquals(5, cc.getSettleDay());
		assertEquals("500M  5日", text(Robolectric.buildActivity(PageSetting.class).setup().get(), R.id.tvPackageSettleday));
		// The service is created before the monitor page is built. The monitor page shows 500 MB
		// with one decimal.
		Robolectric.buildService(MonitorService.class).create();
		assertEquals("500.0M", text(Robolectric.buildActivity(PageMonitor.class).setup().get(), R.id.left_data));
	}

	/** A larger package saved before any flow broadcast keeps the flow left that is stored. */
	@Test
	public void largerPackageKeepsTheStoredFlowLeft() {
		enterPackage("500", "5");
		app().getConfigController().setDataLeft(300 * MB);
		// Saving 1000 over 500 changes only the package total. The 300 MB left that was set above
		// is kept, not raised to the new total.
		enterPackage("1000", "5");
		assertEquals(1000 * MB, app().getConfigController().getDataAmount());
		assertEquals(300 * MB, app().getConfigController().getDataLeft());
	}

	/** A province chosen but not yet saved stays chosen when the page comes back from the background. */
	@Test
	public void unsavedCityChoiceSurvivesResume() throws Exception {
		ActivityController<PageCityOperatorSetting> controller = Robolectric.buildActivity(PageCityOperatorSetting.class).setup();
		Spinner spProvince = (Spinner) controller.get().findViewById(R.id.sp_set_cityOprator_province);
		Spinner spCity = (Spinner) controller.get().findViewById(R.id.sp_set_cityOprator_city);
		waitFor(() -> spProvince.getCount() == 4 && spCity.getSelectedView() != null);
		spProvince.setSelection(2);
		waitFor(() -> spCity.getSelectedItem() != null && "广州".equals(((CityBean) spCity.getSelectedItem()).cityName));
		// Runs a full background-and-return cycle on the same activity instance.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> spProvince.getCount() == 4 && spCity.getSelectedView() != null);
		// Position 2 and its first city are still selected, even though Confirm was never pressed.
		assertEquals(2, spProvince.getSelectedItemPosition());
		assertEquals("广州", ((CityBean) spCity.getSelectedItem()).cityName);
	}

	@Test
	public void packageInputChecks() {
		// Each row holds the amount, the day and the expected toast. The four cases are an empty
		// amount, an amount that parses to zero, an empty day, and day 40, which is beyond any
		// month's days.
		String[][] cases = {
				{ "", "5", "请输入套餐大小!" },
				{ "00", "5", "套餐大小不正确!" },
				{ "500", "", "日期输入不正确" },
				{ "500", "40", "日期输入不正确" },
		};
		for (String[] c : cases) {
			assertFalse(c[0] + "/" + c[1], enterPackage(c[0], c[1]).isFinishing());
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			// Nothing is saved for any refused input, so the package stays 0.
			assertEquals(0, app().getConfigController().getDataAmount());
		}
	}

	@Test
	public void leftFlowPageStartsFromTheBroadcastAndIsCheckedAgainstThePackage() {
		enterPackage("500", "5");
		PageLeftFlowrateSetting page = Robolectric.buildActivity(PageLeftFlowrateSetting.class).setup().get();
		EditText field = (EditText) page.findViewById(R.id.pwd_left_data);
		// The flow broadcast carries bytes, and 420 * MB appears in the field as 420.
		app().sendBroadcast(new Intent("com.idian.flow.update").putExtra("flow_month_rest", 420 * MB));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("420", field.getText().toString());

		field.setText("600");
		click(page, R.id.btn_set_left_data);
		// 600 exceeds the 500 MB package, so the page refuses it and keeps the 500 MB left that
		// saving the package set.
		assertEquals("剩余流量不能大于月套餐总流量哦", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		assertEquals(500 * MB, app().getConfigController().getDataLeft());

		field.setText("300");
		click(page, R.id.btn_set_left_data);
		assertTrue(page.isFinishing());
		assertEquals(300 * MB, app().getConfigController().getDataLeft());
		// Accepting 300 also stores the used flow as package minus left: 500 − 300 = 200 MB in
		// traffic_setting.
		assertEquals(200 * MB, app().getSharedPreferences("traffic_setting", 0).getLong("month_gprs_all", 0));
	}

	@Test
	public void leftFlowInputChecks() {
		enterPackage("500", "5");
		PageLeftFlowrateSetting page = Robolectric.buildActivity(PageLeftFlowrateSetting.class).setup().get();
		// Clicking the empty field and then confirming with no text gives the prompt toast.
		click(page, R.id.pwd_left_data);
		click(page, R.id.btn_set_left_data);
		assertEquals("请输入你的剩余流量", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.pwd_left_data)).setText("500");
		// A value equal to the package is accepted.
		click(page, R.id.btn_set_left_data);
		assertTrue(page.isFinishing());
	}

	@Test
	public void settingPageShowsLiveFlowClearsSwitchesAndOpensItsPages() {
		Robolectric.buildService(MonitorService.class).create();
		SharedPreferences traffic = app().getSharedPreferences("traffic_setting", 0);
		// commit() writes synchronously, so the page built next sees 77 MB used.
		traffic.edit().putLong("month_gprs_all", 77 * MB).commit();
		PageSetting page = Robolectric.buildActivity(PageSetting.class).setup().get();
		// With no package and no city saved, both rows show the unset text.
		assertEquals("未设置", text(page, R.id.tvPackageSettleday));
		assertEquals("未设置", text(page, R.id.tvCityOperator));

		// sendMsg is static. Its update appears only after the main looper is drained, and 300 MB
		// is shown with two decimals.
		PageSetting.sendMsg(300 * MB);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("300.00 M", text(page, R.id.tvLeftData));

		click(page, R.id.btnClear);
		// Confirming the clear dialog sets the used flow to zero.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, traffic.getLong("month_gprs_all", -1));

		// One tap turns the float view off, both in ConfigController and in the persisted
		// showFloat preference.
		click(page, R.id.ivShowFloatView);
		assertFalse(app().getConfigController().isShowFloat());
		assertFalse(app().getSharedPreferences("FLOW_OPTION", 0).getBoolean("showFloat", true));

		int[] rows = { R.id.llPackageSettleday, R.id.llCityOperator, R.id.llLeftFlowrate };
		Class<?>[] pages = { PageFlowratePackageSetting.class, PageCityOperatorSetting.class, PageLeftFlowrateSetting.class };
		// Each row's click starts its own page. The pages are checked in order through the
		// shadow's queue of started activities.
		for (int i = 0; i < rows.length; i++) {
			click(page, rows[i]);
			assertEquals(pages[i].getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
