/*
 * Runs one incoming file transfer on its own thread, saves the files into a category folder under
 * the receive directory, then closes the socket. It first reads a header (sender MAC, nickname,
 * top-level name, total size, file type), then a series of entries, each led by the int 1, until
 * it reads any other int. A directory entry is just a relative name and a flag; a file entry also
 * carries its byte length and then its raw bytes. This is the same order SendFileSocket writes.
 * Progress and completion go to PageReceive, and an .apk transfer starts an install.
 */
package com.dradelin.convey;

import android.content.Context;

import com.dradelin.conveyhelper.PageReceive;
import com.dradelin.util.ApkUtil;
import com.dradelin.util.FileUtil;
import com.dradelin.util.FolderUtil;
import com.dradelin.util.MyLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

/** 
 * 功能：接收文件
 * 
 */
public class ReceiveFileItemThread implements Runnable {
	private static final String TAG = "ReceiveFileItemThread";
	public static final int buffsize = 1024;
	
	private Context context;       // 上下文
	private Socket socket = null;  // socket
	private int fileType = 0;      // 文件类型
	
	private String dirPath = null;            // 文件存放路径
	/**
	 * This is the sum from the header. All entries add to currentReceiveSize, and percentages are
	 * taken against this sum.
	 */
	private long totalSize = 0;               // 总大小 
	private long currentReceiveSize = 0;      // 目前已经接收总大小     
	private String name = null;               // 当前解析的文件名字
	private String driveMac = null;
	private String senderNickname = null;
	private String path = null;
	
	private int PROGRESS_SKIP = 1;   		//进度条增加的间隔
	private int TIME_SKIP = 1000;    		//进度条增加的时间间隔
	
	private int progressStart = 0;          //进度条开始刷新点
	private int progressCurr = 0;           //进度条当前刷新点
	/**
	 * startTime begins at 0, so the first progress check always passes its time test.
	 */
	private long currentTime =0;            //当前发送时间
	private long startTime = 0;             //开始发送时间
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param socket 传过来的socket
	 * @param dirPath 存放路径
	 */
	public ReceiveFileItemThread(Context context,Socket socket,String dirPath){
		this.context = context;
		this.socket = socket;
		this.dirPath = dirPath;
		// path is later extended with the category and the header name; it is used only to find a
		// received .apk.
		this.path = dirPath + File.separator;
	}
	
	/**
	 * 接收文件
	 */
	private void receiveFileItem(){
		try{
			MyLog.error("---", "开始接收文件");
			//建立输入流
			DataInputStream dis = new DataInputStream(socket.getInputStream());
			//开始解析文件内容
				//发送方物理地址
				driveMac = dis.readUTF();
				
				//发件人昵称
				senderNickname = dis.readUTF();
			
				//父文件名字		
				name = dis.readUTF(); 	
				
				//父文件总大小
				totalSize  = dis.readLong();
				// The header must be read in exactly this order: UTF, UTF, UTF, long, int. Any
				// change on either side shifts every later read.
				fileType = dis.readInt();  		
				
				MyLog.debug(TAG, "driveMac = " + driveMac + ", senderNickname = " + senderNickname);
				
				// The total size is cast to int for the UI, so totals above Integer.MAX_VALUE
				// wrap.
				PageReceive.sendReceivingAppProgress(name,(int)totalSize,PageReceive.REFURBISH_RECEIVING_APP_INFO);
				String categoryPath = FolderUtil.getCategoryByFileType(fileType);
				path += categoryPath + File.separator + name;
				// dirPath now points to the category folder. For example, "/sd/recv" with category
				// "image" becomes "/sd/recv/image". mkdir creates only this last level;
				// ReceiveFileSocket creates the parent.
				dirPath += File.separator + categoryPath;
				File dirFile = new File(dirPath);
				if(!dirFile.exists()){
					dirFile.mkdir();
				}
				
				String fName, fLen;
				File unzipFile ;	
				boolean isfile = false;
				// Each entry starts with the marker int 1. The sender's final writeInt(0) ends the
				// loop.
				while (dis.readInt() == 1) {
					fName = dis.readUTF(); 	
					isfile = dis.readBoolean();
					// fName is joined to dirPath with no separator. The sender's names begin with
					// the separator left after it strips its parent path, for example "/a.jpg"
					// gives "/sd/recv/image/a.jpg".
					unzipFile = new File(dirPath + fName);						
					// A name that resolves outside the category folder aborts the whole transfer.
					// The outer catch then only closes the socket.
					if (!isInsideDir(dirFile, unzipFile)) {
						throw new IOException("Invalid file name: " + fName);
					}
					if (!isfile) {
						if (!unzipFile.exists()) {
							// A plain mkdir is enough because the sender writes each directory
							// entry before the entries inside it.
							unzipFile.mkdir();
						}
					} else {
						if (!unzipFile.exists()) {
							unzipFile.createNewFile();
						}
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(unzipFile);
							long readLen = 0, unReadLen = 0;
							byte[] inOutb = new byte[buffsize];
							int num=0;
							fLen = String.valueOf(dis.readLong());
							// readLen is the number of bytes of this entry still to come. When it
							// reaches 0 the stream is closed and completion is reported, so an
							// empty file closes at once without reading any data.
							while ((readLen = Long.valueOf(fLen) - unReadLen) >= 0
									|| readLen > 0) {
								// Each read is capped at what is left of this entry, so it never
								// takes bytes that belong to the next marker.
								if (readLen > 0 && readLen < buffsize){
									num = dis.read(inOutb, 0, (int) readLen);
								}else if (readLen >= buffsize) {
									num = dis.read(inOutb, 0, inOutb.length);
								}else if(readLen <= 0){
									fos.close();
									PageReceive.sendReceiveMsg(null, PageReceive.REFURBISH_RECEIVING_APP_COMPLETED);
									break;
								}
								fos.write(inOutb, 0, num);
								unReadLen += num;
								currentReceiveSize += num;
								currentTime =System.currentTimeMillis();
								// This is the percentage of the whole transfer. For example, 2048
								// of 10240 bytes gives 20. An update is sent only when more than a
								// second has passed and the value has grown by more than one
								// point.
								progressCurr = (int)(currentReceiveSize * 100 / totalSize);
								if(currentTime - startTime > TIME_SKIP && progressCurr - progressStart > PROGRESS_SKIP){
									startTime = currentTime;
									progressStart = progressCurr;
									PageReceive.sendReceivingAppProgress(null, progressCurr, PageReceive.REFURBISH_RECEIVING_APP_PROGRESS);
								}
							}
						} catch (Exception e){
							e.printStackTrace();
							if (fos != null) {
								fos.close();
							}
							// 流已错位，停止解析
							throw new IOException(e);
						}
					}
				}
				// path was built from the header name, so the install points at category/name.
				// When the sender renames a file, it uses the same name and extension in the
				// header.
				if(name.endsWith(".apk")){
					String receivePath = path;
					MyLog.debug(TAG, "--- receive path = "+ receivePath);
					ApkUtil.installApkIntent(context,receivePath);
				}
				// The media scan runs after all entries are written, so new files show up for
				// other apps.
				FileUtil.scanSdCard(context);
				dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (socket != null){
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断文件是否位于指定目录之内
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		// Both paths are made canonical, so ".." parts and links are resolved before comparing.
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// Adding the separator keeps "/sd/recv/image2" from counting as inside "/sd/recv/image".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * 实现接口Runnable的run方法
	 */
	@Override
	public void run() {
		receiveFileItem();
	}
	
	/**
	 * 启动线程 
	 */
	public void start() {
		new Thread(this).start();
	}
}
