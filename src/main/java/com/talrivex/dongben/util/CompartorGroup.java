/*
 * Sorts Group entries in ascending numeric order of their order-number strings, so "9" comes
 * before "10"; a non-numeric value makes parseInt throw.
 */
package com.talrivex.dongben.util;

import com.talrivex.dongben.entity.Group;

import java.util.Comparator;

public class CompartorGroup implements Comparator<Group> {

	@Override
	public int compare(Group lhs, Group rhs) {
		Integer i1 = Integer.parseInt(lhs.getOrderNum());
		Integer i2 = Integer.parseInt(rhs.getOrderNum());
		int f = i1.compareTo(i2);
		return f;
	}

}
