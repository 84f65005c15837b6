package com.talrivex.dongben.entity;

/**
 * A row of TextCheckBoxAdapter: an id, its text (reason) and its checked state.
 */
public class TextCheckBox {
	private String id;
	private String reason;
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
