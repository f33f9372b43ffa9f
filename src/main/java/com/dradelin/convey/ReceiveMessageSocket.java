/*
 * Listens on the message port and starts a ReceiveMessageItemThread for each connection. The state
 * is static, so one listener serves the whole process. receiveMessage blocks until the server
 * socket closes or fails, and then returns quietly.
 */
package com.dradelin.convey;

import android.content.Context;

import java.net.ServerSocket;
import java.net.Socket;

public class ReceiveMessageSocket {

	/**
	 * This must match the port in SendMessageSocket.
	 */
	private static final int MESSAGE_SOCTEK_PORT = 64355;
    
    private static Socket socket = null;
    /**
     * This is static so that stopReceiveMessageServer, called on any instance, closes the listener
     * started by the static method.
     */
    private static ServerSocket server = null;
    
    public static void receiveMessage(Context context) {
        try {
            // 创建一个位于端口port上的新服务端
        	server = new ServerSocket(MESSAGE_SOCTEK_PORT);
        	while(true){
        		//阻塞等待
        		socket = server.accept();
        		//parser message
                new ReceiveMessageItemThread(context, socket).start();
        	}
        } catch (Exception e) {
            // 服务端关闭或创建失败时结束监听
        }
    }
    
    /**
     * Closing the socket makes the blocked accept throw. That ends receiveMessage through its
     * empty catch.
     */
    public void stopReceiveMessageServer(){
		if(server != null){
			try {
				server.close();
				server = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
