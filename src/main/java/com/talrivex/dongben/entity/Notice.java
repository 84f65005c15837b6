/*
 * Serializable record holding text, sender details, three image pairs, company and department ids,
 * counters and a set of string flags. Every getter returns exactly the stored value, and every
 * setter stores its argument as given, with no null mapping and no checks. All fields start as
 * null except mCount, which starts at 0.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;
import java.util.List;

public class Notice implements Serializable {

	private String mId = null;
	private String mContent = null;
	private String mAddTime = null;
	private String mMemberId = null;
	private String mMemberName = null;
	/**
	 * Three numbered image strings, each with an s-suffixed counterpart further down; the members
	 * of each pair are stored independently and nothing here links them.
	 */
	private String mImg1 = null;
	private String mImg2 = null;
	private String mImg3 = null;
	private String mImg1s = null;
	private String mImg2s = null;
	private String mImg3s = null;
	private String mType = null;
	private String mCompanyId = null;
	/**
	 * Unread state is a string, not a boolean or a count; mCount is the separate numeric field.
	 */
	private String unRead = null;
	private int mCount = 0;
	/**
	 * Department id list, null until set; setDepartIdList keeps the caller's list reference, so
	 * later changes to that list show through getDepartIdList.
	 */
	private List<String> mDepartIdList = null;

	/**
	 * The fields from here to typeUserImgSendToLink have no initializer and are therefore null,
	 * the same default as the explicit nulls above.
	 */
	private String title;
	private String frequency;
	private String people;
	private String beginTime;
	private String isTiming;
	private String mcIds;
	private String isWarn;
	private String isDelete; //0无删除 p个人创建的日程删除, c群日程删除
	private String isMe; // 0不是我的 1是我的
	private String link;
	private String userImg;
	private String sendTo; // 0 只有创建人可见 1 都可见 -1 无人可见
	private String typeUserImgSendToLink;

	/**
	 * These accessors come before the imgUrls field they use; Java allows this, since instance
	 * field order only affects the order in which initializers run.
	 */
	public String getImgUrls() {
		return imgUrls;
	}

	public void setImgUrls(String imgUrls) {
		this.imgUrls = imgUrls;
	}

	private String imgUrls = null; // 解析图片

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getPeople() {
		return people;
	}

	public void setPeople(String people) {
		this.people = people;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getIsTiming() {
		return isTiming;
	}

	public void setIsTiming(String isTiming) {
		this.isTiming = isTiming;
	}

	public String getMcIds() {
		return mcIds;
	}

	public void setMcIds(String mcIds) {
		this.mcIds = mcIds;
	}

	public String getIsWarn() {
		return isWarn;
	}

	public void setIsWarn(String isWarn) {
		this.isWarn = isWarn;
	}

	public String getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

	public String getIsMe() {
		return isMe;
	}

	public void setIsMe(String isMe) {
		this.isMe = isMe;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public String getSendTo() {
		return sendTo;
	}

	public void setSendTo(String sendTo) {
		this.sendTo = sendTo;
	}

	public String getTypeUserImgSendToLink() {
		return typeUserImgSendToLink;
	}

	public void setTypeUserImgSendToLink(String typeUserImgSendToLink) {
		this.typeUserImgSendToLink = typeUserImgSendToLink;
	}

	/**
	 * Count defaults to 0 and accepts any int.
	 */
	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		this.mCount = count;
	}

	public String getUnRead() {
		return unRead;
	}

	public void setUnRead(String unRead) {
		this.unRead = unRead;
	}

	public String getCompanyId() {
		return mCompanyId;
	}

	public void setCompanyId(String mCompanyId) {
		this.mCompanyId = mCompanyId;
	}

	public List<String> getDepartIdList() {
		return mDepartIdList;
	}

	public void setDepartIdList(List<String> mDepartIdList) {
		this.mDepartIdList = mDepartIdList;
	}

	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public String getAddTime() {
		return mAddTime;
	}

	public void setAddTime(String mAddTime) {
		this.mAddTime = mAddTime;
	}

	/**
	 * The getter keeps the m prefix in its name while setMemberId drops it, so code looking for a
	 * getMemberId method will not find one.
	 */
	public String getmMemberId() {
		return mMemberId;
	}

	public void setMemberId(String mMemberId) {
		this.mMemberId = mMemberId;
	}

	public String getMemberName() {
		return mMemberName;
	}

	public void setMemberName(String mMemberName) {
		this.mMemberName = mMemberName;
	}

	public String getImg1() {
		return mImg1;
	}

	public void setImg1(String mImg1) {
		this.mImg1 = mImg1;
	}

	public String getImg2() {
		return mImg2;
	}

	public void setImg2(String mImg2) {
		this.mImg2 = mImg2;
	}

	public String getImg3() {
		return mImg3;
	}

	public void setImg3(String mImg3) {
		this.mImg3 = mImg3;
	}

	public String getImg1s() {
		return mImg1s;
	}

	public void setImg1s(String mImg1s) {
		this.mImg1s = mImg1s;
	}

	public String getImg2s() {
		return mImg2s;
	}

	public void setImg2s(String mImg2s) {
		this.mImg2s = mImg2s;
	}

	public String getImg3s() {
		return mImg3s;
	}

	public void setImg3s(String mImg3s) {
		this.mImg3s = mImg3s;
	}

	/**
	 * Type is a free string; no values are checked here.
	 */
	public String getType() {
		return mType;
	}

	public void setType(String mType) {
		this.mType = mType;
	}

}
