/*
 * Stores a contact value exactly as set, with no checks; id is an int that reads 0 until it is
 * set, and type is a free string kept beside the label.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;

/**
 * One labelled value of a contact: numberText is the label, phoneNumber the value.
 */
public class PhoneNumber implements Serializable {
	private int id;
	/**
	 * type and numberText are separate fields, so they can disagree; nothing here links them.
	 */
	private String type;
	private String numberText;
	private String phoneNumber;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNumberText() {
		return numberText;
	}

	public void setNumberText(String numberText) {
		this.numberText = numberText;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
