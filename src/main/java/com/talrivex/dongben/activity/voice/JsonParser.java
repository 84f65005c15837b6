package com.talrivex.dongben.activity.voice;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the text out of a speech recognition result: the JSON's "ws" lists the recognised words in
 * order, each with its candidates "cw" (best first), whose "w" is the word.
 */
public class JsonParser {

	/** The best candidate of every word, joined; "" when the result can't be read. */
	public static String parseGrammarResult(String json) {
		StringBuilder text = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
				if (candidates.length() > 0) {
					text.append(candidates.getJSONObject(0).getString("w"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text.toString();
	}
}
