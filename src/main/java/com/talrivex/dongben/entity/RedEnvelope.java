/*
 * Keeps one red envelope record as four strings stored exactly as set; money and time stay text,
 * so sorting or summing them needs each one parsed first.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;

/**
 * One red envelope record: its title, money and time.
 */
public class RedEnvelope implements Serializable {
	private String id;
	private String title;
	private String money;
	private String time;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
