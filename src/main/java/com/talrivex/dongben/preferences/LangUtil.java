package com.talrivex.dongben.preferences;

import org.json.JSONArray;

public class LangUtil {

	/**
	 * name without the characters listed in specialChar, a JSON array of strings such as
	 * ["#","@"]; when specialChar isn't such an array the name is returned as it is. null gives "".
	 */
	public static String removeSpecialChar(String name, String specialChar) {
		if (name == null) {
			return "";
		}
		try {
			JSONArray chars = new JSONArray(specialChar);
			for (int i = 0; i < chars.length(); i++) {
				String c = chars.optString(i);
				if (c.length() > 0) {
					name = name.replace(c, "");
				}
			}
		} catch (Exception e) {
		}
		return name;
	}
}
