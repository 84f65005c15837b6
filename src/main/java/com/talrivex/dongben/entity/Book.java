/*
 * Holds one book's fields. Each String setter turns null into "", and each String field starts
 * non-null, so no String getter returns null. Times, order, the systemCreate flag and the checked
 * flag are primitives that default to 0 or false.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;

/**
 * A contact book. Like Member, its text fields start as "" (deleted as "1", alive) and a null
 * given to a setter is kept as "", so callers can compare them without a null check.
 */
public class Book implements Serializable {
	/**
	 * Values of messageTipStatus for a book made from photos that is still being read, or whose
	 * reading failed.
	 */
	public static final String BOOK_STATE_CAPTURE_PROGRESSING = "1";
	/**
	 * Both states are compared as text against messageTipStatus, which starts as "", meaning
	 * neither state.
	 */
	public static final String BOOK_STATE_CAPTURE_FAILED = "2";

	private String id = "";
	private String name = "";
	private String imgUrl = "";
	private String createTime = "";
	private String isModify = "";
	private String isState = "";
	private String companynum = "";
	private String level = "";
	private String messageTipStatus = "";
	private String creatLocation = "";
	private String lordName = "";
	private String deleted = "1";
	private String workAttendStatus = "";
	/**
	 * 0 until set; stored as a long, unlike createTime, which is text.
	 */
	private long modifyTime;
	/**
	 * 0 until set; it is not checked for range or duplicates here.
	 */
	private int orderNum;
	private boolean systemCreate;
	/**
	 * A plain flag, false until set, that the setters and getters never tie to any other field.
	 */
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		// Every String setter follows this pattern, so passing null clears a field to "" rather
		// than leaving it unchanged.
		this.id = id == null ? "" : id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl == null ? "" : imgUrl;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime == null ? "" : createTime;
	}

	public String getIsModify() {
		return isModify;
	}

	public void setIsModify(String isModify) {
		this.isModify = isModify == null ? "" : isModify;
	}

	public String getIsState() {
		return isState;
	}

	public void setIsState(String isState) {
		this.isState = isState == null ? "" : isState;
	}

	public String getCompanynum() {
		return companynum;
	}

	public void setCompanynum(String companynum) {
		this.companynum = companynum == null ? "" : companynum;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level == null ? "" : level;
	}

	public String getMessageTipStatus() {
		return messageTipStatus;
	}

	public void setMessageTipStatus(String messageTipStatus) {
		this.messageTipStatus = messageTipStatus == null ? "" : messageTipStatus;
	}

	public String getCreatLocation() {
		return creatLocation;
	}

	public void setCreatLocation(String creatLocation) {
		this.creatLocation = creatLocation == null ? "" : creatLocation;
	}

	public String getLordName() {
		return lordName;
	}

	public void setLordName(String lordName) {
		this.lordName = lordName == null ? "" : lordName;
	}

	public String getDeleted() {
		return deleted;
	}

	public void setDeleted(String deleted) {
		// A null becomes "" here, not the "1" the field starts with, so a book given null no
		// longer equals "1".
		this.deleted = deleted == null ? "" : deleted;
	}

	public String getWorkAttendStatus() {
		return workAttendStatus;
	}

	public void setWorkAttendStatus(String workAttendStatus) {
		// Like the other text fields, it is stored as given, with no check on which values are
		// allowed.
		this.workAttendStatus = workAttendStatus == null ? "" : workAttendStatus;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public boolean isSystemCreate() {
		return systemCreate;
	}

	public void setSystemCreate(boolean systemCreate) {
		this.systemCreate = systemCreate;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
