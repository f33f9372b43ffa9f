/*
 * Runs file sends one at a time on a single background worker thread, in the order sendFile is
 * called. Each task makes a new SendFileSocket, so no transfer state is shared between sends. A
 * failure inside a task is only printed and never reaches the caller.
 */
package com.dradelin.convey;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncSendFile {
	
	private ExecutorService executorService = null ;
	
	Context context;
	
	public AsyncSendFile(Context context) {
		this.context = context; 
		// A pool of one thread keeps two transfers from writing to their sockets at the same time.
		executorService = Executors.newFixedThreadPool(1);
	}
	

	public void sendFile(final String socketIp, final String filePath, final String fileName,final int fileType) {
		executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					SendFileSocket sendfilesocket = new SendFileSocket();
					sendfilesocket.sendFile(context, socketIp, filePath, fileName , fileType);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		

	}
}
