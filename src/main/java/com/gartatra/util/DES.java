/*
 * Turns text into Base64 cipher text and back with a shared string key. Both public methods build
 * a fresh cipher through cipher(), and any failure prints its stack trace and returns null.
 */
package com.gartatra.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES as the server protocol uses it: DES/CBC/PKCS5Padding, the 8-byte key also as the IV, UTF-8
 * text, Base64 (no line breaks) cipher text. A wrong key or cipher text gives null.
 */
public class DES {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Only the first 8 bytes of the key's UTF-8 form count, as both DES key and IV; a key under 8
	 * bytes makes DESKeySpec or IvParameterSpec throw, and the callers turn that into null.
	 */
	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] keyBytes = key.getBytes(UTF8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		return cipher;
	}

	public static String encryptDES(String text, String key) {
		try {
			// NO_WRAP keeps the output on one line; a null text throws inside the try and so also
			// yields null.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decryptDES(String cipherText, String key) {
		try {
			// DEFAULT decoding also accepts line-wrapped input; bad padding is thrown by doFinal
			// and caught below.
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.DEFAULT)), UTF8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
