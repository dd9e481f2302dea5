/*
 * Digit-only check: "007" passes, while "", "-1" and "1.5" fail.
 */
package com.zalterix.moments.util;

/** Number checks for typed-in values. */
public class NumberUtil {
	/** True when str is one or more decimal digits. */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}
}
