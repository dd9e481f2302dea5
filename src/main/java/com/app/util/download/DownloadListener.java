package com.app.util.download;

import java.io.File;

/**
 * @desc: 下载监听
 */

public interface DownloadListener {
    /**
     * 完成
     */
    void onComplete(File file);

    /**
     * 出错
     */
    void onError(String msg);

    /**
     * 进度
     *
     * @param max      总进度
     * @param progress 当前进度
     */
    void onProgress(int progress, int max);
}
