/*
 * Holds one vendor as strings plus three lists, filled by setters and read back unchanged. The
 * setters store the list references they are given, so the caller's list is the one kept, and
 * later changes to it show through.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A YueWei vendor: its name, texts, place, phone, pictures, products and stations.
 */
public class YueWeiInfo implements Serializable {
	private String name;
	private String description;
	private String area;
	private String telPhone;
	private String busInfo;
	/**
	 * Coordinates are text, parsed by whoever needs them as numbers.
	 */
	private String longitude;
	private String latitude;
	/**
	 * All three lists start null, so a reader must check for null before iterating a vendor whose
	 * list was never set.
	 */
	private List<News> imgUrlList;
	private List<String> productInfo;
	/**
	 * getStationList returns the stored list itself, so adding to the returned list changes this
	 * vendor's stations.
	 */
	private List<YueWeiStationInfo> stationList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public String getBusInfo() {
		return busInfo;
	}

	public void setBusInfo(String busInfo) {
		this.busInfo = busInfo;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public List<News> getImgUrlList() {
		return imgUrlList;
	}

	public void setImgUrlList(List<News> imgUrlList) {
		this.imgUrlList = imgUrlList;
	}

	public List<String> getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(List<String> productInfo) {
		this.productInfo = productInfo;
	}

	public List<YueWeiStationInfo> getStationList() {
		return stationList;
	}

	public void setStationList(List<YueWeiStationInfo> stationList) {
		this.stationList = stationList;
	}
}
