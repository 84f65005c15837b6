package com.talrivex.dongben.entity;

/**
 * Result holder with a success flag, false by default, a result string that starts empty, and an
 * untyped data object that starts null and that callers must cast.
 */
public class ThreadRequestInfo {
	
	private boolean mIsSuccess = false;
	
	private String mResult = "";
	
	private Object mData = null;

	public boolean getSuccess() {
		return mIsSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.mIsSuccess = isSuccess;
	}

	public String getResult() {
		return mResult;
	}

	public void setResult(String result) {
		this.mResult = result;
	}

	public Object getData() {
		return mData;
	}

	public void setData(Object data) {
		this.mData = data;
	}
}
