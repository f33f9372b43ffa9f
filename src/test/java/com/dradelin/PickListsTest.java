/*
 * Drives the apps, photos and media pick pages under Robolectric. Each test first opens a page
 * with nothing to list. It then fills that page's source: installed packages and files on disk for
 * apps, or an in-memory media store for photos and media. The test opens the page again and taps
 * rows. rows() and tap() both idle the main looper before reading list children, and they reach
 * each tab's ListView through the page's static mPager, which points at the page built last. The
 * thumbnail test calls MediaUtil directly against the same in-memory store and then checks that
 * every cursor it opened was closed.
 */
package com.dradelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dradelin.constants.AppData;
import com.dradelin.conveyhelper.PageApps;
import com.dradelin.conveyhelper.PageMedias;
import com.dradelin.conveyhelper.PagePhotos;
import com.dradelin.conveyhelper.R;
import com.dradelin.fragment.AppsFragment;
import com.dradelin.fragment.MediaFragment;
import com.dradelin.fragment.PhotosFragment;
import com.dradelin.util.MediaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Each pick page, started on its own, shows its input with name and size; two ticked
 * rows are exactly what getCheckedFiles() gives; an empty source shows empty lists.
 */
@RunWith(RobolectricTestRunner.class)
public class PickListsTest {

	/** The run's media store: one table per media type, named as the MediaStore uris name it. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; mediaStore() sets it
		 * before registering the provider, and query() reads it on every call.
		 */
		static SQLiteDatabase db;
		/**
		 * Every cursor handed out is kept here, so thumbnailsByImageId can check afterwards that
		 * MediaUtil closed each one.
		 */
		static List<Cursor> opened = new ArrayList<>();
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String table = "thumbnails".equals(uri.getLastPathSegment()) ? "thumbnails" : uri.getPathSegments().get(1);
			// Selection, args and order pass straight to SQLite, so the app's own where clauses
			// and sort order run against the columns created in mediaStore().
			Cursor cursor = db.query(table, projection, selection, args, null, null, order);
			opened.add(cursor);
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Until this runs the host's media store is Robolectric's own, empty one. */
	private static void mediaStore() {
		// A fresh in-memory database on each call, so rows inserted in one test are never seen in
		// another; the cursor list is reset along with it.
		MediaProvider.db = SQLiteDatabase.create(null);
		MediaProvider.opened.clear();
		for (String table : new String[] { "images", "video", "audio" }) {
			// Only the columns the pages and insert() use; apart from _id they carry no declared
			// type, so SQLite stores whatever value is given.
			MediaProvider.db.execSQL("create table " + table + " (_id integer primary key, _display_name, bucket_display_name, _data, date_added, date_modified, _size)");
		}
		MediaProvider.db.execSQL("create table thumbnails (_id integer primary key, image_id integer, _data)");
		// Registering under MediaStore.AUTHORITY makes every media uri the app queries resolve to
		// MediaProvider from here on.
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
	}

