/*
 * Exercises calibration of the flow left by SMS. PageSetting and PageMonitor send an operator
 * query chosen from the saved city and operator. The reply arrives either as a received-SMS
 * broadcast or as a new inbox row, and SmsTextUtil parses it into ConfigController. The tests
 * reuse SettingsTest's helpers to make a user's choices, build a real SMS-DELIVER PDU for the
 * broadcast path, and register Inbox as the sms provider for the observer path. Manifest receivers
 * are invoked by hand through deliver. Before each test the preferences SmsTextUtil caches in a
 * static and the last sent SMS are reset; after each test the SMS database is closed.
 */
package com.dradelin;

import static com.dradelin.SettingsTest.MB;
import static com.dradelin.SettingsTest.app;
import static com.dradelin.SettingsTest.chooseCity;
import static com.dradelin.SettingsTest.click;
import static com.dradelin.SettingsTest.enterPackage;
import static com.dradelin.SettingsTest.log;
import static com.dradelin.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.dradelin.conveyhelper.PageMonitor;
import com.dradelin.conveyhelper.PageSetting;
import com.dradelin.conveyhelper.R;
import com.dradelin.db.manager.DBSmsManager;
import com.dradelin.service.MonitorService;
import com.dradelin.service.SmsBroadcastService;
import com.dradelin.util.ConfigController;
import com.dradelin.util.SmsTextUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Calibrating by SMS, the operator's reply (broadcast and inbox) and the daily alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsCalibrationTest {

	/**
	 * One reply that holds both the flow left, 300 MB, and the flow used, 200 MB. Several tests
	 * reuse it.
	 */
	static final String REPLY = "尊敬的客户，您本月剩余流量300.00MB，已使用流量200.00MB。";

	/** The SMS inbox of the run: rows newest first; an insert notifies as the system's provider does. */
	public static class Inbox extends ContentProvider {
		/**
		 * Rows in insertion order, each one {address, body}.
		 */
		final List<String[]> rows = new ArrayList<>();
		@Override public boolean onCreate() { return true; }
		/**
		 * Returns every row, newest first, whatever the selection. _id is the 1-based insertion
		 * index, so the latest insert has the largest _id and comes first.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "address", "body" });
			for (int i = rows.size() - 1; i >= 0; i--) {
				c.addRow(new Object[] { i + 1, rows.get(i)[0], rows.get(i)[1] });
			}
			return c;
		}
		@Override public Uri insert(Uri uri, ContentValues values) {
			rows.add(new String[] { values.getAsString("address"), values.getAsString("body") });
			// Notifying the uri is what wakes a ContentObserver registered on the inbox.
			getContext().getContentResolver().notifyChange(uri, null);
			// The returned uri ends with the new row's _id, which is the new row count.
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A GSM SMS-DELIVER PDU in UCS-2, as the radio hands it over. */
	static byte[] pdu(String from, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0x00, 0x04, (byte) from.length(), (byte) 0x81 }, 0, 4);
		// Odd-length numbers are padded with F so that the digits fill whole bytes.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each digit pair is written swapped, low nibble first. For example, "12345" becomes
			// "12345F" and is written as 0x21, 0x43, 0xF5.
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		out.write(new byte[] { 0x00, 0x08, 0x42, 0x10, 0x21, 0x21, 0x00, 0x00, 0x23 }, 0, 9);
		// The body is UTF-16 big-endian, two bytes per character, preceded by its byte length in a
		// single byte. A body must therefore stay within 127 characters (254 bytes).
		byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
		out.write(ud.length);
		out.write(ud, 0, ud.length);
		return out.toByteArray();
	}

	/**
	 * Returns null when nothing was sent since the reset in newProcess.
	 */
	static ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/**
	 * Hands the intent to the receivers the manifest names for it, as the system does; Robolectric
	 * registers no manifest receivers when the manifest comes only inside the resources apk.
	 */
	static void deliver(Intent intent) throws Exception {
		List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one receiver must be declared for the action. It is created by reflection and
		// called directly.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app(), intent);
		// Then the work it posted to the main looper runs.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A new process: SmsTextUtil keeps the "log" it first saw in a static; the SMS record is per run. */
	@Before
	public void newProcess() throws Exception {
		Field spLog = SmsTextUtil.class.getDeclaredField("spLog");
		spLog.setAccessible(true);
		// Clearing the static makes SmsTextUtil fetch the preferences again from this test's
		// application instead of keeping an earlier test's.
		spLog.set(null, null);
		// Ensures that lastSms() returns only what this test sent.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@After
	public void closeSmsDb() {
		DBSmsManager.closeDataBase();
	}

	@Test
	public void calibrateSendsTheQueryOfTheChosenCityAndOperator() throws Exception {
		// Selects the fourth province, its second city and the fifth operator entry. The query's
		// number and text come from this pair.
		chooseCity(3, 1, 4);
		enterPackage("500", "5");
		// Calibrating needs a package as well as the city, so both are saved first.
		click(Robolectric.buildActivity(PageSetting.class).setup().get(), R.id.btnAdjustFlowrate);
		// Destination and text are joined so that one assertion checks both.
		assertEquals("10001 108", lastSms().getDestinationAddress() + " " + lastSms().getText());
		assertEquals("流量查询短信已发送,请稍候", ShadowToast.getTextOfLatestToast());
		// isDefault 0 makes the reply parse with the stored keywords for left, total and used. The
		// fallbacks 1 and null would fail this assertion if nothing had been stored.
		assertEquals("0 剩余流量 总流量 已使用", log().getInt("isDefault", 1) + " " + log().getString("keyLeft", null) + " "
				+ log().getString("keyTotal", null) + " " + log().getString("keyUsed", null));
	}

	@Test
	public void calibrateNeedsTheSettingsAndAKnownQuery() {
		PageMonitor monitor = Robolectric.buildActivity(PageMonitor.class).setup().get();
		click(monitor, R.id.btn_adjust_flowrate);
		assertEquals("您还没有进行套餐设置,请您先设置", ShadowToast.getTextOfLatestToast());
		// Without a package, the monitor page sends the user to PageSetting and no SMS is sent.
		assertEquals(PageSetting.class.getName(), shadowOf(monitor).getNextStartedActivity().getComponent().getClassName());
		assertNull(lastSms());

		enterPackage("500", "5");
		// A package is saved, but the city code has no query entry, so calibration is reported as
		// unsupported.
		log().edit().putInt("cityCode", 999999).putInt("operatorCode", 10000).commit();
		click(Robolectric.buildActivity(PageMonitor.class).setup().get(), R.id.btn_adjust_flowrate);
		assertEquals("暂不支持该地区运营商的流量查询", ShadowToast.getTextOfLatestToast());
		assertNull(lastSms());
	}

	@Test
	public void replyReceivedBySmsSetsFlowLeftAndPackageShownOnSetting() throws Exception {
		// A 1000 MB package, which is larger than the reply's total.
		enterPackage("1000", "5");
		// The format "3gpp" selects GSM PDU parsing in the platform's SmsMessage.
		deliver(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu("10086", REPLY) }).putExtra("format", "3gpp"));
		ConfigController cc = app().getConfigController();
		assertEquals(300 * MB, cc.getDataLeft());
		// 300 left plus 200 used gives a 500 MB total, which replaces the 1000 MB package.
		assertEquals(500 * MB, cc.getDataAmount());
		PageSetting setting = Robolectric.buildActivity(PageSetting.class).setup().get();
		// The left-flow row is checked only after MonitorService is created and the looper is
		// drained.
		Robolectric.buildService(MonitorService.class).create();
		idle();
		assertEquals("500M  5日", text(setting, R.id.tvPackageSettleday));
		assertEquals("300.00 M", text(setting, R.id.tvLeftData));
	}

	@Test
	public void replyInTheInboxIsReadWhileSmsBroadcastServiceRuns() {
		Inbox inbox = Robolectric.buildContentProvider(Inbox.class).create("sms").get();
		// An older row is already present before the service starts.
		inbox.rows.add(new String[] { "10086", "您好" });
		// Creating the service registers its inbox observer.
		ServiceController<SmsBroadcastService> service = Robolectric.buildService(SmsBroadcastService.class).create();
		ContentValues reply = new ContentValues();
		reply.put("address", "10086");
		reply.put("body", REPLY);
		// The insert notifies the observer, which reads the newest row and parses it to 300 MB
		// left and a 500 MB total.
		app().getContentResolver().insert(Uri.parse("content://sms/inbox"), reply);
		idle();
		assertEquals(300 * MB, app().getConfigController().getDataLeft());
		assertEquals(500 * MB, app().getConfigController().getDataAmount());

		service.destroy();
		reply.put("body", "您本月剩余流量100MB。");
		app().getContentResolver().insert(Uri.parse("content://sms/inbox"), reply);
		idle();
		// After destroy the observer is gone, so the 100 MB reply leaves the value at 300 MB.
		assertEquals(300 * MB, app().getConfigController().getDataLeft());
	}

	/** A later change of the inbox, such as the reply being marked read, reads no reply again. */
	@Test
	public void replyInTheInboxIsReadOnce() {
		Robolectric.buildContentProvider(Inbox.class).create("sms");
		Robolectric.buildService(SmsBroadcastService.class).create();
		ContentValues reply = new ContentValues();
		reply.put("address", "10086");
		reply.put("body", REPLY);
		Uri inbox = Uri.parse("content://sms/inbox");
		app().getContentResolver().insert(inbox, reply);
		idle();
		app().getConfigController().setDataLeft(100 * MB);
		// A second change notification arrives with the same newest row. The 100 MB set just above
		// is not overwritten.
		app().getContentResolver().notifyChange(inbox, null);
		idle();
		assertEquals(100 * MB, app().getConfigController().getDataLeft());
	}

	/** A copy of sms.db that breaks off (storage full) leaves no file, so the next start copies it whole. */
	@Test
	public void brokenCopyOfTheSmsDbIsMadeAgain() {
		// Resources whose raw stream yields zero bytes and then fails, as a full disk would.
		Context full = new ContextWrapper(app()) {
			@Override public Resources getResources() {
				return new Resources(app().getAssets(), null, null) {
					@Override public InputStream openRawResource(int id) {
						return new InputStream() {
							int n;
							@Override public int read() throws IOException {
								// n++ > 2048 is first true on the 2050th call, so 2049 zero bytes
								// are read before the IOException.
								if (n++ > 2048) throw new IOException("No space left on device");
								return 0;
							}
						};
					}
				};
			}
		};
		// The first init copies from the failing stream and breaks off partway.
		DBSmsManager.init(full);
		// The second init uses the real resources. The query finding the city shows that the file
		// was copied whole rather than left truncated.
		DBSmsManager.init(app());
		assertEquals(1, DBSmsManager.query("t_city", null, "cityName=?", new String[] { "深圳" }, null).getCount());
	}

	@Test
	public void autoCalibrateSwitchSetsTheDailyAlarmThatSendsTheQuery() throws Exception {
		// Selects the first entry in all three lists.
		chooseCity(0, 0, 0);
		Robolectric.buildService(MonitorService.class).create();
		PageSetting setting = Robolectric.buildActivity(PageSetting.class).setup().get();
		// Turning the switch on saves isAutoAdjust and schedules a repeating alarm.
		click(setting, R.id.ivAutoAdjustFlowrate);
		assertTrue(log().getBoolean("isAutoAdjust", false));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm repeats once a day, and its PendingIntent carries
		// PageSetting.action_every_day.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(PageSetting.action_every_day, shadowOf(alarm.operation).getSavedIntent().getAction());

		DBSmsManager.closeDataBase();
		// The PendingIntent's saved intent goes to its manifest receiver, which sends the query
		// for the chosen city and operator.
		deliver(shadowOf(alarm.operation).getSavedIntent());
		assertEquals("10086 CXLL", lastSms().getDestinationAddress() + " " + lastSms().getText());

		// A second tap turns auto calibration off and cancels the alarm.
		click(setting, R.id.ivAutoAdjustFlowrate);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	/** SmsTextUtil.saveInterceptContent's branches: {isDefault, keyLeft, keyTotal, keyUsed, package MB, reply, left MB, package MB after}. */
	@Test
	public void replyParserBranches() {
		// Worked cases: 1.5 GB left gives 1536 MB under a 2048 MB package. 1 GB left over a 500 MB
		// package raises the package to 1024 MB. A 1 GB total with 300 MB used gives 1024 − 300 =
		// 724 MB left. 51200 KB / 1024 = 50 MB, using the stored keys. With keyLeft empty, 1024 −
		// 24 = 1000 MB. A reply with no amount changes nothing.
		Object[][] cases = {
				{ 1, null, null, null, 2048L, "您本月剩余流量1.5GB，请合理使用。", 1536f, 2048f },
				{ 1, null, null, null, 500L, "您本月剩余流量1GB。", 1024f, 1024f },
				{ 1, null, null, null, 500L, "本月总流量1GB，已使用流量300MB。", 724f, 1024f },
				{ 0, "剩余流量", "总流量", "已使用", 1024L, "已使用流量200MB，剩余流量51200KB。", 50f, 1024f },
				{ 0, "", "套餐内流量", "已用", 500L, "套餐内流量1024MB，已用流量24MB。", 1000f, 1024f },
				{ 1, null, null, null, 500L, "您的剩余流量不足，请及时充值。", 500f, 500f },
		};
		ConfigController cc = app().getConfigController();
		for (Object[] c : cases) {
			log().edit().putInt("isDefault", (Integer) c[0]).putString("keyLeft", (String) c[1])
					.putString("keyTotal", (String) c[2]).putString("keyUsed", (String) c[3]).commit();
			// Package and left are both reset to the case's package before each parse, so one case
			// cannot leak into the next.
			cc.setDataAmount((Long) c[4] * MB);
			cc.setDataLeft((Long) c[4] * MB);
			SmsTextUtil.saveInterceptContent(app(), "10086", (String) c[5]);
			// Values are compared in MB within 0.01, and the reply text is used as the assertion
			// message.
			assertEquals((String) c[5], (Float) c[6], cc.getDataLeft() / (float) MB, 0.01f);
			assertEquals((String) c[5], (Float) c[7], cc.getDataAmount() / (float) MB, 0.01f);
		}
	}
}
