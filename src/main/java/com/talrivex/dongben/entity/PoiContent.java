package com.talrivex.dongben.entity;

import java.io.Serializable;

/**
 * A place chosen in the address search.
 */
public class PoiContent implements Serializable {
	private String address;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
