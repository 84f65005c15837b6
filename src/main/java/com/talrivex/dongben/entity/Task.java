package com.talrivex.dongben.entity;

/**
 * A job for the old MainService queue: its status says what to do (MainService switches on it)
 * and obj carries the Message it is about.
 */
public class Task {
	private int status;
	private Object obj;

	public Task(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
