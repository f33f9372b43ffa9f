package com.dradelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dradelin.bean.AppInfoBean;
import com.dradelin.bean.PictureBean;
import com.dradelin.bean.VideoBean;
import com.dradelin.constants.AppData;
import com.dradelin.conveyhelper.PageApps;
import com.dradelin.conveyhelper.PageMedias;
import com.dradelin.conveyhelper.PagePhotos;
import com.dradelin.fragment.AppsFragment;
import com.dradelin.fragment.MediaFragment;
import com.dradelin.fragment.PhotosFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Issue 3: each pick page, started on its own, lists its input; two taps leave exactly those two
 * items in getCheckedFiles(); an empty source gives empty lists.
 */
@RunWith(RobolectricTestRunner.class)
public class PickListsTest {

	/** The media store of the run: one table per media type, as the MediaStore uris name them. */
	public static class MediaProvider extends ContentProvider {
		static SQLiteDatabase db;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, order);
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void emptyMediaStore() {
		MediaProvider.db = SQLiteDatabase.create(null);
		for (String table : new String[] { "images", "video", "audio" }) {
			MediaProvider.db.execSQL("create table " + table + " (_id integer primary key, _display_name, bucket_display_name, _data, date_added, date_modified, _size)");
		}
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
	}

	@Test
	public void appsPageListsInstalledAppsAndApkFiles() throws Exception {
		assertEmptyPages(PageApps.class);
		for (String name : new String[] { "Alpha", "Beta" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = "test." + name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = info.packageName;
			info.applicationInfo.nonLocalizedLabel = name;
			info.applicationInfo.sourceDir = file(AppData.sdCardDir + "/../" + name + ".bin", name.length());
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		file(AppData.sdCardDir + "/Download/game.apk", 100);
		file(AppData.sdCardDir + "/Download/more/tool.apk", 200);

		Activity page = Robolectric.buildActivity(PageApps.class).setup().get();
		ListView installed = list(PageApps.mPager, 0), downloaded = list(PageApps.mPager, 1);
		AppInfoBean alpha = find(installed, "Alpha"), tool = find(downloaded, "tool");
		assertEquals(5, alpha.appSize);
		assertEquals(4, find(installed, "Beta").appSize);
		assertEquals(100, find(downloaded, "game").appSize);
		assertEquals(200, tool.appSize);
		assertEquals(2, downloaded.getCount());

		tap(installed, alpha);
		tap(downloaded, tool);
		tap(downloaded, find(downloaded, "game"));
		tap(downloaded, find(downloaded, "game"));
		ArrayList<String[]> checked = AppsFragment.getCheckedFiles();
		assertEquals(2, checked.size());
		assertArrayEquals(new String[] { alpha.appSourceDir, "Alpha", "0" }, checked.get(0));
		assertArrayEquals(new String[] { tool.appSourceDir, "tool", "0" }, checked.get(1));
	}

	@Test
	public void photosPageListsCameraAndGalleryImages() throws Exception {
		assertEmptyPages(PagePhotos.class);
		image(file(AppData.cameraDir + "/IMG_1.jpg", 10), "IMG_1.jpg", 200000);
		image(file(AppData.cameraDir + "/IMG_2.jpg", 10), "IMG_2.jpg", 300000);
		image(AppData.sdCardDir + "/Pictures/a.png", "a.png", 400000);
		image(AppData.sdCardDir + "/Pictures/b.png", "b.png", 500000);
		image(AppData.sdCardDir + "/Pictures/small.png", "small.png", 1000);

		Robolectric.buildActivity(PagePhotos.class).setup();
		ListView camera = list(PagePhotos.mPager, 0), gallery = list(PagePhotos.mPager, 1);
		assertEquals(2, camera.getCount());
		assertEquals(2, gallery.getCount());
		PictureBean img2 = (PictureBean) camera.getItemAtPosition(1), b = (PictureBean) gallery.getItemAtPosition(0);
		assertEquals("IMG_2.jpg", img2.name);
		assertEquals(300000, img2.size);
		assertEquals("b.png", b.name);
		assertEquals(500000, b.size);

		tap(camera, img2);
		tap(gallery, b);
		ArrayList<String[]> checked = PhotosFragment.getCheckedFiles();
		assertEquals(2, checked.size());
		assertArrayEquals(new String[] { img2.path, "IMG_2", "1" }, checked.get(0));
		assertArrayEquals(new String[] { b.path, "b", "1" }, checked.get(1));
	}

	@Test
	public void mediasPageListsVideosAndAudio() throws Exception {
		assertEmptyPages(PageMedias.class);
		media("video", "/Movies/v1.mp4", 1000, 1);
		media("video", "/Movies/v2.mp4", 2000, 2);
		media("audio", "/Music/s1.mp3", 3000, 1);
		media("audio", "/Music/s2.mp3", 4000, 2);

		Robolectric.buildActivity(PageMedias.class).setup();
		ListView videos = list(PageMedias.mPager, 0), audios = list(PageMedias.mPager, 1);
		assertEquals(2, videos.getCount());
		assertEquals(2, audios.getCount());
		VideoBean v2 = (VideoBean) videos.getItemAtPosition(0), s1 = (VideoBean) audios.getItemAtPosition(1);
		assertEquals("v2.mp4", v2.name);
		assertEquals(2000, v2.size);
		assertEquals("s1.mp3", s1.name);
		assertEquals(3000, s1.size);

		tap(videos, v2);
		tap(audios, s1);
		tap(audios, audios.getItemAtPosition(0));
		tap(audios, audios.getItemAtPosition(0));
		ArrayList<String[]> checked = MediaFragment.getCheckedFiles();
		assertEquals(2, checked.size());
		assertArrayEquals(new String[] { AppData.sdCardDir + "/Movies/v2.mp4", "v2", "2" }, checked.get(0));
		assertArrayEquals(new String[] { AppData.sdCardDir + "/Music/s1.mp3", "s1", "3" }, checked.get(1));
	}

	/** Starts the page with nothing to list, checks both tabs are empty, and closes it. */
	private static void assertEmptyPages(Class<? extends Activity> page) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(page).setup();
		ViewPager pager = (ViewPager) controller.get().findViewById(com.dradelin.conveyhelper.R.id.vPager);
		assertEquals(0, list(pager, 0).getCount());
		assertEquals(0, list(pager, 1).getCount());
		controller.pause().stop().destroy();
	}

	private static ListView list(ViewPager pager, int position) {
		return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
	}

	private static AppInfoBean find(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((AppInfoBean) list.getItemAtPosition(i)).appName.equals(name)) return (AppInfoBean) list.getItemAtPosition(i);
		}
		throw new AssertionError(name + " not listed");
	}

	/** A finger on the item's row: the row's own click listener, else the list's item click. */
	private static void tap(ListView list, Object item) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getItemAtPosition(list.getFirstVisiblePosition() + i) == item && !list.getChildAt(i).performClick()) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
	}

	private static String file(String path, int size) throws Exception {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(new byte[size]);
		}
		return path;
	}

	private static void image(String path, String name, int size) {
		insert("images", path, name, size, size);
	}

	private static void media(String table, String path, int size, int modified) {
		insert(table, AppData.sdCardDir + path, path.substring(path.lastIndexOf('/') + 1), size, modified);
	}

	private static void insert(String table, String path, String name, int size, int modified) {
		ContentValues row = new ContentValues();
		row.put("_data", path);
		row.put("_display_name", name);
		row.put("bucket_display_name", new File(path).getParentFile().getName());
		row.put("_size", size);
		row.put("date_modified", modified);
		MediaProvider.db.insert(table, null, row);
	}
}
