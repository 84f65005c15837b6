/*
 * Contact record for one member, carrying identity, contact details, group and book fields, flags
 * kept as strings, and a checked state that can be broadcast to observers. Most String setters
 * turn null into an empty string, so those getters stay non-null. pinyin and abbr start as null
 * and stay null until their setters run. changeChecked marks the object changed and notifies its
 * observers, while update lets a Member follow another Observable by taking a Boolean as its new
 * checked state.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

/**
 * Observable is not Serializable. After deserialization its no-arg constructor runs, so the
 * observer list is empty and the changed flag is cleared. It extends Item so that a group's
 * item list serves both the old screens (Item) and the newer ones (Member).
 */
public class Member extends Item implements Observer, Serializable {
	private String id = "";
	private String relationId = "";
	private String name = "";
	private String phone = "";
	private String imgurl = "";
	private String email = "";
	private String post = "";
	/**
	 * These flags are strings, with default "False" here and for isManager and default "1" for
	 * deleted; a null passed to their setters becomes "", which matches neither default.
	 */
	private String isActivating = "False";
	private String ordernum = "";
	private String groupId = "";
	private String bookId = "";
	private String groupName = "";
	private String isManager = "False";
	private String deleted = "1";
	private String contactOther = "";
	/**
	 * Visibility is a real boolean, true by default, unlike the string flags around it.
	 */
	private boolean isPublicForOther = true;
	/**
	 * Creation time as a long, 0 until set; nothing here converts or checks its unit.
	 */
	private long createTime = 0L;
	private String bookName = "";
	/**
	 * Neither of these two has an initializer, so both are null on a new Member until their
	 * setters map any null to "" like the others.
	 */
	private String pinyin;
	private String abbr;
	/**
	 * Checked state, false by default; setChecked and update change it silently, and only
	 * changeChecked also notifies observers.
	 */
	private boolean isChecked;
	private String playCardState = "2";//免对话的收发名片状态
	private String playCardStatusname = "";//免对话的收发名片状态

	public String getPlayCardStatusname() {
		return playCardStatusname;
	}

	public void setPlayCardStatusname(String playCardStatusname) {
		this.playCardStatusname = playCardStatusname;
	}

	public String getIsManager() {
		return isManager;
	}

	public void setIsManager(String isManager) {
		if (isManager == null) {
			this.isManager = "";
		} else {
			this.isManager = isManager;
		}

	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		if (relationId == null) {
			this.relationId = "";
		} else {
			this.relationId = relationId;
		}
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		if (bookName == null) {
			this.bookName = "";
		} else {
			this.bookName = bookName;
		}

	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getContactOther() {
		return contactOther;
	}

	public void setContactOther(String contactOther) {
		if (contactOther == null) {
			this.contactOther = "";
		} else {
			this.contactOther = contactOther;
		}
	}

	public boolean isPublicForOther() {
		return isPublicForOther;
	}

	public void setPublicForOther(boolean isPublicForOther) {
		this.isPublicForOther = isPublicForOther;
	}

	public String getDeleted() {
		return deleted;
	}

	public void setDeleted(String deleted) {

		if (deleted == null) {
			this.deleted = "";
		} else {
			this.deleted = deleted;
		}

	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		if (groupName == null) {
			this.groupName = "";
		} else {
			this.groupName = groupName;
		}

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		if (id == null) {
			this.id = "";
		} else {
			this.id = id;
		}

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		if (name == null) {
			this.name = "";
		} else {
			this.name = name;
		}

	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		if (phone == null) {
			this.phone = "";
		} else {
			this.phone = phone;
		}

	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		if (imgurl == null) {
			this.imgurl = "";
		} else {
			this.imgurl = imgurl;
		}

	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		if (email == null) {
			this.email = "";
		} else {
			this.email = email;
		}

	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		if (post == null) {
			this.post = "";
		} else {
			this.post = post;
		}

	}

	public String getIsActivating() {
		return isActivating;
	}

	public void setIsActivating(String isActivating) {
		if (isActivating == null) {
			this.isActivating = "";
		} else {
			this.isActivating = isActivating;
		}

	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		if (ordernum == null) {
			this.ordernum = "";
		} else {
			this.ordernum = ordernum;
		}

	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		if (groupId == null) {
			this.groupId = "";
		} else {
			this.groupId = groupId;
		}

	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		if (bookId == null) {
			this.bookId = "";
		} else {
			this.bookId = bookId;
		}

	}

	public String getAbbr() {
		return abbr;
	}

	public void setAbbr(String abbr) {
		if (abbr == null) {
			this.abbr = "";
		} else {
			this.abbr = abbr;
		}

	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		if (pinyin == null) {
			this.pinyin = "";
		} else {
			this.pinyin = pinyin;
		}

	}

	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * Sets the flag silently; observers hear about a change only through changeChecked.
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	public String getPlayCardState() {
		return playCardState;
	}

	/**
	 * Stores the value as given, without the null-to-empty mapping that most other setters here
	 * apply.
	 */
	public void setPlayCardState(String playCardState) {
		this.playCardState = playCardState;
	}

	/**
	 * Sets the flag and then calls setChanged, because Observable skips notification while its
	 * changed flag is clear. notifyObservers() passes null as the data argument and clears the
	 * changed flag afterwards.
	 */
	public void changeChecked(boolean flag) {
		isChecked = flag;
		this.setChanged();
		this.notifyObservers();
	}

	/**
	 * Observer callback: only Boolean data sets isChecked, and it does so without notifying this
	 * Member's own observers, so chained Members cannot loop; any other data, null included, is
	 * ignored.
	 */
	public void update(Observable arg0, Object data) {
		if(data instanceof Boolean){
			isChecked = (Boolean) data;
		}
		
	}
}
