/*
 * Response bean extending BaseBean whose result field carries a single vcardId string.
 */
package com.talrivex.dongben.entity;

public class NameCardId extends BaseBean {
	
	public NameCardIdBean result;
	
	public static class NameCardIdBean{
		public String vcardId;
	}
	
}
