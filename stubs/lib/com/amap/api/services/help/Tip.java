// Stand-in for AMap's Tip (com.amap.api.services.help): one place that matches the typed words.
package com.amap.api.services.help;

public class Tip {
	private final String name;

	Tip(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
