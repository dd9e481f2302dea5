/*
 * Checks phone number strings with regular expressions. checkIsPhoneNub maps a digit string to a
 * carrier code by testing three carrier prefix patterns, and checkPhoneNumber only checks for
 * exactly 11 digits.
 */
package com.app.util;

import java.util.regex.Pattern;

/**
 * 
 * @ClassName: PhoneCheckUtil
 * @Description: TODO(手机号码格式检查工具类)
 * 
 */
public class PhoneCheckUtil {
	// 判断是否为联通号码
	public static boolean checkIsUnicom(String mobiles) {
		// An optional leading 0 is allowed, so both "13012345678" and the 12-character
		// "013012345678" match.
		String telRegex = "^0{0,1}(13[0-2]|15[5-6]|18[5-6]|17[5-6])[0-9]{8}";
		return Pattern.compile(telRegex).matcher(mobiles).matches();
	}

	// 判断是否为中国移动号码号码
	public static boolean checkIsChinaMobile(String mobiles) {
		String telRegex = "^1(3[4-9]|5[012789]|8[23478]|47|78|99)\\d{8}";
		return Pattern.compile(telRegex).matcher(mobiles).matches();
	}

	// 判断是否为中国电信号码号码
	public static boolean checkIsTelecom(String mobiles) {
		String telRegex = "^1(33|53|8[019]|77)\\d{8}";
		return Pattern.compile(telRegex).matcher(mobiles).matches();
	}

	// 判断是什么类型手机号码
	// 1 -- 联通 2 -- 中国移动 3 -- 电信 -2 -- 输入数字不正确 -1 -- 未知
	public static int checkIsPhoneNub(String sNum) {
		int nReturn = -1;
		// checkIsNumber accepts the empty string, so "" gets past this check, matches no carrier,
		// and returns -1.
		if (!checkIsNumber(sNum)) {
			nReturn = -2;
			return nReturn;
		}
		boolean bIsUnicom = checkIsUnicom(sNum);
		boolean bIsMobile = checkIsChinaMobile(sNum);
		boolean bIsTelecom = checkIsTelecom(sNum);
		// The three prefix sets do not overlap, so at most one flag is true and the order of these
		// checks does not change the result.
		if (bIsUnicom) {
			nReturn = 1;
		} else if (bIsMobile) {
			nReturn = 2;
		} else if (bIsTelecom) {
			nReturn = 3;
		}
		return nReturn;
	}

	// 验证手机号码的合法性(出号码位数为11位)
	public static boolean checkPhoneNumber(String phoneNumber) {
		// Only length and digits are checked here, not carrier prefixes, so "00000000000" passes.
		if (null != phoneNumber && phoneNumber.length() == 11) {
			Pattern pattern = Pattern.compile("[0-9]*");
			return pattern.matcher(phoneNumber).matches();
		} else {
			return false;
		}
	}

	// 判断字符串是否为纯数字
	public static boolean checkIsNumber(String str) {
		String telRegex = "^[0-9]*$";
		return Pattern.compile(telRegex).matcher(str).matches();
	}

}
