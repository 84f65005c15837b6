/*
 * Plain holder for a notification's id, image URL, name, content, time, remind text, total count
 * and modify flag; unlike Notice, it is not Serializable.
 */
package com.talrivex.dongben.entity;

public class Notification
{
	private String mId = null;
	private String mImgUrl = null;
	private String mName = null;
	private String mContent = null;
	private String mTime = null;
	private String mRemaind = null;
	/**
	 * The only numeric field, 0 by default; the string fields start null, and the setters store
	 * any value unchanged.
	 */
	private int totalCount = 0;

	/**
	 * isModify is a string flag; no values for it are checked here.
	 */
	private String isModify = null;

	public String getIsModify()
	{
		return isModify;
	}

	public void setIsModify(String isModify)
	{
		this.isModify = isModify;
	}

	public int getTotalCount()
	{
		return totalCount;
	}

	public void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}

	public String getRemaind()
	{
		return mRemaind;
	}

	public void setRemaind(String mRemaind)
	{
		this.mRemaind = mRemaind;
	}

	public String getId()
	{
		return mId;
	}

	public void setId(String mId)
	{
		this.mId = mId;
	}

	public String getImgUrl()
	{
		return mImgUrl;
	}

	public void setImgUrl(String mImgUrl)
	{
		this.mImgUrl = mImgUrl;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String mName)
	{
		this.mName = mName;
	}

	public String getContent()
	{
		return mContent;
	}

	public void setContent(String mContent)
	{
		this.mContent = mContent;
	}

	public String getTime()
	{
		return mTime;
	}

	public void setTime(String mTime)
	{
		this.mTime = mTime;
	}

}
