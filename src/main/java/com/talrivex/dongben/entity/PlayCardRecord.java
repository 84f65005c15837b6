/*
 * Holds one attendance punch as strings that are set and read unchanged. The date and time formats
 * are only a convention, since nothing here parses or checks them. Being Serializable, a record
 * can pass whole through Java serialization.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;

/**
 * One attendance punch: date ("yyyy/MM/dd"), time ("HH:mm:ss"), place, Wi-Fi and status.
 */
public class PlayCardRecord implements Serializable {
	private String id;
	private String date;
	private String time;
	private String address;
	/**
	 * Longitude and latitude are text, not numbers, so a caller must parse them before any
	 * distance work; an empty or null value passes through as given.
	 */
	private String longitude;
	private String latitude;
	private String wifi;
	private String attendStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getWifi() {
		return wifi;
	}

	public void setWifi(String wifi) {
		this.wifi = wifi;
	}

	public String getAttendStatus() {
		return attendStatus;
	}

	public void setAttendStatus(String attendStatus) {
		this.attendStatus = attendStatus;
	}
}
