/*
 * Reads Android's MediaStore on external storage for images, videos and audio, turns the cursor
 * rows into PictureBean, VideoBean or AudioBean objects or into HashMaps of strings, and builds
 * square Bitmap thumbnails sized from AppData.widthPixels. Each query method gets a
 * ContentResolver from the passed Context, opens a cursor, walks it copying columns, closes it,
 * and often logs the count and the elapsed milliseconds through MyLog. Several methods keep only
 * images of at least 102400 bytes and drop rows whose path starts with AppData.cameraDir. The
 * folder-based lookups list one directory with File.listFiles and run one MediaStore query per
 * file on an exact DATA match; the thumbnail variants then run a second query per image for its
 * mini thumbnail. The bitmap helpers chain: getBitmap fetches the stored micro thumbnail for a
 * path, and createImageIcon and createImageThumbnail crop its result, while the other thumbnail
 * builders decode or extract their own source bitmap.
 */
package com.dradelin.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import com.dradelin.bean.AudioBean;
import com.dradelin.bean.PictureBean;
import com.dradelin.bean.VideoBean;
import com.dradelin.constants.AppData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every member is static and the class keeps no state of its own; the annotation turns off lint's
 * new-API checks for the whole class.
 */
@SuppressLint("NewApi")
public class MediaUtil 
{
	/**
	 * Log tag passed as the first argument of every MyLog.debug call in this class.
	 */
	private static final String TAG = "MediaUtil";
	
	//创建图片图标
	public static Bitmap createImageIcon(Context context, String imagePath)
	{
		int tw,th;
		// The source is the MediaStore micro thumbnail looked up by exact path in getBitmap, which
		// is then center-cropped to a fixed 40 by 40 icon; a path with no MediaStore row gives
		// getBitmap's null as the source.
		Bitmap oBitmap = getBitmap(context,imagePath);
	
		tw = 40;
		th =40;
		Bitmap aBitmap = ThumbnailUtils.extractThumbnail(oBitmap, tw, th);
		
		return aBitmap;		
	}
	
	
	/**
	 * Same path as createImageIcon, but the crop target is the square tile size shared by the
	 * thumbnail helpers below rather than 40 by 40.
	 */
	public static Bitmap createImageThumbnail(Context context, String imagePath)
	{
		int tw,th;
		Bitmap oBitmap = getBitmap(context,imagePath);
	
		// Division binds before subtraction and is integer division: a widthPixels of 1080 gives
		// 1080 / 3 - 10 = 350, and 1000 gives 333 - 10 = 323, so the tile is that many pixels
		// square.
		tw = AppData.widthPixels / 3-10;
		th =AppData.widthPixels / 3 -10;
		Bitmap aBitmap = ThumbnailUtils.extractThumbnail(oBitmap, tw, th);
		
		return aBitmap;
	}
	
	//创建图片缩略图
	public static Bitmap createPictureThumbnail(Bitmap bitmap)
	{
		int tw,th;
		
		// Crops an already decoded bitmap to the same square tile size; the String overload below
		// and getImageThumbnail(String) both finish here.
		tw = AppData.widthPixels / 3-10;
		th =AppData.widthPixels / 3 -10;
		Bitmap aBitmap = ThumbnailUtils.extractThumbnail(bitmap, tw, th);
		
		return aBitmap;
	}
	
	//创建图片缩略图
	public static Bitmap createPictureThumbnail(String imagePath)
	{
		// Decodes the file directly rather than through MediaStore, with inSampleSize 3 asking the
		// decoder for a subsampled, smaller bitmap before it is cropped to the tile size.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 3;
	
		return createPictureThumbnail(BitmapFactory.decodeFile(imagePath, opts));
	}
	
