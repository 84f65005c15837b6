package com.talrivex.dongben.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A group of a book with its members. Its members observe it and it observes them: toggling the
 * group sends the new state to every member, and a member's change makes the group recompute
 * whether all of its members are checked. Texts start as "" (deleted as "1", alive); a null
 * given to a setter is kept as "".
 */
public class Group extends Observable implements Observer, Serializable {
	private String id = "";
	private String name = "";
	private String bookId = "";
	private String companyId = "";
	/**
	 * One order number, read and written under both spellings (getOrdernum and getOrderNum).
	 */
	private String ordernum = "";
	private String xgPushTag = "";
	private String deleted = "1";
	private long createTime;
	private boolean isSystem;
	private int memListNum;
	private boolean isChecked;
	/**
	 * Items in the old screens, Members (an Item subclass) in the newer ones; each screen reads
	 * back the kind it stored.
	 */
	private List<? extends Item> itemList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id == null ? "" : id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId == null ? "" : bookId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId == null ? "" : companyId;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum == null ? "" : ordernum;
	}

	public String getOrderNum() {
		return getOrdernum();
	}

	public void setOrderNum(String orderNum) {
		setOrdernum(orderNum);
	}

	public String getXgPushTag() {
		return xgPushTag;
	}

	public void setXgPushTag(String xgPushTag) {
		this.xgPushTag = xgPushTag == null ? "" : xgPushTag;
	}

	public String getDeleted() {
		return deleted;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted == null ? "" : deleted;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public boolean isSystem() {
		return isSystem;
	}

	public void setSystem(boolean isSystem) {
		this.isSystem = isSystem;
	}

	public int getMemListNum() {
		return memListNum;
	}

	public void setMemListNum(int memListNum) {
		this.memListNum = memListNum;
	}

	/**
	 * Typed by the caller: List<Member> in the newer screens, List<Item> in the old ones.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Item> List<T> getItemList() {
		return (List<T>) itemList;
	}

	public void setItemList(List<? extends Item> itemList) {
		this.itemList = itemList;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void changeChecked() {
		changeChecked(!isChecked);
	}

	/**
	 * setChanged comes first, or notifyObservers sends nothing. The members receive the new state
	 * as a Boolean.
	 */
	public void changeChecked(boolean flag) {
		isChecked = flag;
		this.setChanged();
		this.notifyObservers(flag);
	}

	/**
	 * A member changed: the group is checked when all of its members are.
	 */
	public void update(Observable observable, Object data) {
		boolean isAllChecked = true;
		if (itemList != null) {
			for (Item item : itemList) {
				if (!item.isChecked()) {
					isAllChecked = false;
				}
			}
		}
		isChecked = isAllChecked;
	}
}
