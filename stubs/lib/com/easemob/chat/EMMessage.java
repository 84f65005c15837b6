// Stand-in for Easemob's EMMessage (com.easemob.chat): a chat message being made. With no chat server to take
// it, its body, receiver and attributes are not kept; its status tells whether sending failed.
package com.easemob.chat;

public class EMMessage {
	public enum Type {
		TXT
	}

	public enum Status {
		CREATE, FAIL
	}

	public Status status = Status.CREATE;

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage();
	}

	public void addBody(TextMessageBody body) {
	}

	public void setReceipt(String to) {
	}

	public void setAttribute(String name, String value) {
	}
}
