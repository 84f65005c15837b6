/*
 * Holds one red packet campaign as plain strings plus one flag, all filled through accessors and
 * kept exactly as given. Nothing here parses the amounts or times, or checks that they agree with
 * one another. Being Serializable, a campaign can pass whole through Java serialization.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;

/**
 * An attendance red packet campaign: its money, count, send time window, the place and range
 * where it can be grabbed, and its status.
 */
public class RedRecharge implements Serializable {
	private String id;
	private String title;
	/**
	 * All money fields are text, and nothing here keeps them consistent, so comparing minPrice
	 * with maxPrice, or balanceMoney with totalMoney, means parsing them first.
	 */
	private String totalMoney;
	private String balanceMoney;
	private String minPrice;
	private String maxPrice;
	/**
	 * sendcount is a string, so zero, a blank value and null are three distinct values here.
	 */
	private String sendcount;
	/**
	 * sendTime, sendTimeStart and sendTimeEnd are three separate fields; setting the ends of the
	 * window leaves sendTime as it was, and the other way round.
	 */
	private String sendTime;
	private String sendTimeStart;
	private String sendTimeEnd;
	private String getRedDate;
	private String getRedAddress;
	/**
	 * range sits with latitude and longitude as text; nothing here measures distances against it.
	 */
	private String range;
	private String latitude;
	private String longitude;
	/**
	 * status and statusTitle are stored independently, so changing status leaves statusTitle as it
	 * was.
	 */
	private String status;
	private String statusTitle;
	private String orderNum;
	private String rechargeTime;
	private boolean bindWorkAttend;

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

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getBalanceMoney() {
		return balanceMoney;
	}

	public void setBalanceMoney(String balanceMoney) {
		this.balanceMoney = balanceMoney;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public String getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}

	public String getSendcount() {
		return sendcount;
	}

	public void setSendcount(String sendcount) {
		this.sendcount = sendcount;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getSendTimeStart() {
		return sendTimeStart;
	}

	public void setSendTimeStart(String sendTimeStart) {
		this.sendTimeStart = sendTimeStart;
	}

	public String getSendTimeEnd() {
		return sendTimeEnd;
	}

	public void setSendTimeEnd(String sendTimeEnd) {
		this.sendTimeEnd = sendTimeEnd;
	}

	public String getGetRedDate() {
		return getRedDate;
	}

	public void setGetRedDate(String getRedDate) {
		this.getRedDate = getRedDate;
	}

	public String getGetRedAddress() {
		return getRedAddress;
	}

	public void setGetRedAddress(String getRedAddress) {
		this.getRedAddress = getRedAddress;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusTitle() {
		return statusTitle;
	}

	public void setStatusTitle(String statusTitle) {
		this.statusTitle = statusTitle;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public void setRechargeTime(String rechargeTime) {
		this.rechargeTime = rechargeTime;
	}

	public boolean isBindWorkAttend() {
		return bindWorkAttend;
	}
}
