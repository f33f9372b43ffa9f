/*
 * Drives the hotspot transfer flows of PageSend and PageReceive over loopback sockets. The test
 * binds the message port itself, sends the other phone's messages through SocketUtil, runs
 * ReceiveMessageItemThread on them, and reads each line a page sends with capture. Helpers set the
 * page's own address in userIP, fake scan results and connectivity changes through Robolectric's
 * Wi-Fi and broadcast shadows, and finish a page by signalling that its earlier network is back.
 * Every page built by start is destroyed after the test, along with the socket server, the user
 * table and AP_STATE, so no receiver or server carries over.
 */
package com.dradelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradelin.bean.AppInfoBean;
import com.dradelin.bean.PictureBean;
import com.dradelin.bean.UserBean;
import com.dradelin.constants.AppData;
import com.dradelin.convey.ReceiveMessageItemThread;
import com.dradelin.conveyhelper.PageApps;
import com.dradelin.conveyhelper.PageMedias;
import com.dradelin.conveyhelper.PagePhotos;
import com.dradelin.conveyhelper.PageReceive;
import com.dradelin.conveyhelper.PageSend;
import com.dradelin.conveyhelper.R;
import com.dradelin.db.manager.UserManager;
import com.dradelin.util.FileUtil;
import com.dradelin.util.SocketUtil;
import com.dradelin.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Transfer on 127.0.0.1. Both phones in one JVM would share one server, one user table and one
 * "userIP": so each flow has one page under test, with its own address in "userIP", and the test
 * is the other phone at 127.0.0.1. The test holds the message port: it reads what the page sends,
 * and hands what the other phone sends to ReceiveMessageItemThread, as the page's server would.
 * Scan results, the ARP table and the network join are the host's part.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	/**
	 * Each page is told it is SENDER_IP or RECEIVER_IP, while every socket actually connects to
	 * LOCAL.
	 */
	static final String LOCAL = "127.0.0.1", SENDER_IP = "192.168.43.1", RECEIVER_IP = "192.168.43.100";
	/** The receiver's request, as MyThread writes it: ip, mac, name, model, head icon. */
	static final String REQUEST = "request:127.0.0.1,02:00:00:00:00:02,Recv,Pixel 8,2130837543";
	/** Held until the send test: the file server, once bound, keeps the page that started it. */
	static ServerSocket filePort;
	/**
	 * The message port, bound anew for each test. Both deliver and capture accept connections on
	 * it.
	 */
	ServerSocket air;
	/**
	 * Every controller built by start, so that freePortsAndPages can destroy them all.
	 */
	final ArrayList<ActivityController<?>> started = new ArrayList<>();

	/** The media store of the run: each image file, as the scanner would list it. */
	public static class Images extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(columns);
			// The first selection argument is taken as a file path. With no argument, or no such
			// file, the cursor is empty.
			File f = new File(args == null ? "" : args[0]);
			if (!f.isFile()) return rows;
			MatrixCursor.RowBuilder row = rows.newRow();
			// Each requested column gets the file name for _display_name, the path for _data, and
			// the file length otherwise.
			for (String column : columns) row.add(column.equals("_display_name") ? f.getName() : column.equals("_data") ? f.getPath() : f.length());
			return rows;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void holdPorts() throws Exception {
		// Bound once per run and held until sendWritesCheckedPhotosAndApkUnderTheirFolders closes
		// it for the receiving page's file server.
		if (filePort == null) filePort = bind(64444);
		// bind also sets a 10 s accept timeout.
		air = bind(64355);
	}

	@After
	public void freePortsAndPages() throws Exception {
		air.close();
		// Stops the page's socket server before the next test binds the ports again.
		SocketUtil.stopSocketServer();
		// No later connectivity change may send a request to the host's own neighbours (MyThread).
		SocketUtil.AP_STATE = -1;
		// The user table lives outside the pages, so it is emptied for the next test.
		UserManager.deleteAllUser();
		// Destroys every page so that none of their receivers hears the next test.
		for (ActivityController<?> page : started) close(page.get());
	}

	@Test
	public void senderWaitsWithItsHotspotAndServer() throws Exception {
		air.close(); // here the sender's own server takes the message port
		PageSend send = sender();
		assertTrue(send.findViewById(R.id.linearLayout_send_waitting).isShown());
		assertFalse(send.findViewById(R.id.linearLayout_sending).isShown());
		assertEquals("正在等待接收方连接......", text(send.findViewById(R.id.tv_sending_tips)));
		assertFalse(wifi().isWifiEnabled()); // Wi-Fi gives way to the hotspot
		// Retries until the sender's own server accepts. A refused connection returns null, and
		// waitFor tries again.
		String reply = waitFor(() -> {
			try (Socket s = new Socket(LOCAL, 64355)) {
				new PrintWriter(s.getOutputStream(), true).println("hello");
				return line(s);
			} catch (ConnectException e) {
				return null; // not listening yet
			}
		});
		// The server answers with its own prefix followed by the echoed line.
		assertTrue(reply, reply.endsWith("content is : hello"));
	}

	@Test
	public void receiverListsSenderHotspotsAndJoinsOne() throws Exception {
		PageReceive receive = receiver();
		Dialog list = ShadowDialog.getLatestDialog();
		// Three scan results go in; the list keeps the two named as senders and shows each one's
		// model.
		ListView hotspots = scan("idian_Tom_m_MI 2", "HomeWifi", "idian_Ann_m_SM_G900");
		assertEquals(2, hotspots.getCount());
		assertEquals("手机型号: MI 2", text(hotspots.getAdapter().getView(0, null, hotspots)));
		assertEquals("手机型号: SM_G900", text(hotspots.getAdapter().getView(1, null, hotspots)));

		// Choosing the second hotspot adds a network with the quoted SSID and the preset key, then
		// enables it.
		hotspots.performItemClick(hotspots.getAdapter().getView(1, null, hotspots), 1, 1);
		WifiConfiguration joined = wifi().getConfiguredNetworks().get(0);
		assertEquals("\"idian_Ann_m_SM_G900\"", joined.SSID);
		assertEquals("\"myconvey\"", joined.preSharedKey);
		assertEquals(joined.networkId, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
		assertTrue(ShadowToast.showedToast("已经向SM_G900发出连接请求!"));
		assertEquals(1, SocketUtil.AP_STATE); // the connectivity change now sends the request (MyThread)
		// The hotspot dialog closes once a hotspot has been chosen.
		assertFalse(list.isShowing());
	}

	@Test
	public void requestOpensDialogAndAgreeShowsThePeerOnBothSides() throws Exception {
		PageSend send = sender();
		// REQUEST opens the agree dialog, which shows the requester's model.
		deliver(send, REQUEST);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("手机型号: Pixel 8", text(ask.findViewById(R.id.tv_model)));
		ask.findViewById(R.id.btn_agree).performClick();
		// Agreeing sends ip_data with the sender's address, IMEI, nickname and model, the last two
		// both being Build.MODEL here.
		String ipData = capture();
		idle();
		assertEquals("ip_data:" + SENDER_IP + "&" + UserUtil.getUserIMEI(send) + "&" + Build.MODEL + "&" + Build.MODEL, ipData);
		assertTrue(send.findViewById(R.id.linearLayout_sending).isShown());
		assertPeers(PageSend.userListChange, LOCAL + " Recv");
		assertEquals("Pixel 8", UserManager.getUserModelByIp(LOCAL));

		PageReceive receive = receiver();
		// The same ip_data, delivered to a receiver, switches it to receiving and adds the sender
		// under SENDER_IP.
		deliver(receive, ipData);
		assertTrue(receive.findViewById(R.id.ll_receive_receiving).isShown());
		assertPeers(PageReceive.userListChange, SENDER_IP + " " + Build.MODEL);
		assertEquals(Build.MODEL, UserManager.getUserModelByIp(SENDER_IP));
	}

	@Test
	public void refuseTellsTheReceiverWhichLeaves() throws Exception {
		PageSend send = sender();
		deliver(send, REQUEST);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_refuse).performClick();
		// Refusing sends refuse with the requester's address, and the page returns to waiting.
		assertEquals("refuse:" + LOCAL, capture());
		idle();
		assertTrue(send.findViewById(R.id.linearLayout_send_waitting).isShown());

		PageReceive receive = receiver();
		// The receiver joins first, so the refuse message reaches a page that has already joined.
		join(receive);
		deliver(receive, "refuse:" + LOCAL);
		assertEquals("对方拒绝了连接申请.", ShadowToast.getTextOfLatestToast());
		// The receiver answers with c_disconnect and then waits for its earlier network.
		assertTrue(capture().startsWith("c_disconnect:"));
		networkBack(receive);
	}

	@Test
	public void ipDataListsEveryOtherPeerWithNameAndModel() throws Exception {
		PageSend send = sender();
		// With two peers stored, the message for LOCAL lists the other peer and then the sender
		// itself. Entries are comma-separated, and each has fields ip&mac&name&model.
		UserManager.inserUser(LOCAL, "02:00:00:00:00:02", "Recv", "Pixel 8");
		UserManager.inserUser("192.168.43.7", "02:00:00:00:00:07", "Bob", "SM-G900");
		String toLocal = SocketUtil.getConnectedIPMessage(send, SocketUtil.getSocketIpList(), LOCAL);
		assertEquals("192.168.43.7&02:00:00:00:00:07&Bob&SM-G900," + SENDER_IP + "&" + UserUtil.getUserIMEI(send)
				+ "&" + Build.MODEL + "&" + Build.MODEL, toLocal);

		deliver(receiver(), "ip_data:" + toLocal);
		// The receiver adds each entry in the order received.
		assertPeers(PageReceive.userListChange, "192.168.43.7 Bob", SENDER_IP + " " + Build.MODEL);
		assertEquals("SM-G900", UserManager.getUserModelByIp("192.168.43.7"));
	}

	@Test
	public void shortRequestsAndUnknownMessagesChangeNothing() throws Exception {
		PageSend send = sender();
		// A four-field request, a three-field request and an unknown prefix, all with fewer fields
		// than REQUEST's five or a different prefix, open no dialog and add no user.
		deliver(send, "request:1,2,3,4");
		deliver(send, "request:127.0.0.1,02:00:00:00:00:02,Recv");
		deliver(send, "hello:127.0.0.1,02:00:00:00:00:02,Recv,Pixel 8");
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(UserManager.getSocketIpList().isEmpty());
		assertTrue(send.findViewById(R.id.linearLayout_send_waitting).isShown());
	}

	@Test
	public void sendWritesCheckedPhotosAndApkUnderTheirFolders() throws Exception {
		filePort.close(); // from here on the receiving page's own file server holds the port
		// Images answers the media store queries for the files written below.
		Robolectric.buildContentProvider(Images.class).create(MediaStore.AUTHORITY);
		// Random bytes of known sizes, so each copy can be compared byte for byte.
		byte[] photo1 = file(AppData.cameraDir + "/IMG_T1.jpg", 700), photo2 = file(AppData.cameraDir + "/IMG_T2.jpg", 900);
		byte[] photo3 = file(AppData.cameraDir + "/IMG_T3", 500); // a name without an extension
		byte[] apk = file(AppData.sdCardDir + "/Download/notes.apk", 1000);
		PageReceive receive = receiver();
		PageSend send = sender();
		connect(send);

		ListView camera = list(start(PagePhotos.class), 0);
		tap(camera, "IMG_T1.jpg");
		tap(camera, "IMG_T2.jpg");
		tap(camera, "IMG_T3");
		ListView downloaded = list(start(PageApps.class), 1);
		tap(downloaded, "notes");

		// With the photo radio chosen, only the photo send button shows.
		send.findViewById(R.id.rb_photo).performClick();
		assertTrue(send.findViewById(R.id.btn_sendPhoto).isShown());
		assertFalse(send.findViewById(R.id.btn_sendApp).isShown());
		send.findViewById(R.id.btn_sendPhoto).performClick();
		send.findViewById(R.id.rb_app).performClick();
		send.findViewById(R.id.btn_sendApp).performClick();

		// Polls until the receiving page starts an activity for the apk saved under its app
		// folder.
		Intent install = waitFor(() -> {
			Intent started = shadowOf(receive).getNextStartedActivity();
			return started != null && started.getData().getPath().endsWith("/应用/notes.apk") ? started : null;
		});
		assertEquals("application/vnd.android.package-archive", install.getType());
		String saved = FileUtil.getReceiveFilePath(receive);
		// Photos land in the picture folder and the apk in the app folder, each identical to its
		// source.
		assertArrayEquals(photo1, Files.readAllBytes(new File(saved, "图片/IMG_T1.jpg").toPath()));
		assertArrayEquals(photo2, Files.readAllBytes(new File(saved, "图片/IMG_T2.jpg").toPath()));
		assertArrayEquals(photo3, Files.readAllBytes(new File(saved, "图片/IMG_T3").toPath()));
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(new File(saved, "应用/notes.apk").getPath(), install.getData().getPath());
		idle();
		assertEquals("正在发送 notes.apk", text(send.findViewById(R.id.tv_sending_app)));
		// 1000 bytes is shown with two decimals and a B unit.
		assertEquals("总大小为 1000.00B", text(send.findViewById(R.id.tv_app_size)));
		assertEquals(", 已发送 100% .", text(send.findViewById(R.id.tv_sending_progress)));
		assertTrue(text(receive.findViewById(R.id.tv_appinfo)).startsWith("正在接收 "));
		assertEquals(", 已接收 100% .", text(receive.findViewById(R.id.tv_progress)));
		for (String made : new String[] { AppData.cameraDir + "/IMG_T1.jpg", AppData.cameraDir + "/IMG_T2.jpg", AppData.cameraDir + "/IMG_T3",
				AppData.sdCardDir + "/Download/notes.apk", saved + "/图片/IMG_T1.jpg", saved + "/图片/IMG_T2.jpg", saved + "/图片/IMG_T3",
				saved + "/应用/notes.apk" }) {
			new File(made).delete(); // the sd card folder is shared with the other tests of the run
		}
	}

	@Test
	public void receiverExitBeforeJoiningClosesThePage() throws Exception {
		// Exiting before any join finishes the page and dismisses the hotspot dialog.
		PageReceive receive = receiver();
		receive.findViewById(R.id.btn_receive_exit).performClick();
		idle();
		assertTrue(receive.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void senderExitTellsTheReceiverWhoLeftAndBothClose() throws Exception {
		PageSend send = sender();
		String ipData = connect(send);
		back(send); // Back takes the exit button's path
		// s_disconnect carries the sender's own address.
		assertEquals("s_disconnect:" + SENDER_IP, capture());
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // reconnecting the earlier network
		networkBack(send);
		assertTrue(wifi().isWifiEnabled()); // the hotspot is off again

		PageReceive receive = receiver();
		// The receiver is told of the sender first, so s_disconnect then removes it and leaves no
		// peers.
		deliver(receive, ipData);
		deliver(receive, "s_disconnect:" + SENDER_IP);
		assertEquals("创建者" + Build.MODEL + " 断开了连接", ShadowToast.getTextOfLatestToast());
		assertTrue(UserManager.getSocketIpList().isEmpty());
		networkBack(receive);
	}

	@Test
	public void receiverExitTellsTheSenderWhichDropsExactlyThatPeer() throws Exception {
		PageReceive receive = receiver();
		join(receive);
		// ip_data names LOCAL as the sender, so the receiver lists LOCAL as its only peer.
		deliver(receive, "ip_data:" + LOCAL + "&861656011582308&Sendy&MI 2");
		assertPeers(PageReceive.userListChange, LOCAL + " Sendy");
		back(receive);
		// c_disconnect carries the receiver's own address.
		assertEquals("c_disconnect:" + RECEIVER_IP, capture());
		networkBack(receive);

		PageSend send = sender();
		connect(send);
		// A second peer is added at RECEIVER_IP. Its c_disconnect removes that peer alone and
		// leaves LOCAL.
		UserManager.inserUser(RECEIVER_IP, "02:00:00:00:00:03", "Rita", "SM-G900");
		deliver(send, "c_disconnect:" + RECEIVER_IP);
		assertEquals("SM-G900 断开了连接", ShadowToast.getTextOfLatestToast());
		assertPeers(PageSend.userListChange, LOCAL + " Recv");
		assertEquals(Arrays.asList(LOCAL), UserManager.getSocketIpList());
	}

	@Test
	public void backInsideATabLeavesThroughPageSend() throws Exception {
		PageSend send = sender();
		connect(send);
		// Back inside each tab is handed to PageSend rather than finishing the tab.
		for (Class<? extends Activity> tab : Arrays.asList(PageApps.class, PagePhotos.class, PageMedias.class)) {
			Activity page = start(tab);
			back(page);
			assertFalse(tab.getSimpleName(), page.isFinishing());
		}
		idle();
		// Once the looper runs, PageSend sends s_disconnect.
		assertEquals("s_disconnect:" + SENDER_IP, capture());
		networkBack(send);
	}

	PageSend sender() {
		// The sender's address is saved before the page is built.
		UserUtil.saveUserIP(RuntimeEnvironment.getApplication(), SENDER_IP);
		return start(PageSend.class);
	}

	PageReceive receiver() {
		// The receiver's address is written after the page is up, and idle then runs what the page
		// posted while starting.
		PageReceive page = start(PageReceive.class);
		UserUtil.saveUserIP(page, RECEIVER_IP);
		idle();
		return page;
	}

	/** The receiver's request reaches the sender, which agrees; returns the ip_data it sends. */
	String connect(PageSend send) throws Exception {
		deliver(send, REQUEST);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
		String ipData = capture();
		idle();
		return ipData;
	}

	/** Scan results arrive: returns the hotspot list. */
	static ListView scan(String... ssids) {
		// Each scan result gets only an SSID.
		ArrayList<ScanResult> results = new ArrayList<>();
		for (String ssid : ssids) {
			results.add(new ScanResult());
			results.get(results.size() - 1).SSID = ssid;
		}
		shadowOf(wifi()).setScanResults(results);
		// The scan broadcast makes the receiving page refill the list in its hotspot dialog.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_wifi_hotspot);
	}

	/** The receiver joins a sender's hotspot; the join itself is the host's: its owner is at 127.0.0.1. */
	static void join(PageReceive receive) {
		ListView hotspots = scan("idian_Tom_m_MI 2");
		// Joining means clicking the only hotspot.
		hotspots.performItemClick(hotspots.getAdapter().getView(0, null, hotspots), 0, 0);
		// Afterwards the user table holds only the hotspot's owner at LOCAL, with empty fields.
		UserManager.deleteAllUser();
		UserManager.inserUser(LOCAL, "", "", "");
		UserUtil.saveUserIP(receive, RECEIVER_IP);
		idle();
	}

	/** The other phone's message reaches the page, as the page's server hands it on. */
	void deliver(Context page, String message) throws Exception {
		// SocketUtil connects to the message port at LOCAL, which air holds.
		SocketUtil.sendSocketMessage(LOCAL, message);
		// air.accept() takes that connection, and run() handles it synchronously on the test
		// thread in place of the page's server.
		new ReceiveMessageItemThread(page, air.accept()).run();
		idle();
	}

	/** What the page under test sends to the other phone. */
	String capture() throws Exception {
		// Accepts the page's next outgoing connection. The 10 s timeout fails the test if no
		// connection comes.
		try (Socket s = air.accept()) {
			return line(s);
		}
	}

	static String line(Socket s) throws Exception {
		// Reads a single line, which is how one message is compared here.
		return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
	}

	/** Once the page waits for its earlier network, that network comes back (the host's part): the page closes. */
	void networkBack(Activity page) throws Exception {
		Intent back = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Waits until the page has registered WifiConnectionReceiver for connectivity changes.
		waitFor(() -> {
			for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(back)) {
				if (receiver.getClass().getSimpleName().equals("WifiConnectionReceiver")) return receiver;
			}
			return null;
		});
		page.sendBroadcast(back);
		// The change makes the page finish, and it is then destroyed.
		waitFor(() -> page.isFinishing() ? page : null);
		close(page);
	}

	<T extends Activity> T start(Class<T> page) {
		// setup() runs the activity from create through visible.
		ActivityController<T> controller = Robolectric.buildActivity(page).setup();
		started.add(controller);
		return controller.get();
	}

	/** Leaves the page for good, so that none of its receivers hears the next test. */
	void close(Activity page) {
		for (ActivityController<?> controller : started) {
			// Only the matching controller is destroyed, and only if it is not already destroyed,
			// so a page closed earlier in the test is not destroyed twice.
			if (controller.get() == page && !page.isDestroyed()) controller.pause().stop().destroy();
		}
	}

	static <T> T waitFor(Callable<T> check) throws Exception {
		// Up to 100 tries, 100 ms apart, about ten seconds in all. The looper is drained before
		// each check, and the first non-null result is returned.
		for (int i = 0; i < 100; i++) {
			idle();
			T result = check.call();
			if (result != null) return result;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	static void back(Activity page) {
		// Sends key down and then key up, as a real press does.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	static ServerSocket bind(int port) throws Exception {
		ServerSocket socket = new ServerSocket();
		socket.bind(new InetSocketAddress(LOCAL, port));
		// Without this timeout, accept would block forever when nothing connects.
		socket.setSoTimeout(10000);
		return socket;
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static void assertPeers(ArrayList users, String... expected) {
		ArrayList<String> shown = new ArrayList<>();
		// Formats each peer as "ip nickname" and compares the list in order.
		for (Object user : users) shown.add(((UserBean) user).ip + " " + ((UserBean) user).nickname);
		assertEquals(Arrays.asList(expected), shown);
	}

	static ListView list(Activity page, int tab) {
		ViewPager pager = (ViewPager) page.findViewById(R.id.vPager);
		// support-v4 r7 wraps a fragment's view in a frame
		return (ListView) ((ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView()).getChildAt(0);
	}

	/** A finger on the row of the item with this name. */
	static void tap(ListView list, String name) {
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows are matched by name among the laid-out children; photo rows show
			// PictureBean.name and app rows show AppInfoBean.appName.
			Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			String shown = item instanceof PictureBean ? ((PictureBean) item).name : ((AppInfoBean) item).appName;
			// performClick returns false when the row has no click listener of its own, and the
			// list's item click is used instead.
			if (shown.equals(name) && !list.getChildAt(i).performClick()) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
	}

	static byte[] file(String path, int size) throws Exception {
		byte[] bytes = new byte[size];
		// The generator is seeded with the size, so the same size gives the same bytes on every
		// run.
		new Random(size).nextBytes(bytes);
		// Parent folders are created before the write.
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), bytes);
		return bytes;
	}
}
