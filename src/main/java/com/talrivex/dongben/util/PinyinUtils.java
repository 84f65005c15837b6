package com.talrivex.dongben.util;

/**
 * The older program's names for HanziToPinyin's conversion.
 */
public class PinyinUtils {

	/**
	 * Full pinyin: "张三" gives "zhangsan".
	 */
	public static String getPingYin(String text) {
		return HanziToPinyin.getInstance().getPinYinAndFirstSpell(text)[0];
	}

	/**
	 * First letters: "张三" gives "zs".
	 */
	public static String getFirstSpell(String text) {
		return HanziToPinyin.getInstance().getPinYinAndFirstSpell(text)[1];
	}
}
