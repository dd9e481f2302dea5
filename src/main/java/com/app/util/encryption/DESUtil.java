/*
 * Wraps DES encryption and decryption with the key as the first argument, while the library takes
 * the data first.
 */
package com.app.util.encryption;

import com.gartatra.util.DES;

/** DES of request and reply bodies (see com.gartatra.util.DES for the scheme). */
public class DESUtil {

	public static String encode(String key, String data) {
		return DES.encryptDES(data, key);
	}

	public static String decode(String key, String data) {
		return DES.decryptDES(data, key);
	}
}
