package com.talrivex.dongben.entity;

import java.io.Serializable;

/**
 * An entry of the old chat list: the sender or group, the last text and its date, the send type
 * and the count of new messages.
 */
public class Chat implements Serializable {
	private int id;
	private String name;
	private String msg;
	private String date;
	private String groupId;
	private int sendType;
	private int newMsgTotal;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

	public int getNewMsgTotal() {
		return newMsgTotal;
	}

	public void setNewMsgTotal(int newMsgTotal) {
		this.newMsgTotal = newMsgTotal;
	}
}
