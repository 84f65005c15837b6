/*
 * Carries a contact's fields as strings that the caller fills through setters and reads back
 * unchanged. No setter checks its value or replaces null, so any field left unset reads as null.
 * Three group ids (groupId, memgroupid, updatemgid) and a company id are each stored separately,
 * with nothing here tying them together.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;

/**
 * A contact as the old contact screens send it to the server.
 */
public class NewConModle implements Serializable {
	private String id;
	private String name;
	private String phone;
	private String tel;
	private String email;
	private String position;
	private String remarks;
	private String groupId;
	/**
	 * memgroupid and updatemgid are independent of groupId: setting one never changes the others.
	 */
	private String memgroupid;
	private String updatemgid;
	private String companyId;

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

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getMemgroupid() {
		return memgroupid;
	}

	public void setMemgroupid(String memgroupid) {
		this.memgroupid = memgroupid;
	}

	public String getUpdatemgid() {
		return updatemgid;
	}

	public void setUpdatemgid(String updatemgid) {
		this.updatemgid = updatemgid;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
}
