/*
 * Splits a name into one initial per character and joins such arrays back into a single string,
 * for use as sort keys.
 */
package com.app.util;

/** Pinyin initials of names, for sorting class and student lists. */
public class PinyinUtil {

	/** The initial of each character ("" where there is none). */
	public static String[] getHeadByString(String text) {
		if (text == null) {
			return new String[0];
		}
		String[] heads = new String[text.length()];
		for (int i = 0; i < heads.length; i++) {
			heads[i] = com.zalterix.moments.util.PinyinUtil.cn2FirstSpell(text.substring(i, i + 1));
		}
		return heads;
	}

	public static String stringArrayToString(String[] array) {
		StringBuilder sb = new StringBuilder();
		// Joins with no separator; a null entry appends the text null.
		for (String s : array) {
			sb.append(s);
		}
		return sb.toString();
	}
}
