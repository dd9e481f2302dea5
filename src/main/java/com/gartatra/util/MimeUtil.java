/*
 * Classifies a file extension as image or audio by comparing it, ignoring case, against fixed
 * lists.
 */
package com.gartatra.util;

/**
 * @Desc 文件类型工具类
 */

public class MimeUtil {

    public static final String MIME_IMAGE = "images";
    public static final String MIME_AUDIO = "audios";

    /**
     * 是否是图片
     */
    public static boolean isImage(String ext) {
        // Expects the extension without a dot. For example, "JPG" and "png" return true, while
        // ".jpg" or null return false.
        if (ext == null) {
            return false;
        }
        if (ext.equalsIgnoreCase("jpg")) {
            return true;
        }
        if (ext.equalsIgnoreCase("png")) {
            return true;
        }
        if (ext.equalsIgnoreCase("jpeg")) {
            return true;
        }
        if (ext.equalsIgnoreCase("gif")) {
            return true;
        }

        return false;
    }

    /**
     * 是否是音频
     */
    public static boolean isAudio(String ext) {
        // Only wma, amr, ogg and mp3 count as audio; null returns false.
        if (ext == null) {
            return false;
        }
        if (ext.equalsIgnoreCase("wma")) {
            return true;
        }
        if (ext.equalsIgnoreCase("amr")) {
            return true;
        }
        if (ext.equalsIgnoreCase("ogg")) {
            return true;
        }
        if (ext.equalsIgnoreCase("mp3")) {
            return true;
        }
        return false;
    }

}
