/*
 * Base activity that removes the title bar and calls the init() hook from onCreate. It also offers
 * a background load cycle. initThread builds a Handler that passes each message's obj to refresh,
 * and startThread runs MyThread, which calls loadData off the UI thread and posts the result to
 * that Handler. Subclasses override loadData and refresh, and must call initThread before
 * startThread.
 */
package com.talrivex.dongben.activity.impl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.talrivex.dongben.activity.IActivity;

public class ActivityImpl extends Activity implements IActivity{
	private static final String TAG=ActivityImpl.class.getSimpleName();
	/* 启动线程消息Handler */
    protected Handler marqueeHandler;
    protected MyThread mt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();		
	}

	@Override
	public void init() {
	} 
	/**
	 * 返回
	 */
	public void back(){
		finish();
	}
	/**
	 * 加载数据的线程
	 */
	public void initThread(){
		// The Handler binds to the looper of the thread that calls initThread, so refresh runs on
		// that thread.
		marqueeHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);														
						refresh(msg.obj);
					}
			};
	}
	
	/**
	 * 开线程获取数据
	 */
	public void startThread(){
		mt = new MyThread();
		mt.start();	
	}

	public Object loadData(){
		return null;
	}
	
	/**
	 * 刷新的方法
	 */
	public void refresh(Object... params){
	}

	/**
	 * 刷新选中的联系人（选择联系人的列表页面）
	 */
	public void reFlashGridView(){
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
	};
	/**
	 * 获取数据线程
	 *
	 */
	private class MyThread extends Thread {
        @Override
        public void run() {
			Message msg = new Message();	
			msg.obj = loadData();
			// marqueeHandler must already exist here; if startThread ran before initThread, this
			// dereference fails.
			marqueeHandler.sendMessage(msg);
        }
    }
	
}
