/*
 * Serializable holder of one template's id, name, front and back image URLs, price and lock state,
 * read and written only through plain getters and setters.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;

public class CardMallTemplate implements Serializable {
	private String id = "";
	private String name = "";
	private String templateImgUrl = "";
	private String templateImgBackUrl="";
	/**
	 * Price and lock state are kept as strings that start at "0"; no method here parses them, and
	 * the setters store whatever they receive, null included.
	 */
	private String price="0";
	private String lockState="0";
	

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

	public String getTemplateImgUrl() {
		return templateImgUrl;
	}

	public void setTemplateImgUrl(String templateImgUrl) {
		this.templateImgUrl = templateImgUrl;
	}

	public String getTemplateImgBackUrl() {
		return templateImgBackUrl;
	}

	public void setTemplateImgBackUrl(String templateImgBackUrl) {
		this.templateImgBackUrl = templateImgBackUrl;
	}

	public String getLockState() {
		return lockState;
	}

	public void setLockState(String lockState) {
		this.lockState = lockState;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	

	

}
