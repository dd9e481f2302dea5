/*
 * Tests for blank text and strips blanks, treating spaces, tabs and line breaks as blank.
 */
package com.app.util;

import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * \s* also covers other whitespace such as form feeds, and its empty matches remove nothing.
	 */
	private static final Pattern BLANK = Pattern.compile("\\s*|\t|\r|\n");

	/** True for null, "" and text made only of spaces, tabs and line breaks. */
	public static boolean isEmpty(CharSequence input) {
		if (input == null || input.length() == 0) {
			return true;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/** Removes all spaces, tabs and line breaks. */
	public static String replaceBlank(String str) {
		return str == null ? "" : BLANK.matcher(str).replaceAll("");
	}
}
