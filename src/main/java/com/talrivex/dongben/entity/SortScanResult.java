/*
 * Pairs a Wi-Fi ScanResult with a sort tag and orders instances by that tag.
 */
package com.talrivex.dongben.entity;

import android.net.wifi.ScanResult;

/**
 * @className:SortScanResult.java
 * @classDescription:用于给wifi名称排序
 */
public class SortScanResult implements Comparable{
	
	private ScanResult result;
	private String tag;
	
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public ScanResult getResult() {
		return result;
	}

	public void setResult(ScanResult result) {
		this.result = result;
	}

	/**
	 * The cast throws ClassCastException for any other type, and a null tag throws
	 * NullPointerException; String order compares code units, so "B" sorts before "a".
	 */
	public int compareTo(Object obj) {
		SortScanResult t = (SortScanResult)obj;
		return tag.compareTo(t.tag);
	}

}
