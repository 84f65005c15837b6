/*
 * Serializable news entry with title, content, small and big picture URLs, author, date, target
 * URL and a selection flag; every text field starts as null.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;

public class News implements Serializable{
	/**
	 * The numeric id is read and written only through setCommodityId and getCommodityId; the class
	 * has no getId or setId.
	 */
	private int mId = 0;
	private String mTitle = null;
	private String mContent = null;
	private String mSmallPictureUrl = null;
	private String mBigPictureUrl = null;
	private String mNewsAuthor = null;
	/**
	 * The date is kept as the string it was given; nothing here parses or formats it.
	 */
	private String mNewsDate = null;
	private String mTargetURL = null;
	/**
	 * Selection flag, false by default, changed only through setSelect.
	 */
	private boolean isSelect = false;

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public void setCommodityId(int id) {
		mId = id;
	}

	public int getCommodityId() {
		return mId;
	}

	public void setNewsTitle(String title) {
		mTitle = title;
	}

	public String getNewsTitle() {
		return mTitle;
	}

	public void setNewsContent(String content) {
		mContent = content;
	}

	public String getNewsContent() {
		return mContent;
	}

	public void setSmallPictureUrl(String url) {
		mSmallPictureUrl = url;
	}

	public String getSmallPictureUrl() {
		return mSmallPictureUrl;
	}

	public void setBigPictureUrl(String url) {
		mBigPictureUrl = url;
	}

	public String getBigPictureUrl() {
		return mBigPictureUrl;
	}

	public void setNewsAuthor(String author) {
		mNewsAuthor = author;
	}

	public String getNewsAuthor() {
		return mNewsAuthor;
	}

	public void setNewsDate(String date) {
		mNewsDate = date;
	}

	public String getNewsDate() {
		return mNewsDate;
	}

	public String getTargetURL() {
		return mTargetURL;
	}

	public void setTargetURL(String mTargetURL) {
		this.mTargetURL = mTargetURL;
	}

}
