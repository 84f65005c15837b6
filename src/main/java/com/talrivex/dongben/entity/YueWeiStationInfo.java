/*
 * Holds one station as six strings stored exactly as set, with no checks between them.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;

/**
 * A station of a YueWei vendor.
 */
public class YueWeiStationInfo implements Serializable {
	private String id;
	private String imgUrl;
	private String number;
	/**
	 * price, number and unit are separate texts, so a display that joins them, or any arithmetic
	 * on price, has to parse and combine them itself.
	 */
	private String price;
	private String type;
	private String unit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
