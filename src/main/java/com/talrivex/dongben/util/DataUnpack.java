package com.talrivex.dongben.util;

import com.talrivex.dongben.entity.ReceiveObj;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Reads one frame of the chat socket: a little-endian int command, a little-endian int length,
 * then that many bytes (the frame ChatService.send writes).
 */
public class DataUnpack {

	public static ReceiveObj receive(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		ReceiveObj obj = new ReceiveObj();
		obj.code = Integer.reverseBytes(in.readInt());
		obj.length = Integer.reverseBytes(in.readInt());
		obj.buff = new byte[obj.length];
		in.readFully(obj.buff);
		return obj;
	}
}
