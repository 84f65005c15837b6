/*
 * Reads frames from a connected socket on its own thread until the socket closes. Each frame is
 * decoded with DataUnpack.receive, its buffer is turned into UTF-8 text, and the result is
 * broadcast through the application object. Any IOException ends the loop and, with it, the
 * thread.
 */
package com.talrivex.dongben.component.socket;

import android.content.Intent;

import com.talrivex.dongben.application.ApplicationData;
import com.talrivex.dongben.entity.ReceiveObj;
import com.talrivex.dongben.util.DataUnpack;

import java.io.IOException;
import java.net.Socket;

/**
 * 一个已连接 socket 的通讯线程：逐帧读取（DataUnpack），把每帧的文本以 "received_message" 广播出去
 * （extra "message" 为 Object[]{文本}），直到连接关闭。
 */
public class SocketCommunThread extends Thread {
	private Socket socket;

	public SocketCommunThread(Socket socket) {
		this.socket = socket;
	}

	@Override
	public void run() {
		try {
			while (!socket.isClosed()) {
				ReceiveObj obj = DataUnpack.receive(socket);
				Intent intent = new Intent("received_message");
				intent.putExtra("message", new Object[] { new String(obj.buff, "UTF-8") });
				ApplicationData.instance.sendBroadcast(intent);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
