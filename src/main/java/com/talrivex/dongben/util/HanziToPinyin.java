package com.talrivex.dongben.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Pinyin of Chinese text through pinyin4j: lower case, no tones, ü as v; a character with several
 * readings takes its first. Other characters are kept as they are.
 */
public class HanziToPinyin {

	private static final HanziToPinyin INSTANCE = new HanziToPinyin();

	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return INSTANCE;
	}

	/**
	 * { full pinyin, first letters }: "张三" gives { "zhangsan", "zs" }; null gives { "", "" }.
	 */
	public String[] getPinYinAndFirstSpell(String text) {
		StringBuilder pinyin = new StringBuilder();
		StringBuilder firstSpell = new StringBuilder();
		for (int i = 0; text != null && i < text.length(); i++) {
			char c = text.charAt(i);
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (Exception e) {
			}
			if (readings != null && readings.length > 0) {
				pinyin.append(readings[0]);
				firstSpell.append(readings[0].charAt(0));
			} else {
				pinyin.append(c);
				firstSpell.append(c);
			}
		}
		return new String[] { pinyin.toString(), firstSpell.toString() };
	}
}
