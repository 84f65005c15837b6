/*
 * Data holder for a company: its id and name, its head's details, two flags kept as strings, and
 * its list of groups. Every field is a String except the group list, and the class has no logic
 * beyond getters and setters. PopAdapter reads name and isState to build its rows, and it shows a
 * company's marker only when isState equals "true".
 */
package com.talrivex.dongben.entity;

import java.util.List;

/**
 * 公司实体类
 * 
 */
public class Company {

	private String id;// 公司ID
	private String name;// 公司名称
	private String lord;// 公司负责人
	/**
	 * Kept as text, not a boolean; PopAdapter compares it with the string "true".
	 */
	private String isState;
	private String isModify;
	/* 公司负责人具体信息 */
	private String lordName;
	private String lordId;
	private String lordPhone;
	private String lordemail;
	private String lordTel;
	private String lordPost;

	/**
	 * This list may be null. The getter returns the stored reference itself, so changes made
	 * through it change this company.
	 */
	private List<Group> group;

	public String getIsState() {
		return isState;
	}

	public void setIsState(String isState) {
		this.isState = isState;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLord() {
		return lord;
	}

	public void setLord(String lord) {
		this.lord = lord;
	}

	public String getLordName() {
		return lordName;
	}

	public void setLordName(String lordName) {
		this.lordName = lordName;
	}

	public String getLordId() {
		return lordId;
	}

	public void setLordId(String lordId) {
		this.lordId = lordId;
	}

	public String getLordPhone() {
		return lordPhone;
	}

	public void setLordPhone(String lordPhone) {
		this.lordPhone = lordPhone;
	}

	public String getLordemail() {
		return lordemail;
	}

	public void setLordemail(String lordemail) {
		this.lordemail = lordemail;
	}

	public String getLordTel() {
		return lordTel;
	}

	public void setLordTel(String lordTel) {
		this.lordTel = lordTel;
	}

	public String getLordPost() {
		return lordPost;
	}

	public void setLordPost(String lordPost) {
		this.lordPost = lordPost;
	}

	public List<Group> getGroup() {
		return group;
	}

	public void setGroup(List<Group> group) {
		this.group = group;
	}

	public String getIsModify() {
		return isModify;
	}

	public void setIsModify(String isModify) {
		this.isModify = isModify;
	}

}
