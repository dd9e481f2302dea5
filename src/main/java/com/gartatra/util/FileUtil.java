/*
 * Prepares empty target files on external storage for downloads: mp3 voice files under
 * Constant.downloadDir and APK files under Constant.downloadApkDir. Each call stores the directory
 * and file in public static fields that callers read afterwards. The most recent call's paths
 * therefore replace earlier ones, and all callers share the same fields.
 */
package com.gartatra.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtil {
    /**
     * mp3 存储文件
     */
    public static File updateVOICEDir = null;
    public static File updateVOICEFile = null;

    /**
     * mp3 存储文件
     * @param voiceName
     * @return
     */
    public static boolean createFile(String voiceName) {
        // When storage is not mounted, this returns false and leaves the static fields with their
        // previous values.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            updateVOICEDir = new File(Environment.getExternalStorageDirectory() + "/" + Constant.downloadDir);
            updateVOICEFile = new File(updateVOICEDir + "/" + voiceName + ".mp3");
            if (!updateVOICEDir.exists()) {
                updateVOICEDir.mkdirs();
            }
            // An existing file is kept as it is, with any earlier content; a createNewFile failure
            // is only printed, and true is still returned.
            if (!updateVOICEFile.exists()) {
                try {
                    updateVOICEFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else {//SD卡不存在或者不能读取
            return false;
        }

    }

    /**
     * 创建apk存储文件
     */
    public static File updateAPKDir = null;
    public static File updateAPKFile = null;

    /**
     * Works like createFile, but writes a file with the .apk suffix under Constant.downloadApkDir
     * and stores it in the APK fields.
     */
    public static boolean createAPKFile(String APKName) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            updateAPKDir = new File(Environment.getExternalStorageDirectory() + "/" + Constant.downloadApkDir);
            updateAPKFile = new File(updateAPKDir + "/" + APKName + ".apk");
            if (!updateAPKDir.exists()) {
                updateAPKDir.mkdirs();
            }
            if (!updateAPKFile.exists()) {
                try {
                    updateAPKFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else {//SD卡不存在或者不能读取
            return false;
        }

    }
}
