package com.dratavia.appupdate.service;

import java.io.File;

/**
 * APK 下载回调，均在主线程
 */
public interface DownloadListener {

    void onStart();

    /**
     * @param progress 0..1
     * @param speed    字节/秒
     */
    void onProgress(float progress, long speed);

    /**
     * 下载完成；文件由调用方处理（如安装），下载器不读返回值
     */
    boolean onCompleted(File file);

    void onError(Throwable throwable);
}
