/*
 * Broadcast receiver that handles two actions by reading the first element of a serialized Object
 * array from the extras. For socket_connected that element is a Socket, which is handed to a newly
 * started SocketCommunThread.
 */
package com.talrivex.dongben.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrivex.dongben.component.socket.SocketCommunThread;

import java.net.Socket;

public class SocketReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("received_message")){
			Bundle bundle = intent.getExtras();
			Object[] objects = (Object[]) bundle.getSerializable("message");
			String message = (String) objects[0];
		}
		
		else if(intent.getAction().equals("socket_connected")){
			Bundle bundle = intent.getExtras();
			Object[] objects = (Object[]) bundle.getSerializable("socket");
			Socket socket = (Socket) objects[0];
			// A new thread is started for each connection broadcast, so every connected socket
			// gets its own SocketCommunThread.
			SocketCommunThread mThread = new SocketCommunThread(socket);
			mThread.start();
		}
	}

}
