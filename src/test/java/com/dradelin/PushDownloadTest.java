/*
 * Exercises the push receiver, the push and web pages and the download service against a real HTTP
 * server started for each test on a free local port. Tests put bodies into files by path, fire
 * broadcasts through push(), and read the next started activity or service from the shadow
 * application. They run DownloadFileService with runService(), which waits on real threads until
 * the service stops itself. serve() records every Range header so the resume tests can check what
 * the client asked for, and some paths break the connection on purpose. tearDown stops the server
 * and restores the database download url that one test replaces.
 */
package com.dradelin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dradelin.bean.CityBean;
import com.dradelin.broadcast.JPushNotificationReceiver;
import com.dradelin.callback.MyWebViewDownLoadListener;
import com.dradelin.constants.AppData;
import com.dradelin.conveyhelper.MainActivity;
import com.dradelin.conveyhelper.PagePush;
import com.dradelin.conveyhelper.PageWebView;
import com.dradelin.conveyhelper.R;
import com.dradelin.db.manager.CityInfoManager;
import com.dradelin.db.manager.DBSmsManager;
import com.dradelin.service.DownloadFileService;
import com.dradelin.util.AppUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Push broadcasts, PagePush, PageWebView and DownloadFileService, against a small HTTP
 * server on 127.0.0.1 that serves slowly (four parts) and honours Range.
 */
