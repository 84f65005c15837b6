// Stand-in for Easemob's TextMessageBody (com.easemob.chat): the text of a chat message.
package com.easemob.chat;

public class TextMessageBody {

	public TextMessageBody(String message) {
	}
}
