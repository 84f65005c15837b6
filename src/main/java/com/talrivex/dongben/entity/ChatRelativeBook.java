package com.talrivex.dongben.entity;

/**
 * One row of dongben_chat_to_book: a book and a member or group id chatting in it.
 */
public class ChatRelativeBook {
	private String bookId;
	private String memberOrGroupId;

	public String getBookId() {
		return bookId;
	}

	public String getMemberOrGroupId() {
		return memberOrGroupId;
	}
}
