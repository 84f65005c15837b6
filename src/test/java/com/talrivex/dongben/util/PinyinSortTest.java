/*
 * Checks that HanziToPinyin returns the full pinyin and the initials, converts only Han characters
 * and keeps Latin text as written. It also checks that ComparatorCharItem orders members by that
 * pinyin with "#" first, and that initials and pinyin can be searched in any letter case.
 */
package com.talrivex.dongben.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrivex.dongben.entity.Member;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The A-Z contact list (B2): pinyin from names, sorting by it, and search by initials.
 */
public class PinyinSortTest {

	@Test
	public void namesGiveTheirPinyinAndInitials() {
		assertArrayEquals(new String[] { "zhangsan", "zs" }, HanziToPinyin.getInstance().getPinYinAndFirstSpell("张三"));
		// The ü of 吕 is written as "v", which gives "lv".
		assertArrayEquals(new String[] { "lvxiaoming", "lxm" }, HanziToPinyin.getInstance().getPinYinAndFirstSpell("吕小明"));
		assertArrayEquals(new String[] { "Tomwang", "Tomw" }, HanziToPinyin.getInstance().getPinYinAndFirstSpell("Tom王"));
	}

	@Test
	public void membersSortByPinyinWithNoLetterFirst() {
		List<Member> members = new ArrayList<Member>();
		for (String name : new String[] { "王五", "李四", "123", "张三", "阿明", "Bob" }) {
			Member member = new Member();
			member.setName(name);
			// As ContactPinyinFragment files a member: by pinyin, or "#" when it doesn't start with a letter.
			String pinyin = HanziToPinyin.getInstance().getPinYinAndFirstSpell(name)[0];
			char initial = pinyin.charAt(0);
			// "123" starts with '1', so its abbr is "#", and it sorts ahead of every name that has
			// a letter.
			member.setAbbr((initial >= 'a' && initial <= 'z') || (initial >= 'A' && initial <= 'Z') ? pinyin : "#");
			members.add(member);
		}
		Collections.sort(members, new ComparatorCharItem());
		StringBuilder order = new StringBuilder();
		for (Member member : members) {
			order.append(member.getName()).append(' ');
		}
		// "amin" comes before "Bob" even though 'B' is below 'a' in ASCII, so the comparator does
		// not order by raw character codes.
		assertEquals("123 阿明 Bob 李四 王五 张三 ", order.toString());
	}

	@Test
	public void searchMatchesInitialsInAnyCase() {
		String abbr = HanziToPinyin.getInstance().getPinYinAndFirstSpell("张三")[1];
		// The stored initials are "zs", so a match with "ZS" shows that the start match ignores
		// case.
		assertTrue(StringUtil.isStrInStringStart(abbr, "ZS"));
		assertTrue(StringUtil.isStrInString("zhangsan", "San"));
	}
}
