/*
 * Holds three public fields: a byte buffer, a length and a code.
 */
package com.talrivex.dongben.entity;

public class ReceiveObj {

	public byte[] buff;
	public int length;
	public int code;
}
