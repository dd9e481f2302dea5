/*
 * Starts download and zip extraction tasks, and computes a file's MD5 digest as lowercase hex. The
 * task helpers only build a task and call execute, so each call starts a separate task.
 */
package com.app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DownLoadUnzipUtil {

    public static void downloadWork(String downloadUrl, String targetPath, Context context) {
        DownLoaderTask task = new DownLoaderTask(downloadUrl, targetPath, context);
        task.execute();
    }

    public static void zipExtractorWork(String zipPath, String targetPath, Context context, boolean showProgress) {
        ZipExtractorTask task = new ZipExtractorTask(zipPath, targetPath, context, showProgress);
        task.execute();
    }

    /**
     * Reads the file in 8 KB chunks into an MD5 digest; returns null if the algorithm is
     * unavailable or reading fails.
     */
    public static String getMD5(File file) {
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[8192];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return bytesToString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes two hex characters per byte, high nibble first, so a 16-byte MD5 digest becomes 32
     * characters.
     */
    private static String bytesToString(byte[] byteArray) {
        char[] hexString = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] resultCharArray = new char[byteArray.length * 2];
        int index = 0;
        for (byte b : byteArray) {
            // The mask drops the sign bits added when the byte is widened to int, e.g. byte 0xAB
            // (-85) gives index 10, 'a', and its low nibble gives 'b'.
            resultCharArray[index++] = hexString[b >>> 4 & 0xf];
            resultCharArray[index++] = hexString[b & 0xf];
        }
        return new String(resultCharArray);
    }
}
