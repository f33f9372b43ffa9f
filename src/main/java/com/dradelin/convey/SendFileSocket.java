/*
 * Sends a file or a whole directory tree to one peer over a single socket. The write order matches
 * what ReceiveFileItemThread reads. First comes a header with the MAC, nickname, name, total size
 * and type. Then each directory and file is sent as a marker-led entry, found by walking the tree
 * depth first, with file bytes following their length. A final 0 marker ends the stream. Progress
 * is pushed to PageSend. The progress fields are instance state, so each transfer needs its own
 * object.
 */
package com.dradelin.convey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.dradelin.conveyhelper.PageSend;
import com.dradelin.db.manager.UserManager;
import com.dradelin.util.FileUtil;
import com.dradelin.util.MyLog;
import com.dradelin.util.SocketUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * 功能：发送文件
 * 
 */
public class SendFileSocket {
	private static final String TAG = "SendFileSocket";
	private static final int SOCTEK_PORT = 64444;

	/**
	 * This is never changed, so directory entries carry the flag false and file entries carry
	 * true. The receiver uses the flag to pick mkdir or a file write.
	 */
	private boolean isfile = true;
	private String receiverModel;             // 接收方型号
	private String filePath;                  // 当前文件名字
	/**
	 * Every entry name is the absolute path with this prefix removed, so names stay relative to
	 * the folder that holds the sent item.
	 */
	private String fileParentPath;            // 父文件名字
	private long currentSendSize = 0;         // 目前已经发送总大小
	private long totalSize = 0;
	
	private int PROGRESS_SKIP = 1;   		//进度条增加的间隔
	private int TIME_SKIP = 1000;    		//进度条增加的时间间隔
	
	private int progressStart = 0;          //进度条开始刷新点
	private int progressCurr = 0;           //进度条当前刷新点
	private long currentTime =0;            //当前发送时间
	private long startTime = 0;             //开始发送时间
	
	/**
	 * Asks the user table up to 52 times in a row with no pause. It returns the last result, which
	 * may be null or empty.
	 */
	private String getUserModelByIp(String ip){
		int i = 0;
		while(true) {
		    String model = UserManager.getUserModelByIp(ip);
		    if(model != null && model.length() > 0){
		        return model;
		    }
		    if(i > 50){
		        return model;
		    }
		    i++;
		}
	}

	@SuppressLint("SdCardPath")
	private void isSending(){
	}
	
	/**
	 * 发送文件
	 * 
	 * @param file     父文件
	 * @param fileName 父文件名字
	 * @param out      流
	 */
	private void sendFile(File file, String fileName, DataOutputStream out, int fileType) throws IOException {
		if (file.isDirectory()) {
			try {
				out.writeInt(1);
				// A directory entry is written before its children, so the receiver can create the
				// folder before any file inside it arrives.
				out.writeUTF(file.getAbsolutePath().replace(fileParentPath, ""));
				out.writeBoolean(isfile ? false : true);
				File files[] = file.listFiles();
				for (File file2 : files){
					// Children get a null name, so renaming applies only to a top-level file.
					sendFile(file2, null ,out, fileType);
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		} else if (file.isFile()) {
			FileInputStream in = null;
			try {
				out.writeInt(1);
				String writePath = file.getAbsolutePath().replace(fileParentPath, "");
				if(fileName != null){
					String sonfileName = file.getName();
					// The last name segment is replaced by the new name, and the old extension is
					// kept. For example, "/photo.jpg" with fileName "trip" becomes "/trip.jpg".
					writePath = writePath.substring(0, writePath.length() - sonfileName.length()) + fileName + (sonfileName.lastIndexOf(".") == -1 ? "" : sonfileName.substring(sonfileName.lastIndexOf(".")));
				}
				out.writeUTF(writePath);
				out.writeBoolean(isfile);
				// The length comes before the bytes, so the receiver knows where this entry ends.
				out.writeLong(file.length());
				in = new FileInputStream(file);
				byte[] buf = new byte[1024];
				int num;
				while ((num = in.read(buf, 0, buf.length)) != -1) {
					out.write(buf, 0, num);
					currentSendSize += num;
					currentTime =System.currentTimeMillis();
					// This is the percentage of the whole transfer, for example 5120 of 10240
					// bytes gives 50. It is sent only after more than a second and a gain of more
					// than one point.
					progressCurr = (int) (currentSendSize * 100/ totalSize);
					if(currentTime - startTime > TIME_SKIP && progressCurr - progressStart > PROGRESS_SKIP){
					    startTime = currentTime;
					    progressStart = progressCurr;
					    PageSend.sendReceivingAppProgress(writePath, progressCurr,PageSend.REFURBISH_SENDING_APP_PROGRESS);
					}
				}
				in.close();
				PageSend.sendReceiveMsg(null, PageSend.REFURBISH_SENDING_APP_COMPLETED);
			} catch (Exception e) {
			    e.printStackTrace();
			    if (in != null) {
			    	in.close();
			    }
			    // 出错后不再写后面的文件，免得接收方读错位
			    throw e;
			}
		}
	}

	/**
	 * 发送文件总开关
	 * 
	 * @param socketIp  ip
	 * @param _filePath 文件绝对路径
	 * @param fileName  发送时使用的文件名
	 * @param fileType  文件类型
	 */
	@SuppressLint("SdCardPath")
	public void sendFile(Context context, String socketIp,String _filePath, String fileName ,int fileType) {
		Socket socket = null;
		try {
		    // The receiver's model is looked up before connecting. It is used only in the log
		    // below.
		    receiverModel = getUserModelByIp(socketIp);
            
            isSending();
            
			// 创建一个流套接字并将其连接到指定主机上的指定端口号
			socket = new Socket(socketIp, SOCTEK_PORT);
			MyLog.error(TAG, "开始传输文件");
			File file = new File(_filePath);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			
			filePath = _filePath;
			// This prefix is taken from the top-level item, so all entry names are relative to its
			// parent folder.
			fileParentPath = file.getParent();
			String name = "";
			if(fileName != null){
				//包含后缀（有则加上）
				String fullName = file.getName();
				// The extension of the real file is added to the given name. For example, "trip"
				// and "photo.jpg" give "trip.jpg".
				name = fileName + (fullName.lastIndexOf(".") == -1 ? "" : fullName.substring(fullName.lastIndexOf(".")));
			} else {
				name = filePath.substring(filePath.lastIndexOf("/") + 1);
			}
			//获取文件总大小
			totalSize = FileUtil.getFileSize(file);							
			MyLog.error(TAG, receiverModel + "    "+ filePath + " 发送文件总大小== " + totalSize);
			// The total size is cast to int for the page, so very large totals wrap.
			PageSend.sendReceivingAppProgress(name,(int)totalSize,PageSend.REFURBISH_SENDING_APP_INFO);
			String macAddress = SocketUtil.getLocalMacAddress(context);
			String userNickname = null;
			if(PageSend.userName != null){
				// The nickname falls back to the device model when no user name is set.
				userNickname = PageSend.userName;
			}
			if(userNickname == null){
				userNickname = Build.MODEL;
			}
			// These header fields must stay in the order the receiver reads them.
			out.writeUTF(macAddress); 	
			out.writeUTF(userNickname); 
			out.writeUTF(name); 	
			out.writeLong(totalSize);   // 总大小
			out.writeInt(fileType);     // 文件类型
			
			sendFile(file, fileName, out, fileType);
			
			// The 0 marker ends the receiver's entry loop. Without it, the receiver would wait for
			// another entry.
			out.writeInt(0);
			out.flush();	
			out.close();	
			MyLog.error(TAG, "传输文件结束！");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
