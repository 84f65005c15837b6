/*
 * Holds one card coupon as plain fields with getters and setters. Nothing is checked or converted,
 * so every String field stays null until set and colorType starts at 0.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;

/**
 * A card coupon: its text, money, validity dates, icon, target page and code.
 */
public class CardCouponInfo implements Serializable {
	private String id;
	private String title;
	private String content;
	/**
	 * money and cash are kept as text; nothing here parses them or checks that they are numbers.
	 */
	private String money;
	private String cash;
	private String address;
	/**
	 * The validity dates are stored as given strings, and their format and order are not checked.
	 */
	private String beginTime;
	private String endTime;
	private String iconUrl;
	private String targetUrl;
	private String couponCode;
	private String type;
	/**
	 * colorType is the only numeric field, an int that stays 0 until set.
	 */
	private int colorType;
	/**
	 * Only a setter exists for remark in this class.
	 */
	private String remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getCash() {
		return cash;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getColorType() {
		return colorType;
	}

	public void setColorType(int colorType) {
		this.colorType = colorType;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
