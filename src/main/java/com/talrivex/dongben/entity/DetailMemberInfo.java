package com.talrivex.dongben.entity;

/**
 * A member with the details of its contact screen: the remark, the last place and time it was
 * seen, whether it is in the system book, and whether it was edited. Texts start as "".
 */
public class DetailMemberInfo extends Member {
	private String remark = "";
	private String lastTime = "";
	private String lastAddress = "";
	private String lastLongitude = "";
	private String lastLatitude = "";
	private boolean hasModify;
	private boolean inSystemBook;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark == null ? "" : remark;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime == null ? "" : lastTime;
	}

	public String getLastAddress() {
		return lastAddress;
	}

	public void setLastAddress(String lastAddress) {
		this.lastAddress = lastAddress == null ? "" : lastAddress;
	}

	public String getLastLongitude() {
		return lastLongitude;
	}

	public void setLastLongitude(String lastLongitude) {
		this.lastLongitude = lastLongitude == null ? "" : lastLongitude;
	}

	public String getLastLatitude() {
		return lastLatitude;
	}

	public void setLastLatitude(String lastLatitude) {
		this.lastLatitude = lastLatitude == null ? "" : lastLatitude;
	}

	public boolean isHasModify() {
		return hasModify;
	}

	public void setHasModify(boolean hasModify) {
		this.hasModify = hasModify;
	}

	public boolean isInSystemBook() {
		return inSystemBook;
	}

	public void setInSystemBook(boolean inSystemBook) {
		this.inSystemBook = inSystemBook;
	}
}
