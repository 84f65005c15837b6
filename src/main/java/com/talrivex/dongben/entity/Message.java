/*
 * Setters keep whatever they get, null included, and getters return it unchanged; fromId, groupId
 * and target are independent strings, and nothing here checks one against another.
 */
package com.talrivex.dongben.entity;

/**
 * A message of the old socket chat: sender, group, target and text.
 */
public class Message {
	private String fromId;
	private String groupId;
	private String target;
	private String text;

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
