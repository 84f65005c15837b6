package com.talrivex.dongben.util;

import com.google.gson.Gson;

public class DBParser {

	/**
	 * Object of class cls from JSON whose keys are its field names; null for null text.
	 */
	public static <T> T parse(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}
