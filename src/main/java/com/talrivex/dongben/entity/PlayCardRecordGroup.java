/*
 * Serializable group of PlayCardRecord entries that share one date string, with a duration string
 * that starts empty while the date and the list start null.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;
import java.util.List;

public class PlayCardRecordGroup implements Serializable{
	private String date;
	private List<PlayCardRecord> playCardRecords;
	private String duration = "";
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public List<PlayCardRecord> getPlayCardRecords() {
		return playCardRecords;
	}
	/**
	 * Keeps the given list reference; serializing the group needs every element in that list to be
	 * Serializable.
	 */
	public void setPlayCardRecords(List<PlayCardRecord> playCardRecords) {
		this.playCardRecords = playCardRecords;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
}
