/*
 * Response adding one string result to BaseBean's success flag and message.
 */
package com.talrivex.dongben.entity;

/**
 * @className:MessageResult.java
 * @classDescription:短信验证码
 */
public class MessageResult extends BaseBean{
	
	public String result;
}