	@Test
	public void appsPage() throws Exception {
		// Runs before any package or apk exists, so both tabs of this first page must be empty.
		emptyPageThenSecondTab(PageApps.class);
		for (String name : new String[] { "Alpha", "Beta" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = "test." + name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = info.packageName;
			info.applicationInfo.nonLocalizedLabel = name;
			// The apk sits one level above sdCardDir, so its 5 bytes ("Alpha".length()) set the
			// installed row's size without the file showing up among the downloads.
			info.applicationInfo.sourceDir = file(AppData.sdCardDir + "/../" + name + ".apk", name.length());
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		// tool.apk lies in a subfolder of Download and still appears in the expected rows, so the
		// downloads tab looks below the top folder.
		String game = file(AppData.sdCardDir + "/Download/game.apk", 100), tool = file(AppData.sdCardDir + "/Download/more/tool.apk", 200);

		// mPager is static; after this call it belongs to this page, not to the one
		// emptyPageThenSecondTab destroyed.
		Activity page = Robolectric.buildActivity(PageApps.class).setup().get();
		ListView installed = list(PageApps.mPager, 0), downloaded = list(PageApps.mPager, 1);
		tap(installed, "Alpha");
		tap(downloaded, "tool");
		// Tapped twice, game ends unticked, because each tap toggles its row.
		tap(downloaded, "game");
		tap(downloaded, "game");
		assertEquals(Arrays.asList("Alpha  5.00 B [x]", "Beta  4.00 B"), rows(installed));
		assertEquals(Arrays.asList("game  100.00 B", "tool  200.00 B [x]"), rows(downloaded));
		// Each entry is {path, name without extension, type}; apps carry type "0", and here the
		// installed entry comes before the downloaded one.
		ArrayList<String[]> checked = AppsFragment.getCheckedFiles();
		assertEquals(2, checked.size());
		assertArrayEquals(new String[] { AppData.sdCardDir + "/../Alpha.apk", "Alpha", "0" }, checked.get(0));
		assertArrayEquals(new String[] { tool, "tool", "0" }, checked.get(1));

		// A new page starts on the first tab, so moving to the second recolours both headers.
		PageApps.mPager.setCurrentItem(1);
		// On the second tab its header takes the title bar background colour, and the first header
		// returns to the plain item colour.
		int selected = page.getResources().getColor(R.color.title_bar_background);
		assertEquals(selected, ((TextView) page.findViewById(R.id.tvTabDownload)).getCurrentTextColor());
		assertEquals(page.getResources().getColor(R.color.title_bar_item_color), ((TextView) page.findViewById(R.id.tvTabInstall)).getCurrentTextColor());
	}

	@Test
	public void photosPage() throws Exception {
		// The camera files are on disk before the empty page opens, yet that page's camera tab
		// must be empty, so the tab reads the media store rather than the folder.
		String img1 = file(AppData.cameraDir + "/IMG_1.jpg", 10), img2 = file(AppData.cameraDir + "/IMG_2.jpg", 10);
		emptyPageThenSecondTab(PagePhotos.class);
		// Called only after the empty page, which saw Robolectric's default store.
		mediaStore();
		insert("images", img1, 200000, 1);
		insert("images", img2, 300000, 2);
		insert("images", AppData.sdCardDir + "/Pictures/a.png", 400000, 3);
		insert("images", AppData.sdCardDir + "/Pictures/b.png", 500000, 4);
		// At 1000 bytes this image is missing from the expected gallery rows, so small images are
		// left out.
		insert("images", AppData.sdCardDir + "/Pictures/small.png", 1000, 5);

		Activity page = Robolectric.buildActivity(PagePhotos.class).setup().get();
		ListView camera = list(PagePhotos.mPager, 0), gallery = list(PagePhotos.mPager, 1);
		tap(camera, "IMG_2.jpg");
		tap(gallery, "b.png");
		// Sizes come from _size, not from the 10-byte files: 200000 / 1024 = 195.3125 shows as
		// "195.31 KB", and 300000 gives 292.97 KB. Camera images are also absent from the gallery
		// tab.
		assertEquals(Arrays.asList("IMG_1.jpg  195.31 KB", "IMG_2.jpg  292.97 KB [x]"), rows(camera));
		assertEquals(Arrays.asList("a.png  390.63 KB", "b.png  488.28 KB [x]"), rows(gallery));
		ArrayList<String[]> checked = PhotosFragment.getCheckedFiles();
		assertEquals(2, checked.size());
		// Photo entries carry type "1", and the name drops ".jpg".
		assertArrayEquals(new String[] { img2, "IMG_2", "1" }, checked.get(0));
		assertArrayEquals(new String[] { AppData.sdCardDir + "/Pictures/b.png", "b", "1" }, checked.get(1));
		PagePhotos.mPager.setCurrentItem(1);
		assertEquals(page.getResources().getColor(R.color.tabbar_text_color), ((TextView) page.findViewById(R.id.tvTabPhoto)).getCurrentTextColor());
	}

	@Test
	public void mediasPage() throws Exception {
		// Runs before mediaStore(), so the page sees no videos or audio.
		emptyPageThenSecondTab(PageMedias.class);
		mediaStore();
		insert("video", AppData.sdCardDir + "/Movies/v1.mp4", 1000, 1);
		insert("video", AppData.sdCardDir + "/Movies/v2.mp4", 2000, 2);
		insert("audio", AppData.sdCardDir + "/Music/s1.mp3", 3000, 1);
		insert("audio", AppData.sdCardDir + "/Music/s2.mp3", 4000, 2);

		Activity page = Robolectric.buildActivity(PageMedias.class).setup().get();
		ListView videos = list(PageMedias.mPager, 0), audios = list(PageMedias.mPager, 1);
		tap(videos, "v2.mp4");
		tap(audios, "s1.mp3");
		tap(audios, "s2.mp3");
		tap(audios, "s2.mp3");
		// Below 1024 bytes the size stays in bytes ("1000.00 B"); 2000 / 1024 = 1.953 rounds to
		// "1.95 KB".
		assertEquals(Arrays.asList("v1.mp4  1000.00 B", "v2.mp4  1.95 KB [x]"), rows(videos));
		assertEquals(Arrays.asList("s1.mp3  2.93 KB [x]", "s2.mp3  3.91 KB"), rows(audios));
		ArrayList<String[]> checked = MediaFragment.getCheckedFiles();
		assertEquals(2, checked.size());
		// Videos carry type "2" and audio type "3", though both lists come through the one
		// MediaFragment.
		assertArrayEquals(new String[] { AppData.sdCardDir + "/Movies/v2.mp4", "v2", "2" }, checked.get(0));
		assertArrayEquals(new String[] { AppData.sdCardDir + "/Music/s1.mp3", "s1", "3" }, checked.get(1));
		PageMedias.mPager.setCurrentItem(1);
		assertEquals(page.getResources().getColor(R.color.black_bottom_line), ((TextView) page.findViewById(R.id.tv_tab_phone)).getCurrentTextColor());
	}

	/** A thumbnail is found by its image's id, whatever its own row id; every cursor is closed. */
	@Test
	public void thumbnailsByImageId() throws Exception {
		mediaStore();
		insert("images", AppData.sdCardDir + "/Pictures/a.png", 2000000, 1);
		insert("images", AppData.sdCardDir + "/Pictures/b.png", 3000000, 2);
		// Row ids are crossed with image ids: thumbnail row 1 belongs to image 2. A lookup of
		// image "1" by row id would give /thumbs/b.jpg, so the expected /thumbs/a.jpg shows the
		// lookup goes by image_id.
		MediaProvider.db.execSQL("insert into thumbnails values (1, 2, '/thumbs/b.jpg'), (2, 1, '/thumbs/a.jpg')");
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("/thumbs/a.jpg", MediaUtil.getThumbnailPathByImageId(context, "1"));
		HashMap<String, String> expected = new HashMap<>();
		expected.put("imageId", "2");
		expected.put("imagePath", "/thumbs/b.jpg");
		// The batch form returns one map per id, keyed "imageId" and "imagePath".
		assertEquals(Collections.singletonList(expected), MediaUtil.getThumbnailPathsByImageIds(context, new ArrayList<>(Arrays.asList("2"))));
		assertEquals(2, MediaUtil.getImageThumbnail(context).size());
		// The size is read from the images table's _size column.
		assertEquals(2000000, MediaUtil.getImageSizeByImageId(context, "1"));
		// Runs last so it covers the cursors from all four MediaUtil calls.
		for (Cursor cursor : MediaProvider.opened) {
			assertTrue(cursor.isClosed());
		}
	}

	/** With nothing to list both tabs are empty; the user then moves to the second tab and leaves. */
	private static void emptyPageThenSecondTab(Class<? extends Activity> page) {
		// setup() runs create, start and resume, so the lists are filled just as on a real launch.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(page).setup();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.vPager);
		assertEquals(0, list(pager, 0).getCount());
		assertEquals(0, list(pager, 1).getCount());
		pager.setCurrentItem(1);
		// Takes the page through the rest of its life, so a crash in its pause, stop or destroy
		// with empty lists fails the test here.
		controller.pause().stop().destroy();
	}

	/**
	 * Relies on getItem() returning the fragment already shown, since a fragment that was never
	 * attached has no view.
	 */
	private static ListView list(ViewPager pager, int position) {
		// support-v4 r7 wraps a fragment's view in a frame
		return (ListView) ((ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView()).getChildAt(0);
	}

	/** The shown rows' text, sorted, with " [x]" where the check box is ticked. */
	private static List<String> rows(ListView list) {
		// Idling first runs posted work such as adapter refreshes, so the children reflect the
		// latest taps.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = new ArrayList<>();
		// Only the children on screen are read; each list here has at most two rows.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// tv_size holds the name and size together, for example "tool  200.00 B".
			rows.add(((TextView) row.findViewById(R.id.tv_size)).getText() + (((CheckBox) row.findViewById(R.id.cb_select)).isChecked() ? " [x]" : ""));
		}
		// Sorted so the expected lists don't depend on the order in which the page lists its rows.
		Collections.sort(rows);
		return rows;
	}

	/** A finger on the row that starts with name: the row's own click listener, else the list's. */
	private static void tap(ListView list, String name) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Matching the name plus a space keeps "game" from matching a longer name that starts
			// with it. performClick() is false when the row has no listener of its own, and only
			// then does the list get the item click, at adapter position firstVisible + i.
			if (((TextView) row.findViewById(R.id.tv_size)).getText().toString().startsWith(name + " ") && !row.performClick()) {
				list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
			}
		}
	}

	/**
	 * Writes size zero bytes, creating any missing parent folders, and returns the path for use in
	 * assertions.
	 */
	private static String file(String path, int size) throws Exception {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(new byte[size]);
		}
		return path;
	}

	/**
	 * Fills only the columns the pages read. date_modified is just an ordering number, and the
	 * display and bucket names come from the path: .../Pictures/a.png gives "a.png" and
	 * "Pictures".
	 */
	private static void insert(String table, String path, int size, int modified) {
		ContentValues row = new ContentValues();
		row.put("_data", path);
		row.put("_display_name", new File(path).getName());
		row.put("bucket_display_name", new File(path).getParentFile().getName());
		row.put("_size", size);
		row.put("date_modified", modified);
		MediaProvider.db.insert(table, null, row);
	}
}
