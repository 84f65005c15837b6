package com.talrivex.dongben.entity;

/**
 * @className:Reward.java
 * @classDescription:打赏
 */
public class Reward extends BaseBean{
	
	/**
	 * Result text sits beside the success and msg fields from BaseBean.
	 */
	public String result;
}
