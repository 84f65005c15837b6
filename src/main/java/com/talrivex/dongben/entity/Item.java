package com.talrivex.dongben.entity;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

/**
 * A contact row of the old program. Member extends it, so that a group's item list can hold
 * Items (old screens) or Members (newer screens). Its checked state follows the same rules as
 * Member's: changeChecked notifies the observing group, and update takes a Boolean from it.
 */
public class Item extends Observable implements Observer, Serializable {
	private String id;
	private String name;
	private String phone;
	private String tel;
	private String email;
	private String post;
	private String department;
	private String company;
	private String orders;
	private String activating;
	private String abbr;
	private String pinyin;
	private String imgurl;
	private boolean isChecked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getOrders() {
		return orders;
	}

	public void setOrders(String orders) {
		this.orders = orders;
	}

	public String getActivating() {
		return activating;
	}

	public void setActivating(String activating) {
		this.activating = activating;
	}

	public String getAbbr() {
		return abbr;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getImgurl() {
		return imgurl;
	}

	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * Flips the checked state through changeChecked(boolean), so a Member flips its own.
	 */
	public void changeChecked() {
		changeChecked(!isChecked());
	}

	public void changeChecked(boolean flag) {
		isChecked = flag;
		this.setChanged();
		this.notifyObservers();
	}

	/**
	 * Only a Boolean, as a group sends when it is toggled, changes the checked state.
	 */
	public void update(Observable observable, Object data) {
		if (data instanceof Boolean) {
			isChecked = (Boolean) data;
		}
	}
}
