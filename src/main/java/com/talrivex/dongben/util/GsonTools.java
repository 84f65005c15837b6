package com.talrivex.dongben.util;

import com.google.gson.Gson;

public class GsonTools {

	/**
	 * JSON of an object, its fields named as in the class; null fields are left out.
	 */
	public static String createGsonString(Object object) {
		return new Gson().toJson(object);
	}
}
