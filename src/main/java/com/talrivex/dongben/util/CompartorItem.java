/*
 * Sorts Item entries in ascending numeric order of their order strings, so "9" comes before "10";
 * a non-numeric value makes parseInt throw.
 */
package com.talrivex.dongben.util;

import com.talrivex.dongben.entity.Item;

import java.util.Comparator;

public class CompartorItem implements Comparator<Item> {
	
	@Override
	public int compare(Item lhs, Item rhs) {
		Integer ladeer = Integer.parseInt(lhs.getOrders());
		Integer right = Integer.parseInt(rhs.getOrders());
		int f =ladeer.compareTo(right);
		return f;
	}
	
}
