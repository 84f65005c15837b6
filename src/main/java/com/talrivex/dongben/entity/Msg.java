package com.talrivex.dongben.entity;

/**
 * What a manager call hands back to its screen. A new Msg reads as failed, with "" as its
 * message, so a call that got no answer can be shown without a null check. The data is
 * untyped: readers cast it to whatever the writer stored.
 */
public class Msg {
	private boolean success = false;
	private String msg = "";
	private String result;
	private String statusCode;
	private String token;
	private Object data;

	public boolean isSuccess() {
		return success;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
