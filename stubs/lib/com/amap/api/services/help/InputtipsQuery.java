// Stand-in for AMap's InputtipsQuery (com.amap.api.services.help): the typed words and the city to look them up in.
package com.amap.api.services.help;

public class InputtipsQuery {
	final String keyword;
	final String city;

	public InputtipsQuery(String keyword, String city) {
		this.keyword = keyword;
		this.city = city;
	}
}
