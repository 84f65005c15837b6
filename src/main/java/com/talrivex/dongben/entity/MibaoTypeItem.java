/*
 * Plain holder for one item's title, image URL, level, price and status; none of its setters
 * validates anything.
 */
package com.talrivex.dongben.entity;

public class MibaoTypeItem {
	private String mibaoTitle;
	private String mibaoImgUrl;
	private int mibaoLevel;
	/**
	 * Price is a bare int with no unit or bounds. Fields without initializers start at 0 or null,
	 * so a new item's status is 0.
	 */
	private int mibaoPrice;
	private int mibaoKTStatus;//0可购买 1售罄 2封锁中
	public String getMibaoTitle() {
		return mibaoTitle;
	}
	public void setMibaoTitle(String mibaoTitle) {
		this.mibaoTitle = mibaoTitle;
	}
	public String getMibaoImgUrl() {
		return mibaoImgUrl;
	}
	public void setMibaoImgUrl(String mibaoImgUrl) {
		this.mibaoImgUrl = mibaoImgUrl;
	}
	
	public int getMibaoLevel() {
		return mibaoLevel;
	}
	public void setMibaoLevel(int mibaoLevel) {
		this.mibaoLevel = mibaoLevel;
	}
	public int getMibaoPrice() {
		return mibaoPrice;
	}
	public void setMibaoPrice(int mibaoPrice) {
		this.mibaoPrice = mibaoPrice;
	}
	public int getMibaoKTStatus() {
		return mibaoKTStatus;
	}
	public void setMibaoKTStatus(int mibaoKTStatus) {
		this.mibaoKTStatus = mibaoKTStatus;
	}
	
}
