package com.talrivex.dongben.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Checking contacts group by group (contact pickers, bulk SMS): a group and its members observe
 * each other, as SearchUtil and the pickers join them.
 */
public class GroupCheckTest {

	@Test
	public void aGroupChecksItsMembersAndFollowsThem() {
		Group group = new Group();
		Member anna = new Member();
		Member bo = new Member();
		List<Member> members = Arrays.asList(anna, bo);
		group.setItemList(members);
		for (Member member : members) {
			member.addObserver(group);
			group.addObserver(member);
		}

		group.changeChecked(true);
		assertTrue(anna.isChecked() && bo.isChecked());

		bo.changeChecked(false);
		assertFalse(group.isChecked());
		assertTrue(anna.isChecked());

		bo.changeChecked();
		assertTrue(group.isChecked());
		List<Member> back = group.getItemList();
		assertTrue(back.get(1).isChecked());
	}
}