	//创建视频缩略图
	public static Bitmap createVideoThumbnail(String videoPath)
	{
		int tw,th;
	
		tw = AppData.widthPixels / 3-10;
		th =AppData.widthPixels / 3 -10;
		// ThumbnailUtils first extracts a MICRO_KIND frame image from the video file, and that
		// frame is then cropped to the same square tile size used for pictures.
		Bitmap aBitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND), tw, th);
		
		return aBitmap;
	}
	
	//获取全部图片集合
	public static ArrayList getImagesFileList(Context context)
	{
		// Collects one PictureBean per image row on external storage, newest date_modified first,
		// with no size or folder filter. Note the mapping: fullPath receives the bucket (folder)
		// display name and path receives the DATA file path. DATE_ADDED and DATE_MODIFIED are in
		// the projection but never read.
		ArrayList picList = new ArrayList();
		ContentResolver cResolver = context.getContentResolver();
		String[] project = {MediaStore.Images.Media.DISPLAY_NAME
				,MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,MediaStore.Images.Media.DATA
				,MediaStore.Images.Media.DATE_ADDED,MediaStore.Images.Media.DATE_MODIFIED,MediaStore.Images.Media.SIZE};
		String selection = null;
		Cursor imageCursor = cResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, project, selection, null,MediaStore.Images.Media.DATE_MODIFIED +" COLLATE LOCALIZED DESC"); 
		if (imageCursor != null)
		{
			// The loop is driven by getCount instead of moveToNext's result; with zero rows the
			// body never runs, so no column is read from the cursor left before the first row.
			imageCursor.moveToFirst();
			int count = imageCursor.getCount();
			
			for(int i = 0; i < count ; i++)
			{
				PictureBean bean = new PictureBean();
				String displayName = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				String displayFullName = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
				String dataPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
				long dataSize = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
				
				bean.name = displayName;
				bean.fullPath = displayFullName;
				bean.path = dataPath;
				bean.size = dataSize;
				
				picList.add(bean);
				
				imageCursor.moveToNext();
			}
			imageCursor.close();
			
		}
		
		return picList;
	}
	
	// 获取100K以上的图片集合
		public static ArrayList getBigImagesList(Context context)
		{
			// Same row mapping as getImagesFileList, with the selection SIZE >= 102400 bytes
			// added: an image of exactly 102400 bytes is included, one of 102399 is not. _ID is
			// projected but not read.
			long startTime = System.currentTimeMillis();
			ArrayList picList = new ArrayList();
			ContentResolver cResolver = context.getContentResolver();
			String[] project = {MediaStore.Images.Media.DISPLAY_NAME
					,MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,MediaStore.Images.Media.DATA
					,MediaStore.Images.Media.DATE_ADDED,MediaStore.Images.Media.DATE_MODIFIED,MediaStore.Images.Media._ID,MediaStore.Images.Media.SIZE};
			String selection = MediaStore.Images.Media.SIZE+" >= 102400";
			Cursor imageCursor = cResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, project, selection, null,MediaStore.Images.Media.DATE_MODIFIED +" COLLATE LOCALIZED DESC"); 
			if (imageCursor != null)
			{
				imageCursor.moveToFirst();
				int count = imageCursor.getCount();
				
				for(int i = 0; i < count ; i++)
				{
					PictureBean bean = new PictureBean();
					String displayName = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
					String displayFullName = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
					String dataPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					long dataSize = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
					
					bean.name = displayName;
					bean.fullPath = displayFullName;
					bean.path = dataPath;
					bean.size = dataSize;
					
					picList.add(bean);
					
					imageCursor.moveToNext();
				}
				imageCursor.close();
				
				MyLog.debug(TAG, "====================== list size = " + picList.size());
				MyLog.debug(TAG, ">100K图片文件======== " + (System.currentTimeMillis() - startTime) + "毫秒");
			}
			return picList;
		}
	
	// 获取100K以上的图片集合( 不包含Camera文件夹)
	public static ArrayList getBigImageList(Context context)
	{
		// Same query, filter and sort as getBigImagesList, but any row whose DATA path starts with
		// AppData.cameraDir is dropped, so images in that folder never appear whatever their size.
		// Beans are filled only for rows that pass.
		long startTime = System.currentTimeMillis();
		ArrayList picList = new ArrayList();
		ContentResolver cResolver = context.getContentResolver();
		String[] project = {MediaStore.Images.Media.DISPLAY_NAME
				,MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,MediaStore.Images.Media.DATA
				,MediaStore.Images.Media.DATE_ADDED,MediaStore.Images.Media.DATE_MODIFIED,MediaStore.Images.Media._ID,MediaStore.Images.Media.SIZE};
		String selection = MediaStore.Images.Media.SIZE+" >= 102400";
		Cursor imageCursor = cResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, project, selection, null,MediaStore.Images.Media.DATE_MODIFIED +" COLLATE LOCALIZED DESC"); 
		if (imageCursor != null)
		{
			if (imageCursor.moveToFirst())
			{
				do
				{
					String dataPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					// Inside a do-while, continue jumps to the while condition, so moveToNext
					// still runs for a skipped row and the loop advances.
					if (dataPath.startsWith(AppData.cameraDir))
					{
						continue;
					}
					
					PictureBean bean = new PictureBean();
					bean.name = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
					bean.fullPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
					bean.path = dataPath;
					bean.size = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
					
					picList.add(bean);
				} while (imageCursor.moveToNext());
			}
			imageCursor.close();
			
			MyLog.debug(TAG, "====================== list size = " + picList.size());
			MyLog.debug(TAG, ">100K图片文件======== " + (System.currentTimeMillis() - startTime) + "毫秒");
		}
		return picList;
	}
	
	//获取图片的大小
	public static long getImageSizeByImageId(Context context, String imageId)
	{
		// Returns the SIZE of the image row with this _ID, or -1 when the query gives no cursor or
		// no row matches; if several rows match, the last one read wins. An exception while
		// reading is swallowed and the value held at that point is returned, and the finally block
		// closes the cursor on every path past the null check, including the early return inside
		// try.
		long imageSize = -1;
        ContentResolver cResolver = context.getContentResolver();
        String[] imageColumns = new String[]{MediaStore.Images.Media.SIZE};
		String imageIdWhere = MediaStore.Images.Media._ID + "=?";   
        Cursor cursor =  cResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI ,imageColumns, imageIdWhere   //查询条件  
                , new String[]{imageId}
                , null);   
        
        if (cursor == null)
        {
        	return imageSize;
        }
				
		try {
			while (cursor.moveToNext()) 
			{
				imageSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
			}  
			
			return imageSize;
		} catch (Exception e) {
			// 查询出错时返回-1
		} finally {
			cursor.close();
		}
        
        return imageSize;
	}
	
	//查询指定目录下图片的缩略图地址及图片ID
	public static ArrayList getImageThumbnailByPath(Context context, String strDir)
	{
		// For each direct child of strDir (no recursion into subfolders), finds image rows whose
		// DATA equals that child's path, then for every such row asks for its MINI_KIND thumbnail
		// rows and adds one map per thumbnail. Files MediaStore has not indexed, and images
		// without a thumbnail row, add nothing. The cost is two queries per matching file.
		long startTime = System.currentTimeMillis();
		
		ArrayList imageIdList = new ArrayList();  

		ContentResolver cResolver = context.getContentResolver();  
		
        String imageId = "";
		File fileAll = new File(strDir);
		// listFiles gives null when strDir is not a directory or cannot be read; the list then
		// comes back empty and the timing logs are skipped.
		File[] file=fileAll.listFiles();
		if (file != null) {
			if (file.length > 0) {
				for (File f : file){
					String[] imageColumns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
					Uri uri = MediaStore.Images.Media.getContentUri("external");  
					String selection = MediaStore.Images.Media.DATA + "=?";     
					Cursor cursor = MediaStore.Images.Media.query(cResolver, uri, imageColumns, selection, new String[]{f.getPath()}, null);  
			        
					if (cursor != null){
						if (cursor.moveToFirst()) {
							do { 
								
								long rowId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)); 
								Cursor cur1 = MediaStore.Images.Thumbnails.queryMiniThumbnail(cResolver, rowId, MediaStore.Images.Thumbnails.MINI_KIND, new String[]{
						                MediaStore.Images.Thumbnails.DATA });
								if (cur1 != null){
									if (cur1.moveToFirst()) {
										do {
											imageId = String.valueOf(rowId);
											 HashMap map = new HashMap();
							                 String path = cur1.getString(cur1.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
							                 
							                 // Here "path" holds the thumbnail file's path, not
							                 // the original image's, while getImageByPath puts the
							                 // original path under the same key.
							                 map.put("image_id", imageId);   
							                 map.put("path", path);
							                 
							                 imageIdList.add(map);   
							            } while (cur1.moveToNext());
									} 
								}
								cur1.close();

							} while (cursor.moveToNext());
						}  
					}
					cursor.close();
					
				}
			}
			
			MyLog.debug(TAG, "************************MediaUtil list size = " + imageIdList.size());
			MyLog.debug(TAG, "获取指定目录下缩略图地址和图片ID " + (System.currentTimeMillis() - startTime) + "毫秒");
		}
		
		return imageIdList;     
	}
	
	//查询指定目录下图片地址、图片ID及大小
	public static ArrayList getImageByPath(Context context, String strDir)
	{
		// Same per-file lookup as getImageThumbnailByPath, but without a thumbnail query: each map
		// holds the original image's _ID, DATA path and SIZE, all stored as strings, for example
		// "size" -> "204800". The projection and uri are built once before the loop.
		long startTime = System.currentTimeMillis();
		
		ArrayList imageIdList = new ArrayList();  
		
		File fileAll = new File(strDir);
		File[] file=fileAll.listFiles();
		if (file != null) {
			if (file.length > 0) {
				ContentResolver cResolver = context.getContentResolver();  
				String[] columns ={MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};  
				Uri uri = MediaStore.Images.Media.getContentUri("external");  
				for (File f : file){
					String selection = MediaStore.Images.Media.DATA + "=?";     
					Cursor cursor = MediaStore.Images.Media.query(cResolver, uri, columns, selection, new String[]{f.getPath()}, null);  
					
					if (cursor != null && cursor.moveToFirst()) {
						do { 
							long rowId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)); 
							String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA )); 
						    long imagesize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)); 
			                 HashMap map = new HashMap();
			                 map.put("image_id", String.valueOf(rowId));   
			                 map.put("path", path);
			                 map.put("size", String.valueOf(imagesize));
			                 
			                 imageIdList.add(map);           
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
			
			MyLog.debug(TAG, "************************MediaUtil list size = " + imageIdList.size());
			MyLog.debug(TAG, "获取指定目录下图片地址和图片ID " + (System.currentTimeMillis() - startTime) + "毫秒");
		}
		
		return imageIdList;     
	}
	
	//查询100k以上图片地址及大小( 不包含Camera文件夹)
	public static ArrayList getBigImagesPathAndIdList(Context context)
	{
		// Maps hold image_id, the original DATA path and the size as strings for images of at
		// least 102400 bytes outside AppData.cameraDir. The order argument is null, so rows arrive
		// in the provider's default order rather than newest first.
		long startTime = System.currentTimeMillis();
		
		ArrayList imageIdList = new ArrayList();  

		ContentResolver cResolver = context.getContentResolver();  

			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  
			String selection = MediaStore.Images.Media.SIZE + " >= 102400";     
			String[] columns ={MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};  
			Cursor cursor = MediaStore.Images.Media.query(cResolver, uri, columns, selection, null);  
	        
			if (cursor != null){
				if (cursor.moveToFirst()) {
					do { 
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA ));
						if (path.startsWith(AppData.cameraDir))
						{
							continue;
						}
						
						long rowId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)); 
						path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA )); 
					    long imagesize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)); 
		                 HashMap map = new HashMap();
		                 map.put("image_id", String.valueOf(rowId));   
		                 map.put("path", path);
		                 map.put("size", String.valueOf(imagesize));
		                 
		                 imageIdList.add(map);           

					} while (cursor.moveToNext());
				}  
				cursor.close();
				
				MyLog.debug(TAG, "====================== list size = " + imageIdList.size());
				MyLog.debug(TAG, ">100K图片文件======== " + (System.currentTimeMillis() - startTime) + "毫秒");
			}
		
		return imageIdList;     
	}
	
	//查询100k以上图片的缩略图( 不包含Camera文件夹)
	public static ArrayList getBigImageThumbnailList(Context context)
	{
		// Same size and camera-folder filter as getBigImagesPathAndIdList but sorted newest
		// date_modified first, and each map's "path" is the path of the image's MINI_KIND
		// thumbnail. An image with no thumbnail row adds nothing; one with several rows adds one
		// map per row, all with the same image_id.
		long startTime = System.currentTimeMillis();
		
		ArrayList imageIdList = new ArrayList();  

		ContentResolver cResolver = context.getContentResolver();  

			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  
			String selection = MediaStore.Images.Media.SIZE + " >= 102400";     
			String[] columns ={MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.SIZE};  
			Cursor cursor = cResolver.query(uri, columns, selection, null,MediaStore.Images.Media.DATE_MODIFIED +" COLLATE LOCALIZED DESC");  
	        
			if (cursor != null){
				if (cursor.moveToFirst()) {
					do { 
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA ));
						if (path.startsWith(AppData.cameraDir))
						{
							continue;
						}
						
						long rowId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)); 
						
						Cursor cur1 = MediaStore.Images.Thumbnails.queryMiniThumbnail(cResolver, rowId, MediaStore.Images.Thumbnails.MINI_KIND, new String[]{
				                MediaStore.Images.Thumbnails.DATA });
						if (cur1 != null){
							if (cur1.moveToFirst()) {
								do {
									String path1 = cur1.getString(cur1.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
										 HashMap map = new HashMap();
						                 
						                 map.put("image_id", String.valueOf(rowId));   //image_id对应于图片Id
						                 map.put("path", path1);
						                 
						                 imageIdList.add(map);      
					            } while (cur1.moveToNext());
							} 
						}
						cur1.close();
 
					} while (cursor.moveToNext());
				}  
				cursor.close();
				
				MyLog.debug(TAG, "====================== list size = " + imageIdList.size());
				MyLog.debug(TAG, ">100K图片文件======== " + (System.currentTimeMillis() - startTime) + "毫秒");
			}
		
		return imageIdList;     
	}
	
	//将Camera文件夹下的图片和其他100K以上图片的缩略图分别加入两个集合
	public static void getImageList(Context context, ArrayList cameraList,ArrayList pictureList)
	{
		// One pass over all images, newest first, appending into the two caller-supplied lists,
		// which must be non-null and are not cleared first. Every MINI_KIND thumbnail row of an
		// image yields one map of image_id and thumbnail path. Paths under AppData.cameraDir go to
		// cameraList with no size check; all other images go to pictureList only when large
		// enough.
		long startTime = System.currentTimeMillis();
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.SIZE};  
        ContentResolver cResolver = context.getContentResolver();  
		Cursor cursor =  cResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , projection, null, null, MediaStore.Images.Media.DATE_MODIFIED +" COLLATE LOCALIZED DESC"); 
		
		if(cursor != null)
		{
			if (cursor.moveToFirst())
			{  
				do
				{
					String path  = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					
					long rowId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)); 
					Cursor cur1 = MediaStore.Images.Thumbnails.queryMiniThumbnail(cResolver, rowId, MediaStore.Images.Thumbnails.MINI_KIND, new String[]{
			                MediaStore.Images.Thumbnails.DATA });
					if (cur1 != null){
						if (cur1.moveToFirst()) {
							do {
								String path1 = cur1.getString(cur1.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
								
								HashMap map = new HashMap();
								map.put("image_id", String.valueOf(rowId));   
								 
								map.put("path", path1);
			                
								if (!path.startsWith(AppData.cameraDir))
								{
									// The test is strictly greater than 100*1024 = 102400, after
									// the long size is cast to int: an image of exactly 102400
									// bytes outside the camera folder lands in neither list, while
									// the >= selections above would include it.
									if((int)cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)) > 100*1024)
									{
										pictureList.add(map);
									}
								}
								else
								{
									cameraList.add(map);
								}
							

						    } while (cur1.moveToNext());
						} 
					}
					cur1.close();
					
				} while (cursor.moveToNext());
			}
			cursor.close();
			MyLog.debug(TAG, "====================== cameraList size = " + cameraList.size() + "=========== picture List = " + pictureList.size());
			MyLog.debug(TAG, "统一处理图片文件======== " + (System.currentTimeMillis() - startTime) + "毫秒");
		}
	}
	
	//获取指定目录下图片的详细信息
	public static ArrayList getImagesByPath(Context context,String strDir )
	{
		// Per-file lookup over the direct children of strDir as in getImageByPath, but each
		// matching row becomes a PictureBean filled like getImagesFileList, with the bucket name
		// in fullPath and the DATA path in path.
		long startTime = System.currentTimeMillis();
		ArrayList picList = new ArrayList();  
		File fileAll = new File(strDir);
		File[] file=fileAll.listFiles();
		if (file != null) 
		{  
			if (file.length > 0)
			{
				String[] projection = {MediaStore.Images.Media.DISPLAY_NAME
						,MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,MediaStore.Images.Media.DATA
						,MediaStore.Images.Media.DATE_ADDED,MediaStore.Images.Media.DATE_MODIFIED,MediaStore.Images.Media.SIZE};
		        ContentResolver cResolver = context.getContentResolver();  
				Uri uri = MediaStore.Images.Media.getContentUri("external");
				for (File f : file) 
				{ 
					String selection = MediaStore.Images.Media.DATA + "=?";     
					Cursor cursor = MediaStore.Images.Media.query(cResolver, uri, projection, selection, new String[]{f.getPath()}, null);  

					if (cursor != null){
						if (cursor.moveToFirst()) 
						{  

							do 
							{
								PictureBean bean = new PictureBean();
								 
								String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
								String displayFullName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
								String dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
								long dataSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));	
								
								bean.name = displayName;
								bean.fullPath = displayFullName;
								bean.path = dataPath;
								bean.size = dataSize;
										
								
								picList.add(bean);

							} while (cursor.moveToNext());
						}  
					}
					cursor.close();
				}  
			}
			MyLog.debug(TAG, "************************MediaUtil list size = " + picList.size());
			MyLog.debug(TAG, "获取指定目录下图片详细信息 " + (System.currentTimeMillis() - startTime) + "毫秒");
		}  
		
		return picList;     
	}
	
	//根据图片名称查询图片Id
	public static int getImageIdByName(Context context,String strName )
	{
		// Matches images by exact DISPLAY_NAME with a null projection, so all columns come back.
		// Every matching id is logged and the last row's _ID is returned, so with two files of the
		// same name the result is whichever the provider lists last; -1 when nothing matches or no
		// cursor is returned.
		ContentResolver cResolver = context.getContentResolver();
		Cursor cursor = cResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{strName}, null);  
        int id = -1;  

        if(cursor != null)
        {
        	if (cursor.moveToFirst()) 
        	{  
        		int index = cursor.getColumnIndex(MediaStore.Images.Media._ID);  
        		do 
        		{
                	id = cursor.getInt(index);

                	MyLog.debug(TAG, "image_id:" + id);  
        		} while (cursor.moveToNext());
        	} 
        	else 
        	{  
        		id = -1;  
        	}  
        	cursor.close();
         }
        
		return id;
	}
	
	//根据图片ID查询指定图片
	public static PictureBean getImageDataByImageId(Context context, String strImageId)
    {
    	// Returns null when the query gives no cursor or no row has this _ID; otherwise a
    	// PictureBean built from the last row, filled like getImagesFileList, with rows ordered by
    	// bucket name. If reading throws, whatever has been built so far is returned after the
    	// finally block closes the cursor.
    	PictureBean picData = null;
        ContentResolver cResolver = context.getContentResolver();
        String[] imageColumns = new String[]{MediaStore.Images.Media.DISPLAY_NAME
				,MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,MediaStore.Images.Media.DATA
				,MediaStore.Images.Media.DATE_ADDED,MediaStore.Images.Media.DATE_MODIFIED,MediaStore.Images.Media.SIZE};
        String imageIdWhere = MediaStore.Images.Media._ID + "=?";   
        Cursor cursor =  cResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI ,imageColumns, imageIdWhere   //查询条件  
                , new String[]{strImageId}
                , MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        
        if (cursor == null)
        {
        	return picData;
        }
		
			try {
				while (cursor.moveToNext()) 
				{
					picData = new PictureBean();
					String dataName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
					String displayFullName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
					String dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					long dataSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
			
					picData.name = dataName;
					picData.fullPath = displayFullName;
					picData.path = dataPath;
					picData.size = dataSize;
				}  
				
				return picData;
			} catch (Exception e) {
				// 查询出错时返回已读取的结果
			} finally {
				cursor.close();
			}
       
        return picData;
    }
	
	//根据图片ID查询图片的路径
	public static String getImagePathByImageId(Context context, String strImageId)
    {
		// Three outcomes: null when the query gives no cursor, the first row's DATA path when a
		// row matches (the return inside the loop still runs finally, which closes the cursor),
		// and "" when no row matches or reading throws.
		String strPath = null;
        ContentResolver cResolver = context.getContentResolver();
        String[] imageColumns = new String[]{MediaStore.Images.Media.DATA};
        String imageIdWhere = MediaStore.Images.Media._ID + "=?";   
        Cursor cursor =  cResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI ,imageColumns, imageIdWhere   //查询条件  
                , new String[]{strImageId}
                , null);
        
        if (cursor == null)
        {
        	return strPath;
        }
		
			try {
				while (cursor.moveToNext()) 
				{
					strPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					return strPath;
				}  
			} catch (Exception e) {
				// 查询出错时返回空字符串
			} finally {
				cursor.close();
			}
			strPath = "";
       
        return strPath;
    }
    
    
    /**
     * Unlike getImagePathByImageId this queries the thumbnails table, so the result is a thumbnail
     * file path, not the image's own path; the DATA column index is looked up once before the
     * loop.
     */
    public static String getThumbnailPathByImageId(Context context, String strImageId)
    {
    	String strThumbPath = null;
        ContentResolver cResolver = context.getContentResolver();
        String thumbIdWhere = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";   
        // The argument is compared with the thumbnails table's IMAGE_ID column. Returns null if
        // the query gives no cursor, "" if no row matches, and otherwise the DATA of the last
        // matching row.
        Cursor cursor =  cResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI ,null, thumbIdWhere   //查询条件  
                , new String[]{strImageId}
                , null);
        
        if (cursor == null)
        {
        	return strThumbPath;
        }
		
		strThumbPath = "";
        if (cursor.moveToFirst()) 
        {
        	int thumbPathIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
        	
		      do {
		    	  
			    strThumbPath = cursor.getString(thumbPathIndex);   //缩略图地址
			    
		      } while (cursor.moveToNext());
        }
        cursor.close();
        return strThumbPath;
    }
    
    //根据图片ID获取图片的缩略图地址
    public static ArrayList getThumbnailPathsByImageIds(Context context, ArrayList arrImageId)
    {
    	// Each element of arrImageId must be a String, since the raw list is cast in the loop; the
    	// ids are written into the selection text itself and no selection arguments are passed.
    	// One query fetches all the thumbnail rows, each becoming a map under the keys "imageId"
    	// and "imagePath", which differ from the "image_id" and "path" keys the other methods use.
    	// The result is null only when the query gives no cursor, and empty when no row matches.
    	long startTime = System.currentTimeMillis();
    	
    	ArrayList imageList = null;
        ContentResolver cResolver = context.getContentResolver();
        String imageIdWhere = MediaStore.Images.Thumbnails.IMAGE_ID + " in (" ;
		
		int i = 0;
		String strId = "";
		for (String s : (ArrayList<String>)arrImageId) 
		{ 
			// i counts the ids appended so far, so a comma follows every id except the one where i
			// reaches the list size, the last.
			i++;
			MyLog.debug(TAG, "i = " + i);
			
			strId += s;
			
			if (i < arrImageId.size())
			{
				strId += ",";
			}
		}
	
		// Ids are joined with commas in list order. For example ["5", "9"] gives "image_id in (5,9)".
		imageIdWhere += strId + ")"; //查询条件  
		
		Cursor cursor =  cResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI ,null, imageIdWhere, null, null);

        if (cursor == null)
        {
        	return imageList;
        }
        
        imageList = new ArrayList();
        if (cursor.moveToFirst()) 
        {
        	MyLog.debug(TAG, "cur count = " + cursor.getCount());
        	int thumbPathIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
        	int imageIdIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
        	
		      do 
		      {
        		String strPath = cursor.getString(thumbPathIndex);      //图片的缩略图路径
        		String strImageID = cursor.getString(imageIdIndex);
					 
	    			 HashMap map = new HashMap();
	    			 
	    			 map.put("imageId", strImageID);
	    			 map.put("imagePath", strPath);
	    			imageList.add(map);
		      } while (cursor.moveToNext());
	    }
        cursor.close();
        
        MyLog.debug(TAG, "====================== list size = " + imageList.size());
		MyLog.debug(TAG, "通过图片Id获取图片的缩略图地址 " + (System.currentTimeMillis() - startTime) + "毫秒");
        
        return imageList;
    }
	
	//获取SD卡上1M以上图片的缩略图地址
	public static ArrayList getImageThumbnail(Context context)
	{
		// Walks every row of the thumbnails table with no kind filter and, for each, runs
		// getImageSizeByImageId as a separate query, so n thumbnail rows cost n + 1 queries. A row
		// is kept when its image is at least 1024*1000 = 1,024,000 bytes; a size of -1 from a
		// missing image row is dropped. Maps hold image_id and the thumbnail's path.
		long startTime = System.currentTimeMillis();
		String[] projection = { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,MediaStore.Images.Thumbnails.DATA};  
        ContentResolver cResolver = context.getContentResolver();
		Cursor cursor =  cResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI , projection, null, null, null); 
		ArrayList imageList = new ArrayList();
		if (cursor != null)
		{
			
			if (cursor.moveToFirst()) 
			{  
				int idIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
				int imageIdIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
				
				do
				{
					String path = null;
					int id = cursor.getInt(idIndex);
					int image_id = cursor.getInt(imageIdIndex);
					path  = cursor.getString(dataIndex);
					
					MyLog.debug(TAG, "第" + id +", image_id:" + image_id + ", path:" + path);
					
		                 
                   long imageSize = getImageSizeByImageId(context, String.valueOf(image_id));
                   // 创建一个Map集合，将图片的信息设置到Map中   
                   if ((int)imageSize >= 1024*1000)
                   {
                	   HashMap map = new HashMap();
                       map.put("image_id", String.valueOf(image_id));   
                       map.put("path", path);
                    
                       imageList.add(map);   
                   }
				} while (cursor.moveToNext());  
			}  
			cursor.close();
			
			MyLog.debug(TAG, "************************MediaUtil list size = " + imageList.size());
			MyLog.debug(TAG, "获取SD卡全部缩略图地址和图片ID " + (System.currentTimeMillis() - startTime) + "毫秒");
		}	
		return imageList;
	}
	
	//根据文件路径获取音频文件信息
	public static AudioBean getAudioFileByName(Context context, String file_name)
	{
			// The argument is compared with DATA, the file path column. Returns null only when the
			// query gives no cursor; otherwise the same AudioBean is overwritten by every row, so
			// the last row wins, and with no matching row it comes back with none of its fields
			// set by this method. Here fullPath gets the DATA path.
			AudioBean bean = new AudioBean();
	        ContentResolver cResolver = context.getContentResolver();
			Cursor cursor =  cResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI , null, MediaStore.Audio.AudioColumns.DATA + "=?", new String []{file_name}, MediaStore.Audio.Media.DEFAULT_SORT_ORDER); 
			if (cursor != null)
			{
				cursor.moveToFirst();
				int count = cursor.getCount();
				
				for(int i = 0; i < count ; i++)
				{

					String dataName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
					String dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					long dataSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
					
					bean.name = dataName;
					bean.fullPath = dataPath;
					bean.size = dataSize;
							
					cursor.moveToNext();
				}
				cursor.close();
				
				return bean;
			}
			return null;
	}
	
	public static Bitmap getImageThumbnail(String imagePath)
	{
			// Decodes the whole file with no options, unlike the subsampled String overload of
			// createPictureThumbnail, and then crops the result to the tile size.
			return createPictureThumbnail(BitmapFactory.decodeFile(imagePath));
		}
	
	/**
	 * Resolves the path to an image _ID by exact DATA match, uses only the first matching row, and
	 * asks MediaStore for that image's MICRO_KIND thumbnail with the options built here. Returns
	 * null when no row matches or _ID is null. The tile width, a third of the screen width minus
	 * 10, is written into outWidth and outHeight of the options.
	 */
	public static Bitmap getBitmap(Context context, String path)
	{
		Bitmap aBitmap = null;
		
		int sWidth = AppData.widthPixels / 3-10;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 3;//这里设置为3倍的压缩比  
	    options.inDither = false;     //disable dithering  
	    options.inJustDecodeBounds = true;      //frame size  
	    options.inPreferredConfig = Bitmap.Config.ARGB_4444;      //set decode format  
	    options.outWidth = sWidth;
	    options.outHeight = sWidth;  
		String selection = MediaStore.Images.Media.DATA + " = ?";
		
		Cursor cur = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID},
                selection,
                new String[] {String.valueOf(path)}, null);
		
		// The cursor is closed on both exits: here when it is empty, and right after _ID is read
		// otherwise.
		if (cur == null || cur.getCount() == 0)
		{
			if (cur != null)
			{
				cur.close();
			}
			return aBitmap;
		}
        
		cur.moveToFirst();
		String id = cur.getString(cur.getColumnIndex(MediaStore.Images.Media._ID));
		cur.close();
		
		if (id != null)
		{
			// _ID is read as a string and parsed to long because getThumbnail takes the image id
			// as a long.
			long image_id = Long.parseLong(id);
			return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), image_id, MediaStore.Images.Thumbnails.MICRO_KIND , options);
		}
		
		return null;	
	}
	
	public static ArrayList getVideoFileList(Context context)
	{
		// One VideoBean per video row, newest date_modified first, with no filter. The mapping
		// differs from PictureBean: path receives the bucket name and fullPath the DATA file path.
		// The sort uses the Images column constant, which names the same date_modified column as
		// the video table.
		long startTime = System.currentTimeMillis();
		ArrayList videoFileList = new ArrayList();
		ContentResolver cResolver = context.getContentResolver();
		String[] projection = {MediaStore.Video.Media.DISPLAY_NAME
				,MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME
				,MediaStore.Video.Media.DATA
				,MediaStore.Video.Media.DATE_ADDED
				,MediaStore.Video.Media.DATE_MODIFIED
				,MediaStore.Video.Media.SIZE };
		String selection = null;
		Cursor videoCursor = cResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null,MediaStore.Images.Media.DATE_MODIFIED +" COLLATE LOCALIZED DESC"); 
		if (videoCursor != null)
		{
			videoCursor.moveToFirst();
			int count = videoCursor.getCount();
			for (int i = 0; i < count; i++) 
			{
				String dataName = null;
				String bucketName = null;
				VideoBean bean = new VideoBean();
				
				dataName = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME));
				bucketName = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
				String fullPath = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
				long videoSize = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
				
				bean.name = dataName;
				bean.path = bucketName;
				bean.fullPath = fullPath;
				bean.size = videoSize;
				videoFileList.add(bean);

				videoCursor.moveToNext();
				
			}
			videoCursor.close();
			
			MyLog.debug(TAG, "**************** video size = " + videoFileList.size());
			MyLog.debug(TAG, "need tiem " + (System.currentTimeMillis() - startTime) + "毫秒");
		}		
		
		return videoFileList;
	}	
	
	//获取全部音频文件集合
		public static ArrayList getAudioFileList(Context context)
		{
			// One AudioBean per audio row, with all columns queried and rows sorted newest
			// date_modified first through the Images column constant, which names the same
			// date_modified column as the audio table. name gets DISPLAY_NAME, fullPath the DATA
			// path and size the SIZE.
			long startTime = System.currentTimeMillis();
			ArrayList audioFileList = new ArrayList();
			ContentResolver cResolver = context.getContentResolver();
			String selection = null;
			Cursor audioCursor = cResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null,MediaStore.Images.Media.DATE_MODIFIED +" COLLATE LOCALIZED DESC"); 
			if (audioCursor != null)
			{
				audioCursor.moveToFirst();
				int count = audioCursor.getCount();
				for (int i = 0; i < count; i++) 
				{
					String dataName = null;
					String fullPath = null;
					AudioBean bean = new AudioBean();
					
					dataName = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
					fullPath = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					long audioSize = audioCursor.getLong(audioCursor.getColumnIndex(MediaStore.Audio.Media.SIZE));

					bean.name = dataName;
					bean.fullPath = fullPath;
					bean.size = audioSize;
					audioFileList.add(bean);

					audioCursor.moveToNext();
				}
				audioCursor.close();
				
				MyLog.debug(TAG, "**************** audio size = " + audioFileList.size());
				MyLog.debug(TAG, "need tiem " + (System.currentTimeMillis() - startTime) + "毫秒");
			}		
			
			return audioFileList;
		}
	//根据时间戳获取日期
	public static String getDate(long date)
	{
		// Treats date as milliseconds since the epoch; "kk" gives a two-digit 24-hour hour field,
		// and the CharSequence that format returns is cast to String.
		return (String) DateFormat.format("yyyy/MM/dd kk:mm:ss", date); 
	}
}
