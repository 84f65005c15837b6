/*
 * Maintains one TCP connection to the chat server. connect opens the socket, starts a reader
 * thread and sends the token as the first frame, and send writes frames with an 8-byte header. The
 * reader turns each incoming payload into a Message and hands it to MainService as a Task. A
 * connection failure, in connect or in the reader, waits five seconds and queues Task 0 to
 * MainService. The socket s and the flag that keeps the reader looping are shared between the
 * caller's thread and the reader.
 */
package com.talrivex.dongben.network;

import android.util.Log;

import com.talrivex.dongben.constant.Constant;
import com.talrivex.dongben.entity.Message;
import com.talrivex.dongben.entity.ReceiveObj;
import com.talrivex.dongben.entity.Task;
import com.talrivex.dongben.service.impl.MainService;
import com.talrivex.dongben.util.ByteUtil;
import com.talrivex.dongben.util.DataUnpack;
import com.talrivex.dongben.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class ChatService {
    
    public Socket s = null;
    
    private static String TAG = "ChatService";
    
    /**
     * Set true by connect; the reader loops, and after an IOException queues Task 0, only while it
     * stays true, so clearing it stops both.
     */
    public boolean flag = false;
    
    public void connect(String token) {

        try {
            s = new Socket(Constant.SERVER_IP, Constant.PORT);
            // 认证
            flag = true;
            // A new Thread is needed for every connect because a Thread can be started only once;
            // the field's initial thread is replaced here. Starting the reader before sending the
            // token lets it pick up the server's reply.
            recv = new Thread(new recvThread());
            recv.start();
            // Sends the token as command 60002; a null token throws here and lands in the retry
            // path below.
            send(60002,token.getBytes("UTF-8"));
        } catch (Exception e) {
            System.out.println("连接服务器失败，请检查服务器是否正常运行!");
            // Any failure sleeps five seconds on the caller's thread before queuing Task 0 to
            // MainService.
            try {
                Thread.sleep(5000);
                MainService.addTask(new Task(0));
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }
    
    
    /**
     * 发送消息
     * 
     * @param cmd
     * @param buff
     */
    public void send(int cmd, byte[] buff) {
        System.out.println("send msg");
        int len = 0;
        if(buff != null) {
            len = buff.length;
        }
        // s must already be set by connect; an IOException is printed and the frame is dropped.
        try {
            OutputStream os = s.getOutputStream();
            byte[] head = new byte[8];
            // The header is little-endian: bytes 0 to 3 hold cmd and 4 to 7 the payload length, so
            // cmd 60002 (0xEA62) gives 0x62, 0xEA, 0, 0 and a 5-byte payload gives 5, 0, 0, 0.
            head[0] = (byte) (cmd & 0xFF);
            head[1] = (byte) ((cmd >> 8) & 0xFF);
            head[2] = (byte) ((cmd >> 16) & 0xFF);
            head[3] = (byte) ((cmd >> 24) & 0xFF);
            
            head[4] = (byte) (len & 0xFF);
            head[5] = (byte) ((len >> 8) & 0xFF);
            head[6] = (byte) ((len >> 16) & 0xFF);
            head[7] = (byte) ((len >> 24) & 0xFF);
            if(buff != null) {
            	byte[] sendBuff = ByteUtil.byteMerger(head, buff);           
            	os.write(sendBuff);
            } else {
            	// A null buff sends just the header with length 0.
            	os.write(head);
            }
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 接收消息线程
     */
    Thread recv = new Thread(new recvThread());
    
    private class recvThread implements Runnable {
        
        @Override
        public void run() {
            ReceiveObj recvObj = null;
            try {
                while (flag) {
                    recvObj = DataUnpack.receive(s);
                    // Frames without a payload are skipped.
                    if(recvObj.buff != null) {                    	
                        String msg = new String(recvObj.buff, "UTF-8");
                        Log.v(TAG,"收到消息"+msg);
                        // The literal text true is ignored; any other payload is parsed.
                        if (msg.equals("true")) {
                        }else {
                        	try {
                        		Message message = new Message();
                        		// Fields are pulled by key from the text with StringUtil.extract;
                        		// a failure is logged and the loop moves on to the next frame.
                        		message.setGroupId(StringUtil.extract("groupid", msg));
                        		message.setTarget(StringUtil.extract("target", msg));
                        		message.setText(StringUtil.extract("text", msg));
                        		message.setFromId(StringUtil.extract("from", msg));
	                        	// Task 2 carries the parsed Message to MainService.
	                        	Task task = new Task(2);
	                        	task.setObj(message);	                        
	                        	MainService.addTask(task);	                        	
                        	}catch(Exception e) {
                        		Log.e(TAG, "消息处理失败: " + msg, e);
                        	}
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    // An IOException ends the loop; the socket is closed and, unless flag was
                    // cleared, Task 0 is queued after five seconds.
                    s.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (flag) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    MainService.addTask(new Task(0));
                }
            }
        }
        
    }
    
}
