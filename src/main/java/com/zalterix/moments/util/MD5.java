/*
 * Returns the MD5 digest of a string's UTF-8 bytes as hex text, or null if hashing throws.
 */
package com.zalterix.moments.util;

import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;

public class MD5 {
    public static String getMd5(String sourceStr) {
        String s = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null source throws inside the try, so it also returns null.
            byte[] digest = md.digest(sourceStr.getBytes("utf-8"));

            // encodeHex gives two lowercase hex characters per byte, so the 16-byte digest becomes
            // 32 characters.
            char[] str = Hex.encodeHex(digest);
            s = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static void main(String[] args) {
        System.out.println("123456," + MD5.getMd5("123456"));
    }

}
