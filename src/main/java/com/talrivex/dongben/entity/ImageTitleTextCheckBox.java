package com.talrivex.dongben.entity;

/**
 * A row of ImageTitleTextCheckBoxAdapter: the left image resource id, a title, a text and
 * its checked state.
 */
public class ImageTitleTextCheckBox {
	private int leftImageUrl;
	private String title;
	private String text;
	private boolean checked;

	public int getLeftImageUrl() {
		return leftImageUrl;
	}

	public void setLeftImageUrl(int leftImageUrl) {
		this.leftImageUrl = leftImageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
