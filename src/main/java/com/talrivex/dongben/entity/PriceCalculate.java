/*
 * Serializable holder of a page count, a book count and a float price.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;

/**
 * 页数来确定价格
 * */
public class PriceCalculate implements Serializable {
	private int mBookPager = 0;
	private int mBookCount = 0;
	/**
	 * No method derives the price from the counts; setmPrice stores whatever value the caller
	 * computed.
	 */
	private float mPrice = 0f;

	public int getmBookPager() {
		return mBookPager;
	}

	public void setmBookPager(int mBookPager) {
		this.mBookPager = mBookPager;
	}

	public int getmBookCount() {
		return mBookCount;
	}

	public void setmBookCount(int mBookCount) {
		this.mBookCount = mBookCount;
	}

	public float getmPrice() {
		return mPrice;
	}

	public void setmPrice(float mPrice) {
		this.mPrice = mPrice;
	}

}
