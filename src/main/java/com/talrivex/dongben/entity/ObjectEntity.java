package com.talrivex.dongben.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The lists one sync or create call returns, and the server time (timesPan) of that sync.
 * The lists start empty, so a parse that stops half way still leaves lists to read.
 */
public class ObjectEntity {
	private List<Book> bookList = new ArrayList<Book>();
	private List<Group> groupList = new ArrayList<Group>();
	private List<Member> memberList = new ArrayList<Member>();
	private List<NameCard.NameCardItem> cardList = new ArrayList<NameCard.NameCardItem>();
	private List<NameCard.SendCardRecordItem> cardRecordList = new ArrayList<NameCard.SendCardRecordItem>();
	private long timesPan;

	public List<Book> getBookList() {
		return bookList;
	}

	public void setBookList(List<Book> bookList) {
		this.bookList = bookList;
	}

	public List<Group> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<Group> groupList) {
		this.groupList = groupList;
	}

	public List<Member> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<Member> memberList) {
		this.memberList = memberList;
	}

	public List<NameCard.NameCardItem> getCardList() {
		return cardList;
	}

	public void setCardList(List<NameCard.NameCardItem> cardList) {
		this.cardList = cardList;
	}

	public List<NameCard.SendCardRecordItem> getCardRecordList() {
		return cardRecordList;
	}

	public void setCardRecordList(List<NameCard.SendCardRecordItem> cardRecordList) {
		this.cardRecordList = cardRecordList;
	}

	public long getTimesPan() {
		return timesPan;
	}

	public void setTimesPan(long timesPan) {
		this.timesPan = timesPan;
	}
}
