/*
 * A Serializable bean of eight string properties, each read and written through a plain getter and
 * setter pair with no checks, parsing or conversion.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;

public class WagesDetail implements Serializable {
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getWagesDate() {
		return wagesDate;
	}
	public void setWagesDate(String wagesDate) {
		this.wagesDate = wagesDate;
	}
	public String getSendDate() {
		return sendDate;
	}
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}
	public String getActualValue() {
		return actualValue;
	}
	public void setActualValue(String actualValue) {
		this.actualValue = actualValue;
	}
	public String getJsonWagesInOut() {
		return jsonWagesInOut;
	}
	public void setJsonWagesInOut(String jsonWagesInOut) {
		this.jsonWagesInOut = jsonWagesInOut;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getImgUrlSeal() {
		return imgUrlSeal;
	}
	public void setImgUrlSeal(String imgUrlSeal) {
		this.imgUrlSeal = imgUrlSeal;
	}
	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	/**
	 * Every field starts as a non-null string, so getters on a fresh instance return empty text or
	 * "0", never null, unless a setter stores null.
	 */
	private String id = "";
	private String wagesDate = "";
	private String sendDate = "";
	/**
	 * The amount and the state are kept as text and start at "0" rather than empty.
	 */
	private String actualValue = "0";
	private String jsonWagesInOut = "";
	private String state = "0";
	private String imgUrlSeal = "";
	private String bookId = "";
}