@RunWith(RobolectricTestRunner.class)
public class PushDownloadTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Bodies keyed by request path; they are read on the server's pool threads while tests write
	 * them, hence the concurrent map.
	 */
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/**
	 * Every Range header received, in arrival order; written on server threads and read by the
	 * test thread.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private String base;
	private String databaseUrl;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool, so slow answers that park between parts don't hold up other requests,
		// such as the two picture loads.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The phone has free space.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Saved so tearDown can restore the static url that the sms test overwrites.
		databaseUrl = AppData.DATABASE_DOWNLOAD_URL;
	}

	@After
	public void tearDown() {
		AppData.DATABASE_DOWNLOAD_URL = databaseUrl;
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] body = files.get(ex.getRequestURI().getPath());
		if (body == null) {
			// A length of -1 means no body, so the client sees a bare 404.
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0, to = body.length - 1;
		if (range != null) {
			ranges.add(range);
			// For example, "bytes=7000-20000" on a 20000-byte body gives from = 7000 and to =
			// min(19999, 20000) = 19999.
			String[] r = range.substring("bytes=".length()).split("-");
			from = Integer.parseInt(r[0]);
			to = Math.min(to, Integer.parseInt(r[1]));
			// Must be added before sendResponseHeaders, which sends the headers as they stand at
			// that moment.
			ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
		}
		// The connection breaks after the first part: for "/cut…" sent chunked, for "/short…" a Range answer.
		String path = ex.getRequestURI().getPath();
		boolean chunked = path.startsWith("/cut"), breaks = chunked || path.startsWith("/short") && range != null;
		// A length of 0 makes the answer chunked; otherwise the exact byte count is sent, 13000 in
		// the example above.
		ex.sendResponseHeaders(range == null ? 200 : 206, chunked ? 0 : to + 1 - from);
		OutputStream out = ex.getResponseBody();
		// A quarter of the length, rounded up: (13000 + 3) / 4 = 3250, so there are at most four
		// writes; a whole 20000-byte body goes as four 5000-byte parts.
		int part = (to + 4 - from) / 4;
		for (int i = from; i <= to; i += part) {
			out.write(body, i, Math.min(part, to + 1 - i));
			out.flush();
			if (breaks) {
				// Thrown after the first part, so the answer ends short of its announced length,
				// or as a chunked body that is never terminated.
				throw new IOException("connection broken");
			}
			// Parking 0.4 s between parts stretches a full download to about 1.6 s, so the
			// progress notification stays up while runService polls.
			LockSupport.parkNanos(400_000_000L);
		}
		ex.close();
	}

	private void push(String action, String extra) {
		// The category is the app's own package, so the manifest filter that the lookup below goes
		// through can match.
		Intent push = new Intent(action).addCategory(app.getPackageName());
		push.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "message");
		push.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "registration");
		// As the system delivers it: to the receiver the manifest names, a new instance each time.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(push, 0);
		// Exactly one receiver must match, so the manifest's filter is checked as well as the
		// receiver's code.
		assertEquals(1, receivers.size());
		try {
			((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, push);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// Runs whatever the receiver posted to the main thread before the test inspects started
		// activities.
		shadowOf(getMainLooper()).idle();
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Twenty seconds covers the slowest download here, and polling every 20 ms ends the wait
		// soon after the condition holds.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the started DownloadFileService as the system does (onStartCommand, onHandleIntent on
	 * its worker thread, destroyed once that returns); gives the notification seen meanwhile.
	 */
	private Notification runService(Intent started) throws InterruptedException {
		ServiceController<DownloadFileService> service = Robolectric
				.buildService(DownloadFileService.class, started).create().startCommand(0, 1);
		int id = started.getIntExtra("notificationId", 0);
		Notification[] shown = new Notification[1];
		waitUntil(() -> {
			// The first notification seen is kept, since it is cancelled once the download ends.
			shown[0] = shown[0] != null ? shown[0] : shadowOf(notifications()).getNotification(id);
			return shadowOf(service.get()).isStoppedBySelf();
		});
		// Posted main-thread work, such as opening the installer, runs before destroy.
		shadowOf(getMainLooper()).idle();
		service.destroy();
		return shown[0];
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Intent nextDownload() {
		Intent started = shadowOf(app).getNextStartedService();
		// Fails if the app started any other service first.
		assertEquals(DownloadFileService.class.getName(), started.getComponent().getClassName());
		return started;
	}

	private void assertInstallerOpened(String apk) {
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk, installer.getData().getPath());
	}

	private static byte[] bytes(int length) {
		byte[] b = new byte[length];
		// Seeded by the length, so two calls with the same length give the same bytes.
		new Random(length).nextBytes(b);
		return b;
	}

	private static byte[] png() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A real 8x8 PNG, so the page's image decoding gets valid data.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	@Test
	public void otherPushesOpenNothingOrMainActivity() {
		// A message without "what", a registration and a received but unopened notification must
		// all start no activity.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"url\":\"http://g/a.apk\"}");
		push(JPushInterface.ACTION_REGISTRATION_ID, null);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"what\":1,\"url\":\"http://g/\"}");
		assertNull(shadowOf(app).getNextStartedActivity());

		// With what 3, an opened notification leads to MainActivity.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"what\":3}");
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openedNotificationWithoutExtrasOpensMainActivity() {
		// No extras at all, and the receiver is created directly rather than found through the
		// manifest.
		new JPushNotificationReceiver().onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pagePushShowsPicturesAndATapDownloadsTheGameWithItsNotification() throws Exception {
		byte[] game = bytes(20000);
		files.put("/a.png", png());
		files.put("/b.png", png());
		files.put("/game.apk", game);
		// url and picUrl each hold a comma-separated list, and what 7 on a plain message opens
		// PagePush.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"what\":7,\"url\":\"" + base + "/game.apk," + base
				+ "/other.apk\",\"picUrl\":\"" + base + "/a.png," + base + "/b.png\"}");
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(PagePush.class.getName(), opened.getComponent().getClassName());
		PagePush page = Robolectric.buildActivity(PagePush.class, opened).setup().get();
		ViewFlow flow = page.findViewById(R.id.viewflow);
		ImageView first = (ImageView) flow.getChildAt(0);
		ImageView second = (ImageView) flow.getChildAt(1);
		// The pictures arrive from the server asynchronously, so the looper is idled on every poll
		// until both views have a drawable.
		waitUntil(() -> {
			shadowOf(getMainLooper()).idle();
			return first.getDrawable() != null && second.getDrawable() != null;
		});
		assertEquals(2, ((CircleFlowIndicator) page.findViewById(R.id.viewflowindic)).getCount());

		// The first picture stands for the first url, game.apk.
		first.performClick();
		Intent started = nextDownload();
		assertEquals(base + "/game.apk", started.getStringExtra("url"));
		String apk = started.getStringExtra("savePath");
		Notification shown = runService(started);
		// All 20000 bytes arrived intact in the file the intent named.
		assertArrayEquals(game, Files.readAllBytes(new File(apk).toPath()));
		assertInstallerOpened(apk);
		// The progress notification was up while downloading and showed a percentage; it is gone now.
		assertNotNull(shown);
		TextView percent = shown.contentView.apply(app, null).findViewById(R.id.notify_percent_txt);
		// A positive whole percentage such as "25%"; "0%" would not match.
		assertTrue(percent.getText().toString(), percent.getText().toString().matches("[1-9][0-9]*%"));
		assertEquals(0, shadowOf(notifications()).size());

		page.findViewById(R.id.iv_close).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void openedWebNotificationShowsPageWhoseDownloadLinkStartsTheService() {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"what\":1,\"url\":\"" + base + "/page.html\"}");
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(PageWebView.class.getName(), opened.getComponent().getClassName());
		PageWebView page = Robolectric.buildActivity(PageWebView.class, opened).setup().get();
		// The page's WebView is the content view's first child.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(base + "/page.html", shadowOf(web).getLastLoadedUrl());

		// Calls the listener the page installed, as the WebView would for a download link.
		shadowOf(web).getDownloadListener().onDownloadStart(base + "/game.apk", "agent",
				"attachment", "application/vnd.android.package-archive", 20000);
		Intent started = nextDownload();
		assertEquals(base + "/game.apk", started.getStringExtra("url"));
		assertTrue(started.getStringExtra("savePath").endsWith("/game.apk"));
	}

	@Test
	public void webDownloadLinkWithQueryOrEndingSlashSavesUnderItsName() {
		MyWebViewDownLoadListener listener = new MyWebViewDownLoadListener(app);
		// The query is dropped from the saved name.
		listener.onDownloadStart(base + "/game.apk?from=push", "agent", "attachment", "application/vnd.android.package-archive", 20000);
		assertTrue(nextDownload().getStringExtra("savePath").endsWith("/game.apk"));
		// The trailing slash is dropped, and the last segment, "games", names the file.
		listener.onDownloadStart(base + "/games/", "agent", "attachment", "application/octet-stream", 20000);
		assertTrue(nextDownload().getStringExtra("savePath").endsWith("/games"));
	}

	@Test
	public void brokenOffDownloadsFreeTheirPlaceInTheQueue() throws Exception {
		byte[] game = bytes(20000);
		files.put("/cut.apk", game);
		files.put("/short.apk", game);
		files.put("/game.apk", game);
		// Three downloads break off, then three resumed ones end early; the queue holds three.
		for (int i = 0; i < 6; i++) {
			AppUtil.downLoad(base + (i < 3 ? "/cut.apk" : "/short.apk"), app);
			Intent started = nextDownload();
			File apk = new File(started.getStringExtra("savePath"));
			// Deleted so each round starts from what the test writes, not from the previous
			// round's leftovers.
			apk.delete();
			if (i >= 3) {
				// A 7000-byte partial file makes the service resume with a Range request, which
				// /short answers and then breaks off.
				Files.write(apk.toPath(), Arrays.copyOf(game, 7000));
			}
			runService(started);
		}
		// This seventh download must complete, which needs the six broken ones to have left the
		// queue.
		AppUtil.downLoad(base + "/game.apk", app);
		Intent started = nextDownload();
		runService(started);
		assertArrayEquals(game, Files.readAllBytes(new File(started.getStringExtra("savePath")).toPath()));
	}

	@Test
	public void brokenOffDownloadResumesByRange() throws Exception {
		byte[] game = bytes(20000);
		files.put("/resume.apk", game);
		AppUtil.downLoad(base + "/resume.apk", app);
		Intent started = nextDownload();
		String apk = started.getStringExtra("savePath");
		// What an earlier, broken-off download left.
		Files.write(new File(apk).toPath(), Arrays.copyOf(game, 7000));

		runService(started);
		// A single request, starting where the partial file ends; serve() clamps its end of 20000
		// to the last byte, 19999.
		assertEquals(Arrays.asList("bytes=7000-20000"), ranges);
		assertArrayEquals(game, Files.readAllBytes(new File(apk).toPath()));
		assertInstallerOpened(apk);
	}

	@Test
	public void missingFileOnServerLeavesNothingAndStopsTheService() throws Exception {
		AppUtil.downLoad(base + "/missing.apk", app);
		Intent started = nextDownload();
		runService(started);
		// The 404 must not leave an empty or partial file behind.
		assertFalse(new File(started.getStringExtra("savePath")).exists());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, shadowOf(notifications()).size());
		// The service also asks to be stopped.
		assertEquals(DownloadFileService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void smsDatabaseRefreshReplacesSmsDbForTheNextCityList() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The first launch starts its own services; draining them here leaves only the second
		// launch's services for the search below.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		// The new file: the shipped sms.db with one more city.
		File fresh = new File(app.getCacheDir(), "fresh.db");
		Files.copy(app.getResources().openRawResource(R.raw.sms), fresh.toPath());
		// Opened read-write on the copy, so the shipped resource stays as it is.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(fresh.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("insert into t_city (provinceCode, cityCode, cityName) values (440000, 440600, '佛山')");
		db.close();
		files.put("/sms.db", Files.readAllBytes(fresh.toPath()));
		// Points the app's static download url at the local server; tearDown restores it.
		AppData.DATABASE_DOWNLOAD_URL = base + "/sms.db";

		// Sixteen days later the app starts again.
		app.getSharedPreferences("log", Context.MODE_PRIVATE).edit()
				.putLong("database_download_time", System.currentTimeMillis() - 16L * 24 * 3600 * 1000).commit();
		// This second launch, with the stored download time set back, is what makes MainActivity
		// fetch the database.
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!DownloadFileService.class.getName().equals(started.getComponent().getClassName()));
		assertEquals(AppData.DATABASE_DOWNLOAD_URL, started.getStringExtra("url"));
		runService(started);

		// Re-initialised after the download, so the city query reads the replaced file.
		DBSmsManager.init(app);
		ArrayList<CityBean> cities = new ArrayList<>();
		CityInfoManager.getCitiesByProvinceCode(440000, cities);
		// This city exists only in the downloaded copy, so finding it shows that sms.db was
		// replaced.
		assertTrue(cities.stream().anyMatch(city -> "佛山".equals(city.cityName)));
	}
}
