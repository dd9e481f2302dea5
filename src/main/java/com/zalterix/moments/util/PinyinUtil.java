/*
 * Maps each non-ASCII character through its two GB2312 bytes to a position code, finds the BOUNDS
 * range that holds it, and takes the letter at that range's index in LETTERS.
 */
package com.zalterix.moments.util;

import java.nio.charset.Charset;

/** First letters of the pinyin of Chinese names (GB2312 level-one characters), for sorting contacts. */
public class PinyinUtil {
	private static final int[] BOUNDS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730,
			3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";

	/** e.g. "张三" gives "zs"; Latin letters and digits are kept (lower case), other characters dropped. */
	public static String cn2FirstSpell(String chinese) {
		StringBuilder sb = new StringBuilder();
		if (chinese == null) {
			return "";
		}
		Charset gb = Charset.forName("GB2312");
		for (char c : chinese.toCharArray()) {
			if (c < 128) {
				if (Character.isLetterOrDigit(c)) {
					sb.append(Character.toLowerCase(c));
				}
				continue;
			}
			// Characters GB2312 cannot encode become a single replacement byte, and this length
			// check skips them.
			byte[] b = String.valueOf(c).getBytes(gb);
			if (b.length < 2) {
				continue;
			}
			// Each byte minus 160, combined as first*100+second; a code of 1700 lies in
			// [1637,1833), index 1, giving "b", and codes outside [1601,5590) add nothing.
			int code = ((b[0] & 0xff) - 160) * 100 + (b[1] & 0xff) - 160;
			for (int i = 0; i < LETTERS.length(); i++) {
				if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
					sb.append(LETTERS.charAt(i));
					break;
				}
			}
		}
		return sb.toString();
	}
}
