/*
 * Static helpers for Android file work: recursive delete, copy and size, renaming that keeps the
 * extension, free-space checks, VIEW intents, size and date formatting, and download writers. The
 * download writers stream an InputStream to a path, drive a DownloadNotification, and hand
 * finished ".apk" files to ApkUtil. Those writers share static state: downloadingCount limits
 * concurrent downloads to three, and progressStart and timeStart throttle notification updates for
 * all downloads together. The instance overload resumes a partial file by requesting a byte range
 * through SyncHttp and writing with RandomAccessFile from the existing length.
 */
package com.dradelin.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.dradelin.http.SyncHttp;
import com.dradelin.service.DownloadFileService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

	private static final String TAG = "FileUtil";

	/**
	 * delete file
	 * 
	 * @param strFile
	 *            file name
	 * @return success/failed
	 */
	public static boolean deleteFile(String strFile) {

		// Stays false for a path that exists but is neither a directory nor a regular file.
		boolean result = false;
		File file = new File(strFile);
		// A missing path counts as deleted, so repeating a delete still returns true.
		if (!file.exists()) {
			return true;
		}

		// Children are removed first because File.delete fails on a non-empty directory; a child
		// that cannot be removed therefore shows up as a false result for the parent.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0, count = files.length; i < count; i++) {
				deleteFile(files[i].getAbsolutePath());
			}
			result = file.delete();
		} else if (file.isFile()) {
			result = file.delete();
		}
		return result;
	}

	/**
	 * copy file
	 * 
	 * @param strFormPath
	 * @param strToPath
	 * @return success/failed
	 */
	public static boolean copyFile(String strFormPath, String strToPath) {
		boolean result = false;
		// This is a plain string prefix test. For example, copying "/a/b" into "/a" is rejected,
		// and so is copying "/a/b" into "/a/bc".
		if (strFormPath.startsWith(strToPath)
				|| strToPath.startsWith(strFormPath)) {
			MyLog.error(TAG, "不可以复制文件到自己的目录或自己的子目录里面");
			return result;
		}

		File from = new File(strFormPath);
		if (!from.exists()) {
			MyLog.error(TAG, "源文件不存在");
			return result;
		}

		// The destination is the target directory plus the source name; for example, "/x/y" copied
		// to "/sd/in" becomes "/sd/in/y".
		String strFileName = strToPath + File.separator + from.getName();
		// Each child is copied into the new directory through the File overload, and result is
		// overwritten on each pass, so it holds the last child's outcome.
		if (from.isDirectory()) {
			File[] files = new File(strFormPath).listFiles();
			File to = new File(strFileName);
			if (!to.exists()) {
				to.mkdirs();
			}
			int count = files.length;
			if (count == 0) {// 空文件夹
				result = true;
			} else {
				for (int i = 0; i < count; i++) {
					result = copyFile(files[i], to);
				}
			}
		} else if (from.isFile()) {
			// A single file is handed over with the destination directory itself, because the File
			// overload appends the source name there.
			result = copyFile(from, new File(strToPath));
		}
		return result;
	}

	/**
	 * copy file
	 * 
	 * @param source
	 *            源文件或文件夹
	 * @param target
	 *            复制到哪里的文件夹
	 * @return success/failed
	 */
	public static boolean copyFile(File source, File target) {
		// The target is always treated as a directory, and the source is recreated inside it under
		// its own name.
		boolean result = false;
		String strSource = source.getAbsolutePath();
		String strTarget = target.getAbsolutePath();
		// Absolute paths are compared so that relative inputs cannot slip past the self-copy
		// check.
		if (strSource.startsWith(strTarget) || strTarget.startsWith(strSource)) {
			MyLog.error(TAG, "不可以复制文件到自己的目录或自己的子目录里面");
			return false;
		}

		if (!source.exists()) {
			MyLog.error(TAG, "源文件不存在");
			return false;
		}

		if (!target.exists()) {
			target.mkdirs();
		}

		// Child results are ignored; after the loop a directory copy reports true.
		if (source.isDirectory()) {// 文件夹
			String strFileName = target.getAbsolutePath() + File.separator
					+ source.getName();
			File file = new File(strFileName);
			File[] files = source.listFiles();

			if (!file.exists()) {
				file.mkdirs();
			}
			for (int i = 0, count = files.length; i < count; i++) {
				copyFile(files[i], file);
			}
		} else if (source.isFile()) {// 文件
			try { // 创建文件
				FileChannel srcChannel = new FileInputStream(source)
						.getChannel();
				FileChannel dstChannel = new FileOutputStream(new File(target,
						source.getName())).getChannel();
				// A single transferTo call moves the whole file, from position 0 for size() bytes.
				srcChannel.transferTo(0, srcChannel.size(), dstChannel);
				srcChannel.close();
				dstChannel.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		// Also reached when the source is neither a file nor a directory, so that case reports
		// true.
		result = true;
		return result;
	}

	/**
	 * rename file
	 * 
	 * @param strOldFullFileName
	 * @param strNewName
	 * @return success/failed
	 */
	public static boolean renameFile(String strOldFullFileName,
			String strNewName) {
		boolean result = false;
		File oldFile = new File(strOldFullFileName);
		// The new name keeps everything from the last dot onward and stays in the same parent. For
		// example, "/d/a.tar.gz" renamed to "b" becomes "/d/b.gz"; a name without a dot becomes
		// just strNewName.
		String strFullPath = oldFile.getParent();
		String strFileName = oldFile.getName();
		int index = -1;
		if (strFileName != null && (index = strFileName.lastIndexOf(".")) >= 0) {
			strFileName = strNewName
					+ strFileName.substring(index, strFileName.length());
		} else {
			strFileName = strNewName;
		}

		strFullPath = strFullPath + File.separator + strFileName;
		File newFile = new File(strFullPath);
		result = oldFile.renameTo(newFile);
		return result;
	}

	/**
	 * check file is exist
	 * 
	 * @param strFullFileName
	 * @return exist/not exist
	 */
	public static boolean isExists(String strFullFileName) {
		File file = new File(strFullFileName);
		return file.exists();
	}

	/**
	 * create file
	 * 
	 * @param strPath
	 * @param strFileName
	 */
	public static void createFile(String strPath, String strFileName) {
		try {
			// An existing file is left untouched because createNewFile does not overwrite. A
			// missing parent directory throws an IOException, which is only printed.
			File file = new File(strPath, strFileName);
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * create dir
	 * 
	 * @param strDir
	 *            dir path
	 * @return success/failed
	 */
	public static boolean createFolder(String strDir) {
		// False is returned both when the directory already exists and when mkdirs fails, so false
		// does not mean the directory is missing.
		File dir = new File(strDir);
		if (!dir.exists()) {
			return dir.mkdirs();
		}
		return false;
	}

	/**
	 * create dir
	 * 
	 * @param dir
	 *            dir path
	 * @return success/failed
	 */
	public static boolean createFolder(File dir) {

		// Returns false if the path is already a directory or if anything else already occupies
		// it.
		if (!dir.isDirectory()) {
			if (!dir.exists()) {
				return dir.mkdirs();
			}
		}
		return false;
	}

	/**
	 * Returns the available space of the ROM 返回ROM的可用容量
	 * 
	 * @return The number of bytes
	 */
	static public long getRomAvailableSize() {
		// Free bytes are available blocks times block size on the data partition; the value is
		// also kept in the shared available field.
		StatFs statfs = new StatFs(Environment.getDataDirectory().getPath());
		long nBlockSize = statfs.getBlockSize();
		long nAvailBlock = statfs.getAvailableBlocks();
		long nAvailableSize = nAvailBlock * nBlockSize;
		return available = nAvailableSize;
	};

	/**
	 * 获取SdCard是否挂在
	 * 
	 * @return
	 */
	public static boolean isSdRun() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	};

	/**
	 * 获取sdCard容量
	 * 
	 * @return The number of bytes
	 */
	static public long getSDCardAvailableSize() {
		// When external storage is not mounted, this returns whatever was last stored in
		// available, which may be the ROM figure or 0.
		if (isSdRun()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(path.getPath());
			long nBlockSize = statfs.getBlockSize();
			long nAvailBlock = statfs.getAvailableBlocks();
			return available = nAvailBlock * nBlockSize;
		}
		return available;
	};

	/**
	 * scan sdcard
	 * 
	 * @param context
	 */
	public static void scanSdCard(Context context) {
		try {
			// Broadcasts ACTION_MEDIA_MOUNTED for the external storage root as a file URI; any
			// failure is swallowed.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
					.parse("file://"
							+ Environment.getExternalStorageDirectory()
									.getAbsolutePath())));
		} catch (Exception e) {
		}
	}

	/**
	 * Caches the receive directory chosen by getReceiveFilePath.
	 */
	public static String urlString = null;

	/**
	 * 判断文件保存路径 如果有sd卡则保存在sd卡根目录下 如果没有则保存在手机硬盘中
	 * 
	 * @param context
	 * @return
	 */
	static public String getReceiveFilePath(Context context) {

		// The first call decides the directory; later calls return the cached value even if the SD
		// card state has since changed.
		if (urlString != null)
			return urlString;
		if (isSdRun()) {
			urlString = Environment.getExternalStorageDirectory().toString();
		} else {
			urlString = context.getFilesDir().toString();
		}
		return urlString;
	}

	/**
	 * Minimum number of seconds between two notification progress updates.
	 */
	private static final int PROGRESS_SKIP = 1;
	/**
	 * Shared by every download, so one download's update also delays updates for the others.
	 */
	private static long timeStart = 0;
	private static int progressStart = 0;

	/**
	 * Last free-space figure in bytes, written by both size getters.
	 */
	private static long available = 0;// 可用空间

	private static long availableSize = 0;
	/**
	 * Number of downloads in progress; a new download is refused once it reaches 3.
	 */
	private static int downloadingCount = 0;

	/**
	 * 生成文件
	 * 
	 * @param context
	 * @param inputStream
	 * @param downloadPath
	 * @param size
	 * @param downloadId
	 */
	public static void createFile(Context context, InputStream inputStream,
			String downloadPath, long size, int downloadId) {
		DownloadNotification downloadNotification = null;
		try {

			// A fourth concurrent download is refused with a toast before the file is touched.
			if (downloadingCount >= 3) {
				Toast.makeText(context, "下载队列已满,请等待下载完成后再试.",
						Toast.LENGTH_LONG).show();
				return;
			}
			if (isSdRun()) {
				availableSize = getSDCardAvailableSize();
			} else {
				availableSize = getRomAvailableSize();
			}

			// The free space must be strictly greater than the expected stream size.
			if (availableSize > size) {
				File file = new File(downloadPath);
				Log.e(TAG, "---- file size = " + file.length()
						+ ", stream size = " + size + ", stream - file = "
						+ (size - file.length()));
				// An existing file of exactly size bytes is treated as already downloaded: the
				// service stops, an apk is installed, and the stream is never read.
				if (file.exists() && file.length() == size) {
					DownloadFileService.stopService(context);
					// 自动安装apk文件
					if (downloadPath.endsWith(".apk")) {
						ApkUtil.installApkIntent(context, downloadPath);
					}
					return;
				}
				// Any other existing content is discarded and the download restarts from zero.
				file.delete();
				file.createNewFile();
				// The counter is incremented before downloadNotification is assigned, so the catch
				// block knows whether to decrement it.
				downloadingCount++;
				Log.e(TAG, "---- downloadingCount = " + downloadingCount);
				String fileName = downloadPath.substring(
						downloadPath.lastIndexOf("/") + 1,
						downloadPath.length());
				downloadNotification = new DownloadNotification(
						context, fileName, downloadId);
				downloadNotification.createNotification(downloadId);
				// Resets the last reported percentage so that this download's first percent counts
				// as progress.
				progressStart = 0;
				FileOutputStream fos = new FileOutputStream(downloadPath);
				byte[] buf = new byte[1024];
				long total = 0;
				int len = 0;

				int progress = 0;
				while ((len = inputStream.read(buf)) > 0) {
					fos.write(buf, 0, len);
					total += len;

					// Integer percentage of the expected size; for example, 512000 of 1024000
					// bytes gives 50.
					progress = (int) (total * 100 / size);

					// An update is sent only when the percentage has risen and more than
					// PROGRESS_SKIP*1000 ms have passed since the last update from any download.
					if (progress - progressStart > 0
							&& System.currentTimeMillis() - timeStart > PROGRESS_SKIP * 1000) {
						timeStart = System.currentTimeMillis();
						progressStart = progress;
						downloadNotification.updateNotification(progress,
								downloadId);
						Log.i(TAG, "已经下载 : " + (total * 100 / size));
					}
				}

				fos.close();
				inputStream.close();
				downloadNotification.clearNotification(downloadId);
				Log.i(TAG, "下载完成");
				// The guard keeps the shared counter from going negative.
				if (downloadingCount > 0) {
					downloadingCount--;
				}
				// 自动安装apk文件
				if (downloadPath.endsWith(".apk")) {
					ApkUtil.installApkIntent(context, downloadPath);
				}
			} else {
				Toast.makeText(context, "存储空间不足.", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// downloadNotification 在 downloadingCount++ 之后才赋值, 出错时减少下载队列
			if (downloadNotification != null && downloadingCount > 0) {
				downloadingCount--;
			}
			Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			// Asks the service to clear its download notification after a failure.
			DownloadFileService.sendMsg(DownloadFileService.CLEAR_DOWNLOAD_NOTIFICATION);
		}
	}

	/**
	 * 生成文件
	 * 
	 * @param inputStream
	 * @param downloadPath
	 */
	public static void createFile(InputStream inputStream, String downloadPath) {
		// Unlike the Context overload, this one has no space check, no counter and no
		// notification. It tells the service to stop on both success and failure.
		try {
			File file = new File(downloadPath);
			if (file.exists()) {
				file.delete();
				MyLog.error(TAG, "---- delete");
			}
			FileOutputStream fos = new FileOutputStream(downloadPath);

			byte[] buf = new byte[1024];
			int len = 0;

			// Reading stops on -1 at end of stream; each chunk is logged.
			while ((len = inputStream.read(buf)) > 0) {
				fos.write(buf, 0, len);
				MyLog.error(TAG, "---- write file");
			}

			fos.close();
			inputStream.close();
			DownloadFileService.sendMsg(DownloadFileService.STOP_SERVICE);
			MyLog.error(TAG, "---- create file succeed");
		} catch (Exception e) {
			e.printStackTrace();
			// 删除不完整的文件, 以免当作下载完成的文件使用
			new File(downloadPath).delete();
			DownloadFileService.sendMsg(DownloadFileService.STOP_SERVICE);
		}
	}

	/**
	 * These intent builders share one pattern: a VIEW intent with the DEFAULT category and
	 * NEW_TASK, so it can be started from a non-Activity context, carrying a file URI and a fixed
	 * MIME type.
	 */
	public static Intent getWordFileIntent(String path) {

		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/msword");
		return intent;
	}

	public static Intent getExcelFileIntent(String path) {

		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/vnd.ms-excel");
		return intent;
	}

	public static Intent getPdfFileIntent(String path) {

		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/pdf");
		return intent;
	}

	public static Intent getPptFileIntent(String path) {

		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
		return intent;
	}

	public static Intent getChmFileIntent(String path) {

		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/x-chm");
		return intent;
	}

	/**
	 * When isUri is true the string is parsed as a URI; otherwise it is wrapped as a file path.
	 */
	public static Intent getTextFileIntent(String pathOrUri, boolean isUri) {

		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (isUri) {
			Uri uri = Uri.parse(pathOrUri);
			intent.setDataAndType(uri, "text/plain");
		} else {
			Uri uri = Uri.fromFile(new File(pathOrUri));
			intent.setDataAndType(uri, "text/plain");
		}
		return intent;
	}

	/**
	 * 获得文件的MIME类型, 目前总是返回 "*&#47;*"。
	 * 
	 * @param strFile
	 */
	public static String getMIMEType(String strFile) {

		String type = "*/*";
		int pos = strFile.lastIndexOf(".");
		if (pos < 0) {
			return type;
		}

		String strEnd = strFile.substring(pos, strFile.length());
		String strEnd_LowerCase = strEnd.toLowerCase();
		if (strEnd_LowerCase == "") {
			return type;
		}

		return type;
	}

	/**
	 * @category 打开文件
	 * @param context
	 * @param strFullFile
	 */
	public static void openFile(Context context, String strFullFile) {

		// The intent carries the result of getMIMEType, so the system picks a viewer for a file
		// URI. startActivity throws ActivityNotFoundException if no activity can handle it.
		File file = new File(strFullFile);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		/* 调用getMIMEType()来取得MimeType */
		String type = getMIMEType(strFullFile);
		/* 设置intent的file与MimeType */
		intent.setDataAndType(/* uri */Uri.fromFile(file), type);
		context.startActivity(intent);
	};

	public static float round(float value, int decimal) {
		// A negative number of decimal places returns 0 rather than throwing.
		if (decimal < 0) {
			return 0;
		}
		// Starting from Float.toString uses the short decimal form instead of the float's binary
		// expansion; for example, 2.345f at 2 places becomes 2.35.
		BigDecimal bd = new BigDecimal(Float.toString(value));
		BigDecimal one = new BigDecimal("1");
		// Dividing by 1 at the given scale with HALF_UP rounds to that scale.
		return bd.divide(one, decimal, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * 获取文件大小
	 * 
	 * @param f
	 * @return
	 */
	public static long getFileSize(File f) {
		// Sums the regular files under a directory recursively. A missing path, or a directory
		// whose listing is null, contributes 0, and directories themselves add no length.
		long size = 0;
		if (f.exists()) {
			if (f.isDirectory()) {
				File flist[] = f.listFiles();
				if (flist != null) {
					for (int i = 0; i < flist.length; i++) {
						if (flist[i].isDirectory()) {
							size = size + getFileSize(flist[i]);
						} else {
							size = size + flist[i].length();
						}
					}
				}

			} else if (f.isFile()) {
				size = f.length();
			}
		}
		return size;
	}

	/**
	 * The thresholds are 1024, 1024² and 1024³. The "#.00" pattern always prints two decimals; for
	 * example, 1536 gives "1.50KB" and 1000 gives "1000.00B".
	 */
	public static String formatFileSize(long length) {
		DecimalFormat df = new DecimalFormat("#.00");
		if (length <= 0) {
			return "0.00B";
		} else if (length < 1024) {
			return df.format((double) length) + "B";
		} else if (length < 1048576) {
			return df.format(length / 1024.0) + "KB";
		} else if (length < 1073741824) {
			return df.format(length / 1048576.0) + "MB";
		}
		return df.format(length / 1073741824.0) + "GB";
	}

	/**
	 * 时间格式化
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date) {
		// A new formatter is built on every call because SimpleDateFormat instances are not
		// thread-safe. The output has two spaces between date and time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		String s = formatter.format(date);
		return s;
	}

	/**
	 * Copies an apk into strToPath, creating the directory if needed. The copy is named strNewName
	 * plus ".apk", or keeps the original name when strNewName is null or empty. Returns false if
	 * the source is missing or the copy fails.
	 */
	public static boolean backupsApkFile(String strOldName, String strToPath,
			String strNewName) {
		boolean result = false;

		File oldFile = new File(strOldName);
		if (!oldFile.exists()) {
			MyLog.error(TAG, "源文件不存在");
			return result;
		}

		String strFileName = oldFile.getName();
		if (strNewName != null && strNewName.length() > 0) {
			strFileName = strNewName + ".apk";
		}

		File newFile = new File(strToPath);
		if (!newFile.exists()) {
			newFile.mkdirs();
		}

		try {
			FileChannel srcChannel = new FileInputStream(oldFile).getChannel();
			FileChannel dstChannel = new FileOutputStream(new File(newFile,
					strFileName)).getChannel();
			srcChannel.transferTo(0, srcChannel.size(), dstChannel);
			srcChannel.close();
			dstChannel.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		}

		result = true;
		return result;
	}

	/**
	 * Requests the range "bytes=pos-end" and writes it in place in "rwd" mode, which syncs content
	 * and metadata on every write. Returns true only when pos reaches end exactly; for example,
	 * pos 1000 and end 5000 succeed after 4000 bytes. A short stream or any exception returns
	 * false.
	 */
	public boolean continuteDownload(File file, long pos, Long end, String url) {
		boolean continute = false;
		InputStream is;
		try {
			is = SyncHttp.httpGet(url, "bytes=" + pos + "-" + end)
					.getContent();
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			raf.seek(pos);
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				pos += len;
				raf.write(buf, 0, len);
				if (pos == end.longValue()) {
					continute = true;
					break;
				}
			}
			raf.close();
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return continute;
	}

	/**
	 * Unlike the static overload, an existing partial file is resumed from its current length
	 * instead of being deleted.
	 */
	public void createFile(Context context, InputStream inputStream,
			String downloadPath, long size, int downloadId, String urlPath) {
		DownloadNotification downloadNotification = null;
		try {

			if (downloadingCount >= 3) {
				Toast.makeText(context.getApplicationContext(),
						"下载队列已满,请等待下载完成后再试.", Toast.LENGTH_LONG).show();
				return;
			}
			if (isSdRun()) {
				availableSize = getSDCardAvailableSize();
			} else {
				availableSize = getRomAvailableSize();
			}

			if (availableSize > size) {
				File file = new File(downloadPath);
				Log.e(TAG, "---- file size = " + file.length()
						+ ", stream size = " + size + ", stream - file = "
						+ (size - file.length()));
				// With no file on disk, the supplied stream is written in full, exactly as in the
				// static overload.
				if (!file.exists()) {
					file.createNewFile();
					downloadingCount++;
					Log.e(TAG, "---- downloadingCount = " + downloadingCount);
					// 取路径中的文件名
					String fileName = downloadPath.substring(
							downloadPath.lastIndexOf("/") + 1,
							downloadPath.length());

					downloadNotification = new DownloadNotification(context,
							fileName, downloadId);
					downloadNotification.createNotification(downloadId);
					progressStart = 0;

					FileOutputStream fos = new FileOutputStream(downloadPath);
					long count = 0;
					byte[] buf = new byte[1024];
					int len = 0;

					while ((len = inputStream.read(buf)) > 0) {
						fos.write(buf, 0, len);
						count += len;
						int progress = (int) (count * 100 / size);

						if (progress - progressStart > 0
								&& System.currentTimeMillis() - timeStart > PROGRESS_SKIP * 1000) {
							timeStart = System.currentTimeMillis();
							progressStart = progress;
							downloadNotification.updateNotification(progress,
									downloadId);
							Log.i(TAG, "已经下载 : " + (count * 100 / size));
						}
					}

					fos.close();
					inputStream.close();
					downloadNotification.clearNotification(downloadId);
					Log.i(TAG, "下载完成");
					// 自动安装apk文件
					if (downloadPath.endsWith(".apk")) {
						ApkUtil.installApkIntent(context, downloadPath);
					}
					// 减少下载队列
					if (downloadingCount > 0) {
						downloadingCount--;
						if (downloadingCount <= 0) {
							DownloadFileService.stopService(context);
						}
					}
					return;
				}

				// 文件已存在的情况
				long fileSize = file.length();
				if (fileSize == size) {
					DownloadFileService.stopService(context);
					// 自动安装apk文件
					if (downloadPath.endsWith(".apk")) {
						ApkUtil.installApkIntent(context, downloadPath);
					}
				} else if (fileSize < size) { // 断点续传
					Log.e(TAG, "---- continute download");
					downloadingCount++;
					Log.e(TAG, "---- downloadingCount = " + downloadingCount);
					downloadNotification = new DownloadNotification(context,
							file.getName(), downloadId);
					downloadNotification.createNotification(downloadId);
					progressStart = 0;
					// 下载
					InputStream is = SyncHttp.httpGet(urlPath,
							"bytes=" + fileSize + "-" + size).getContent();
					RandomAccessFile raf = new RandomAccessFile(file, "rwd");
					raf.seek(fileSize);
					byte[] buf = new byte[1024];
					int len = 0;

					// Counting starts at the existing length so the percentage covers the whole
					// file; for example, 600000 bytes already present of 1000000 starts reporting
					// near 60.
					long count = fileSize;
					int progress = 0;
					while ((len = is.read(buf)) != -1) {
						count += len;
						progress = (int) (count * 100 / size);
						raf.write(buf, 0, len);
						if (progress - progressStart > 0
								&& System.currentTimeMillis() - timeStart > PROGRESS_SKIP * 1000) {
							timeStart = System.currentTimeMillis();
							progressStart = progress;
							downloadNotification.updateNotification(progress,
									downloadId);
							Log.i(TAG, "已经下载 : " + (count * 100 / size));
						}
						// Reading stops once the expected size is reached, even if the stream
						// holds more.
						if (count == size) {
							break;
						}
					}
					raf.close();
					is.close();
					// 数据流提前结束, 未下载完整
					if (count != size) {
						downloadNotification.clearNotification(downloadId);
						downloadingCount--;
						return;
					}

					// 自动安装apk文件
					if (downloadPath.endsWith(".apk")) {
						ApkUtil.installApkIntent(context, downloadPath);
					}
					downloadNotification.clearNotification(downloadId);
					Log.i(TAG, "下载完成");
					if (downloadingCount > 0) {
						downloadingCount--;
					}
					// When no downloads remain, the service is both sent STOP_SERVICE and stopped
					// directly.
					if (downloadingCount <= 0) {
						DownloadFileService.sendMsg(DownloadFileService.STOP_SERVICE);
						DownloadFileService.stopService(context);
					}
				}

			} else {
				Toast.makeText(context, "存储空间不足.", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// downloadNotification 在 downloadingCount++ 之后才赋值, 出错时减少下载队列
			if (downloadNotification != null && downloadingCount > 0) {
				downloadingCount--;
			}
			Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			DownloadFileService.sendMsg(DownloadFileService.CLEAR_DOWNLOAD_NOTIFICATION);
		}

	}

}
