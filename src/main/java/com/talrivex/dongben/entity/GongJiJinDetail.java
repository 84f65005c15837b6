/*
 * Holds one housing fund record as plain strings that callers set and read back unchanged. Nothing
 * here parses the dates or amounts, or checks the balance against the money in and out. Being
 * Serializable, a record can pass whole through Java serialization.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;

/**
 * One housing fund record: its dates, type, money in and out and the balance after it.
 */
public class GongJiJinDetail implements Serializable {
	private String gongJiJinDate;
	private String sendDate;
	private String type;
	/**
	 * Amounts stay text, so adding or comparing them means parsing each one first; a null or blank
	 * value is kept as given.
	 */
	private String inMoney;
	private String outMoney;
	private String balance;

	public String getGongJiJinDate() {
		return gongJiJinDate;
	}

	public void setGongJiJinDate(String gongJiJinDate) {
		this.gongJiJinDate = gongJiJinDate;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInMoney() {
		return inMoney;
	}

	public void setInMoney(String inMoney) {
		this.inMoney = inMoney;
	}

	public String getOutMoney() {
		return outMoney;
	}

	public void setOutMoney(String outMoney) {
		this.outMoney = outMoney;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
}
