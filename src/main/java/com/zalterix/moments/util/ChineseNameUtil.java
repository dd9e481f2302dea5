/*
 * Checks whether a whole string is two to five characters from the CJK range U+4E00 to U+9FA5.
 */
package com.zalterix.moments.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChineseNameUtil {

	/**
	 * 中文姓名的正则表达式：2到5个汉字
	 */
	public static final String NAME_REGULAR = "^[\u4E00-\u9FA5]{2,5}";

	/**
	 * 根据正则表达式验证中文姓名
	 */
	public static boolean isChineseName(String name) {
		Pattern p = Pattern.compile(ChineseNameUtil.NAME_REGULAR);
		Matcher m = p.matcher(name);
		// matches() needs the entire string to fit, so one or six such characters give false.
		return m.matches();
	}
}
