package com.talrivex.dongben.util;

import com.talrivex.dongben.entity.Member;

import java.util.Comparator;

/**
 * Orders members by getAbbr() (their pinyin, or "#"), ignoring letter case, so that members of
 * one initial stand together and "#" comes first.
 */
public class ComparatorCharItem implements Comparator<Member> {

	@Override
	public int compare(Member lhs, Member rhs) {
		String left = lhs.getAbbr() == null ? "" : lhs.getAbbr();
		String right = rhs.getAbbr() == null ? "" : rhs.getAbbr();
		return left.compareToIgnoreCase(right);
	}
}
