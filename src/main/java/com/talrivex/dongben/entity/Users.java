package com.talrivex.dongben.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A user of an old permission group (MagerGroup). Only its checked state is read.
 */
public class Users {
	private boolean isChecked;

	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * One user for each element of the group's "contacts" array, none checked.
	 */
	public static List<Users> getUserList(JSONArray jsonArray) {
		List<Users> list = new ArrayList<Users>();
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new Users());
		}
		return list;
	}
}
