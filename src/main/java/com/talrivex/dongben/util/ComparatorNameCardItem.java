package com.talrivex.dongben.util;

import com.talrivex.dongben.entity.NameCard.NameCardItem;

import java.util.Comparator;

/**
 * Orders cards newest first by add_time ("yyyy/MM/dd HH:mm:ss", compared as text, as the local
 * database orders them).
 */
public class ComparatorNameCardItem implements Comparator<NameCardItem> {

	@Override
	public int compare(NameCardItem lhs, NameCardItem rhs) {
		String left = lhs.add_time == null ? "" : lhs.add_time;
		String right = rhs.add_time == null ? "" : rhs.add_time;
		return right.compareTo(left);
	}
}
