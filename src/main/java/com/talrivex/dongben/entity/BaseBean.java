/*
 * Shared base with a success flag, false by default, and a message string, null until set.
 */
package com.talrivex.dongben.entity;

public class BaseBean {

	public boolean success;
	public String msg;

}
