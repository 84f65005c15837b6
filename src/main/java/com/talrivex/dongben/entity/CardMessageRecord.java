package com.talrivex.dongben.entity;

import java.io.Serializable;

/**
 * One row of the card message list: the other party, the time, the count and who sent it
 * ("1" when the record is from me, "0" when not).
 */
public class CardMessageRecord implements Serializable {
	private String id;
	private String otherName;
	private String time;
	private String isFromMe;
	private int count;

	public void setId(String id) {
		this.id = id;
	}

	public String getOtherName() {
		return otherName;
	}

	public void setOtherName(String otherName) {
		this.otherName = otherName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getIsFromMe() {
		return isFromMe;
	}

	public void setIsFromMe(String isFromMe) {
		this.isFromMe = isFromMe;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
