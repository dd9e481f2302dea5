/*
 * Delegates both directions to DESUtil, always passing the same class-level key.
 */
package com.app.util.encryption;

public class EncryptUtil {

    private static String KEY_DES = "CHANGEME";

    public static String encode(String toBeEncrypted) {
        return DESUtil.encode(KEY_DES, toBeEncrypted);
    }
    public static String decode(String toBeDecrypted) {
        return DESUtil.decode(KEY_DES, toBeDecrypted);
    }
}
